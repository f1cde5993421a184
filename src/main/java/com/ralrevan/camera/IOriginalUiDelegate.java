package com.ralrevan.camera;

/**
 * A UI for the original (non-gaze) mode that decides when the frame is captured.
 */
interface IOriginalUiDelegate extends IFaceUiDelegate {

    void setCallback(Callback callback);

    interface Callback {
        void capture();
    }
}
