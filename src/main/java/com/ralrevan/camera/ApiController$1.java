/*
 * Loading the class runs scp.initialize and then the native __scpClassInit.
 */
package com.ralrevan.camera;

import com.whitecryption.jcp.generated.scp;

class ApiController$1 {
    static final int[] $SwitchMap$com$element$camera$EnrollStatus = null;

    static {
        scp.initialize();
        __scpClassInit();
    }

    static native void __scpClassInit();
}
