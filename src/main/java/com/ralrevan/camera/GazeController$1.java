/*
 * Runnable that GazeController posts to the UI thread to show the current dot: it takes the corner
 * from the config's sequence at currGazeDotIndex and passes that index and the sequence length.
 */
package com.ralrevan.camera;

import com.whitecryption.jcp.generated.scp;

// field names are looked up by the native run()
class GazeController$1 implements Runnable {
    final GazeController this$0;

    static {
        scp.initialize();
        __scpClassInit();
    }

    GazeController$1(GazeController controller) {
        this$0 = controller;
    }

    static void __scpClassInit() {
    }

    @Override
    public void run() {
        final GazeController controller = this$0;
        final int[] sequence = GazeController.access$100(controller).sequence;
        // The index is read when the task runs on the UI thread, not when it was posted.
        final int dot = controller.currGazeDotIndex;
        ((IGazeUiDelegate) controller.uiDelegate).showDotAtCorner(sequence[dot], dot, sequence.length);
    }
}
