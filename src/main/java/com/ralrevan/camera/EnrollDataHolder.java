/*
 * One enrollment photo: its frame, its features and the values written to the enroll report.
 */
package com.ralrevan.camera;

import com.ralrevan.common.base.GsonBase;
import com.ralrevan.common.text.TimeTextUtils;
import com.google.gson.annotations.Expose;

import java.util.Map;
import java.util.TreeMap;

import org.opencv.core.Mat;

class EnrollDataHolder extends GsonBase {

    @Expose
    String type;

    @Expose
    String taskId;

    @Expose
    String photoName;

    @Expose
    String condition;

    @Expose
    int serial;

    Mat mat;
    @Expose
    boolean isBlurry;

    @Expose
    Float blurValue;

    float[] features;

    @Expose()
    Map<String, Object> featureExtra;

    float[] featureMap;
    float[] keyPoints;

    /**
     * serial is the 1-based order that EnrollApi.add assigns. taskId is the creation time in
     * seconds and later forms part of the photo's save path. featureExtra is a TreeMap, so its
     * keys stay sorted.
     */
    EnrollDataHolder(final String type, final int serial) {

        this.type = type;
        this.serial = serial;
        this.featureExtra = new TreeMap<>();
        this.taskId = TimeTextUtils.formatTimeSecs(System.currentTimeMillis());

    }
}
