/*
 * Reuses the gaze flow for enrollment: each frame is checked as soon as it is run, a clean one is
 * reported to EnrollCallback and the next dot is shown. Countdown endings and the final
 * verification do nothing here. Fake-gaze errors are counted across the session, and once the
 * retry limit from the face settings is reached they are let through.
 */
package com.ralrevan.camera;

import com.ralrevan.face.R;

import org.opencv.core.Mat;

class GazeEnrollController extends GazeController {
    GazeEnrollController(FDController.RecognitionCallback recognitionCallback, IFaceUiDelegate uiDelegate) {
        super(recognitionCallback, uiDelegate, R.raw.gaze_enroll);
    }

    synchronized void hideUI(boolean isTimeOut) {
        super.hideUI(isTimeOut);
        // Clears each holder's error, so checks after the UI is hidden start from no error.
        for (FaceController.DataHolder dh : dhArray) {
            dh.error = Error.NO_ERROR;
        }
    }

    private int gazeFakeCount;

    /**
     * With a limit of 2, the first fake (count 1) is still reported and the second (count 2) is
     * ignored; with a limit of 0 every fake is ignored.
     */
    boolean isIgnoringGazeFake() {
        return gazeFakeCount >= FaceInternal.MAX_GAZE_ENROLL_RETRIES;
    }

    boolean isNoError() {
        // NO_FACE stops the gaze UI and is reported to the callback without touching either
        // counter.
        Error error = checkError();
        if (error == Error.NO_ERROR)
            return true;
        else if (error == Error.NO_FACE) {
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((IGazeUiDelegate) uiDelegate).stopGaze();
                }
            });
            ((EnrollCallback) recognitionCallback).noFace(curDh);
            return false;
        }

        // Every other error raises both the session count and the current holder's own
        // failureCount before the limit is checked.
        gazeFakeCount++;
        curDh.failureCount++;
        LOGGER.debug("incrementing failure count: {}", curDh.failureCount);
        if (!isIgnoringGazeFake()) {
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((IGazeUiDelegate) uiDelegate).stopGaze();
                }
            });
            ((EnrollCallback) recognitionCallback).fakeFace(curDh);
            return false;
        }

        return true;
    }

    @Override
    protected void onCountdownFinish(int count) {
        // Not needed
    }

    @Override
    void verifyFeatures() {
        // Not needed
    }

    @Override
    synchronized void onFaceDetected(Mat image) {
        image.release();
        // A repeated detection keeps the current dot instead of starting the sequence over.
        if (this.currGazeDotIndex == -1) {
            this.currGazeDotIndex = 0;
        }
        this.curDh = dhArray[this.currGazeDotIndex];
    }

    @Override
    protected void runDataHolderCall(FaceController.DataHolder[] dataHolders) {
        // Only the first holder given is run.
        super.runDataHolderCall(new FaceController.DataHolder[]{dataHolders[0]});
        // With no frame on the current holder there is nothing to check.
        if (curDh.mat == null)
            return;

        // check previous (current) dataholder, but it may be omitted
        if (isNoError()) {
            ((EnrollCallback) recognitionCallback).faceFeaturesExtracted(curDh);
            // The holder is reported before the dot moves on; at the last dot moveToNextGazeDot
            // leaves the index unchanged.
            moveToNextGazeDot();
            curDh = dhArray[currGazeDotIndex];
        }
    }
}
