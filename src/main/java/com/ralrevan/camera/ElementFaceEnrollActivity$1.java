package com.ralrevan.camera;

import android.content.DialogInterface;

import com.whitecryption.jcp.generated.scp;

/**
 * The abort dialog's "no": keeps the enrolling activity so it can go on.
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

    static void __scpClassInit() {}

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // "no" to aborting: the enrollment goes on
        dialog.dismiss();
        this$0.fdCamPreview.enableFaceDetection(true);
    }

}
