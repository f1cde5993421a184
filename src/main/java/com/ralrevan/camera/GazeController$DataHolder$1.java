/*
 * Main-thread task posted after ultraFrameInterval to ask for the next ultra-mode frame: it hands
 * the holder at the controller's ultraGazeCurDhIndex to the recognition callback as the next
 * single-frame target.
 */
package com.ralrevan.camera;

import com.whitecryption.jcp.generated.scp;

// field names are looked up by the native run()
class GazeController$DataHolder$1 implements Runnable {
    final GazeController.DataHolder this$0;

    static {
        scp.initialize();
        __scpClassInit();
    }

    GazeController$DataHolder$1(GazeController.DataHolder holder) {
        this$0 = holder;
    }

    static void __scpClassInit() {
    }

    @Override
    public void run() {
        final GazeController controller = this$0.faceController;
        // If onOneGazeDone has cleared ultraActive during the delay, no further frame is
        // requested.
        if (GazeController.access$300(controller)) {
            controller.recognitionCallback.setSingleFrameCallback(controller.dhArray[GazeController.access$500(controller)]);
        }
    }
}
