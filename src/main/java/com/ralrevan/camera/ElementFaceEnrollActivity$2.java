package com.ralrevan.camera;

import com.whitecryption.jcp.generated.scp;

/**
 * Runnable bound to one enrolling activity. Its work is done natively.
 */
class ElementFaceEnrollActivity$2 implements Runnable {

    final ElementFaceEnrollActivity this$0;

    static {
        // initialize must come before __scpClassInit on class load.
        scp.initialize();
        __scpClassInit();
    }

    ElementFaceEnrollActivity$2(final ElementFaceEnrollActivity activity) {
        super();

        this.this$0 = activity;

    }

    static native void __scpClassInit();

    @Override
    public native void run();

}
