/*
 * Face authentication: each detected face frame runs through the current data holder, and a
 * completed holder is verified. A pass trims the holders to the batch used and reports
 * faceVerified. A failure moves to the next holder until none remain, then reports
 * faceNotVerified. With an IOriginalUiDelegate, frames are taken only after capture is called, and
 * a face moving away makes it wait again.
 */
package com.ralrevan.camera;

import org.opencv.core.Mat;

class FaceAuthController extends FaceController implements IOriginalUiDelegate.Callback {

    private boolean readyToCapture = false;
    private IOriginalUiDelegate myUiDelegate;

    FaceAuthController(final RecognitionCallback recognitionCallback, final IFaceUiDelegate customUiDelegate, final int maxAttempts) {
        super(recognitionCallback, customUiDelegate, maxAttempts);

        if (customUiDelegate instanceof IOriginalUiDelegate) {
            myUiDelegate = (IOriginalUiDelegate) customUiDelegate;
            myUiDelegate.setCallback(this);
        }
    }

    DataHolder[] createAuthDataHolders(final int length) {
        final DataHolder[] dhArray = new DataHolder[length];

        for (int index = 0; index < dhArray.length; ++index) {
            dhArray[index] = new DataHolder(RunType.FEATURE, index, this);
        }

        return dhArray;
    }

    @Override
    void onFaceDetected(final Mat previewFrame) {

        // Without such a delegate, every first face frame is taken at once.
        if (null == myUiDelegate || readyToCapture) {

            ((DataHolder) curDh).onSingleFrame(previewFrame);
        }
    }

    void onCompleted(final DataHolder controllerDh, final int batchSize) {
        // The recognition callback must be a FaceController.AuthCallback, or this cast throws.
        final FaceController.AuthCallback authCallback = (FaceController.AuthCallback) this.recognitionCallback;

        if (verify(controllerDh)) {
            // For example, three holders with a batch size of 2 keep holders 0 and 1.
            if (batchSize != dhArray.length) {
                final DataHolder[] resultDhArray = new DataHolder[batchSize];

                System.arraycopy(dhArray, 0, resultDhArray, 0, resultDhArray.length);
                dhArray = resultDhArray;
            }

            authCallback.faceVerified();

        } else {
            final int nextIndex = 1 + controllerDh.index;

            if (nextIndex < dhArray.length) {
                curDh = dhArray[nextIndex];

                // The next holder becomes the single-frame callback, so it receives the coming
                // frames.
                authCallback.setSingleFrameCallback(curDh);

            } else {
                authCallback.faceNotVerified();
            }
        }
    }

    @Override
    void onCompleted(final FaceController.DataHolder controllerDh, final int batchSize) {
        onCompleted((DataHolder) controllerDh, batchSize);
    }

    @Override
    public void capture() {
        ((BaseFaceActivity) this.recognitionCallback.getActivity()).fdCamPreview.enableFaceDetection(true);
        readyToCapture = true;
    }

    static class DataHolder extends FaceController.DataHolder<FaceAuthController> {

        DataHolder(final RunType runType, final int index, final FaceAuthController faceController) {
            super(runType, index, faceController);
        }

        @Override
        public void onSingleFrame(final Mat previewFrame) {
            this.mat = previewFrame;
            // The holder keeps the frame and runs alone as a batch of one.
            this.faceController.runDataHolderCall(new DataHolder[]{this});
        }
    }

    //Overriding this method to create data holders with the FEATURE run type
    @Override
    FaceController.DataHolder[] createDataHolders(final int count) {
        return createAuthDataHolders(count);
    }

    @Override
    void onFaceMovedAway() {
        super.onFaceMovedAway();

        readyToCapture = false;
    }
}
