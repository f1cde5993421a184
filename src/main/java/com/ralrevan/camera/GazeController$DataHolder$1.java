package com.ralrevan.camera;

import com.whitecryption.jcp.generated.scp;

// field names are looked up by the native run()
class GazeController$DataHolder$1 implements Runnable {
    final GazeController.DataHolder this$0;

    static {
        scp.initialize();
        __scpClassInit();
    }

    /**
     * Captures the data holder rather than the controller. run() has no other captured state.
     */
    GazeController$DataHolder$1(GazeController.DataHolder holder) {
        this$0 = holder;
    }

    static native void __scpClassInit();

    @Override
    public native void run();
}
