/*
 * The UI side of face capture: layout and lifecycle, the detection bound, face presence and
 * enrollment progress.
 */
package com.ralrevan.camera;

import android.graphics.Rect;

interface IFaceUiDelegate {
    int getLayoutId();

    void initUi();

    void destroyUi();

    void onDetectionBoundReady(Rect bound);

    void doOnFaceDetected();

    void doOnFaceMovedAway();

    void onEnrollProgressUpdated(int progress);
}
