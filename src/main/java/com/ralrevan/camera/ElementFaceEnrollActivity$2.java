/*
 * Runs on the enroll-save thread once all photos are taken. It merges the face controller's report
 * into a fresh face report, saves the user through the activity's EnrollApi, and then posts $3.
 */
package com.ralrevan.camera;

import com.whitecryption.jcp.generated.scp;

import java.util.Map;

/**
 * Saves the enrolled user off the main thread, then shows the progress ($3).
 */
class ElementFaceEnrollActivity$2 implements Runnable {

    final ElementFaceEnrollActivity this$0;

    static {
        scp.initialize();
        __scpClassInit();
    }

    ElementFaceEnrollActivity$2(final ElementFaceEnrollActivity activity) {
        super();

        this.this$0 = activity;

    }

    static void __scpClassInit() {}

    @Override
    public void run() {
        final Map<String, Object> report = BaseFaceActivity.getNewFaceReport();
        report.putAll(this$0.fdController.controllerReport);
        ElementFaceEnrollActivity.access$000(this$0).createFeature_saveUser(this$0.getBaseContext(), report);
        // This is posted only after the save returns and the result is USER_ENROLLED, so the
        // progress shown is 100.
        this$0.runOnUiThread(new ElementFaceEnrollActivity$3(this$0));
    }

}
