package com.ralrevan.camera;

import com.whitecryption.jcp.generated.scp;

// field names are looked up by the native run()
class GazeController$2 implements Runnable {
    final GazeController this$0;

    static {
        scp.initialize();
        __scpClassInit();
    }

    /**
     * Only the owning controller is captured here. run() receives nothing else.
     */
    GazeController$2(GazeController controller) {
        this$0 = controller;
    }

    static void __scpClassInit() {
    }

    @Override
    public void run() {
        this$0.verifyGaze();
    }
}
