package com.ralrevan.camera;

import com.whitecryption.jcp.generated.scp;

// field names are looked up by the native run()
class GazeController$3 implements Runnable {
    final GazeController this$0;

    static {
        scp.initialize();
        __scpClassInit();
    }

    /**
     * Captures the owning controller. The native run() has no other input.
     */
    GazeController$3(GazeController controller) {
        this$0 = controller;
    }

    static void __scpClassInit() {
    }

    @Override
    public native void run();
}
