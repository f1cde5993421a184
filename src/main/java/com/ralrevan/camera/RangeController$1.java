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

    @Override
    public native void run();

    native static void __scpClassInit();

    static {
        scp.initialize();
        __scpClassInit();
    }

}
