package com.ralrevan.camera;

import org.opencv.core.Mat;

/**
 * Enrollment in the original and range modes: each detected face frame fills the next holder
 * with its features, until every holder has one.
 */
class FaceEnrollController extends FaceController {

    FaceEnrollController(final RecognitionCallback recognitionCallback, final IFaceUiDelegate uiDelegate, final int maxImages) {
        super(recognitionCallback, uiDelegate, maxImages);
    }

    @Override
    void onFaceDetected(final Mat fdFrame) {
        if (curDh != null) {
            recognitionCallback.setSingleFrameCallback(curDh);
        }
    }

    @Override
    void onCompleted(final DataHolder dataHolder, final int count) {
        final EnrollCallback callback = (EnrollCallback) recognitionCallback;
        if (dataHolder.error == Error.NO_FACE) {
            callback.noFace(dataHolder);
        } else if (dataHolder.error != Error.NO_ERROR) {
            dataHolder.failureCount++;
            callback.fakeFace(dataHolder);
        } else {
            callback.faceFeaturesExtracted(dataHolder);
            curDh = count < dhArray.length ? dhArray[count] : null;
        }
        recognitionCallback.setSingleFrameCallback(curDh);
    }
}
