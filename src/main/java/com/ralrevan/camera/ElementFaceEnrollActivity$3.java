package com.ralrevan.camera;

import com.whitecryption.jcp.generated.scp;

/**
 * Shows the enrollment's progress on the main thread.
 */
class ElementFaceEnrollActivity$3 implements Runnable {

    final ElementFaceEnrollActivity this$0;

    static {
        // initialize must come before __scpClassInit on class load.
        scp.initialize();
        __scpClassInit();
    }

    ElementFaceEnrollActivity$3(final ElementFaceEnrollActivity activity) {
        super();

        this.this$0 = activity;
    }

    static void __scpClassInit() {}

    @Override
    public void run() {
        // 100 makes the UI tell onAccountCreated once it shows the account as created
        this$0.uiDelegate.onEnrollProgressUpdated(this$0.getEnrollProgress());
    }

}
