package com.ralrevan.camera;

import com.whitecryption.jcp.generated.scp;

// field names are looked up by the native run()
class GazeController$4 implements Runnable {
    final GazeController this$0;

    static {
        scp.initialize();
        __scpClassInit();
    }

    /**
     * The owning controller is the only state handed to the native run().
     */
    GazeController$4(GazeController controller) {
        this$0 = controller;
    }

    static void __scpClassInit() {
    }

    @Override
    public native void run();
}
