package com.ralrevan.camera;

import android.content.DialogInterface;

import com.whitecryption.jcp.generated.scp;

/**
 * Dialog click listener that keeps the enrolling activity so its native handler can act on it.
 */
class ElementFaceEnrollActivity$1 implements DialogInterface.OnClickListener {

    final ElementFaceEnrollActivity this$0;

    static {
        // Same load order as the outer class: initialize first, then the native class setup.
        scp.initialize();
        __scpClassInit();
    }

    ElementFaceEnrollActivity$1(final ElementFaceEnrollActivity activity) {
        super();

        // The activity is fixed at construction and never reassigned.
        this.this$0 = activity;

    }

    static native void __scpClassInit();

    @Override
    public native void onClick(final DialogInterface dialog, final int which);

}
