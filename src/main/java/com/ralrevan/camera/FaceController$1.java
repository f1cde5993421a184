/*
 * Holds a static int array field left null, and runs native class set-up when the class loads.
 */
package com.ralrevan.camera;

import com.whitecryption.jcp.generated.scp;

class FaceController$1 {

    static final int[] $SwitchMap$com$element$camera$FaceController$RunType = null;

    static native void __scpClassInit();

    static {
        scp.initialize();
        __scpClassInit();
    }

}
