package com.ralrevan.camera;

/**
 * Distance of the face from the camera. detectionParams are the width and height of the
 * detection bound as fractions of the preview (BaseFaceActivity.onPreviewSize).
 */
public enum Range {
    NEAR(0.8f, 0.6f),
    FAR(0.5f, 0.4f);

    final float[] detectionParams;

    Range(final float widthFraction, final float heightFraction) {
        detectionParams = new float[]{widthFraction, heightFraction};
    }
}
