package com.ralrevan.camera;

/**
 * A UI for the range mode, told how the near and far captures ended.
 */
interface IRangeUiDelegate extends IFaceUiDelegate {
    void showProcessingUi(boolean success);
}
