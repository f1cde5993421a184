package com.ralrevan.camera;

import com.whitecryption.jcp.generated.scp;

/**
 * Runnable bound to one RangeController. Its run() is native.
 */
class RangeController$1 implements Runnable {

    final RangeController this$0;

    RangeController$1(RangeController controller) {
        this$0 = controller;
    }

    /**
     * Tells the range UI whether a far capture followed the near one.
     */
    @Override
    public void run() {
        ((IRangeUiDelegate) this$0.uiDelegate).showProcessingUi(this$0.farFaceDetected);
    }

    static void __scpClassInit() {
    }

    static {
        scp.initialize();
        __scpClassInit();
    }

}
