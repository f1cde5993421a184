/*
 * Shows and hides one non-cancelable progress dialog per helper. Both operations are posted to the
 * activity's UI thread, so they may be called from background callbacks.
 */
package com.zenroria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.ContextThemeWrapper;

class ProgressDialogHelper {

    private ProgressDialog progressDialog;

    // Shows progress dialog on screen with the given message and its theme.
    // This method is run on UI thread.
    void showProgressDialog(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built on the first show and reused afterwards. A null or empty
                // message keeps whatever message was set before.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light));
                }
                if (msg != null && msg.length() > 0) {
                    progressDialog.setMessage(msg);
                }
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    void dismissProgressDialog(final Activity activity) {
        // Does nothing if show was never called on this helper.
        if (progressDialog != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }
    }


}
