package com.ralrevan.camera;

import com.whitecryption.jcp.generated.scp;

// field names are looked up by the native run()
class GazeController$1 implements Runnable {
    final GazeController this$0;

    static {
        scp.initialize();
        __scpClassInit();
    }

    /**
     * The controller is the only captured state the native run() gets.
     */
    GazeController$1(GazeController controller) {
        this$0 = controller;
    }

    static native void __scpClassInit();

    @Override
    public native void run();
}
