/*
 * Runs a GazeController's data holders one at a time on a background thread, behind a modal
 * progress dialog. It stops at the first holder that ends with an error. The callback runs before
 * the dialog is dismissed.
 */
package com.ralrevan.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ralrevan.face.R;

// runs gaze model verification in a separate thread
class UltraGazeVerificationTask extends AsyncTask<Void, Integer, Void> {
    private ProgressDialog dialog;

    private Activity activity;
    private GazeController ctrl;
    private Runnable callback;

    UltraGazeVerificationTask(GazeController ctrl, Runnable callback) {
        this.ctrl = ctrl;
        this.activity = this.ctrl.host;
        this.callback = callback;
    }
    @Override
    protected Void doInBackground(Void... ignored) {
        for (int i = 0; i < ctrl.dhArray.length; i++) {
            // Progress is published before each holder runs, so the dialog shows the number of
            // holders already finished.
            publishProgress(i);
            ctrl.runDataHolders(new GazeController.DataHolder[]{(GazeController.DataHolder) ctrl.dhArray[i]});
            DHErrorHandler.handleErrors(ctrl.dhArray[i]);
            // Holders after the first failing one are not run.
            if (ctrl.dhArray[i].error != FaceController.Error.NO_ERROR) break;
        }

        // Runs on the background thread, after the loop and before onPostExecute.
        callback.run();
        return null;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(activity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Not cancelable, so the user cannot leave while holders run.
        dialog.setCancelable(false);
        // A null format hides the count text and keeps only the bar.
        dialog.setProgressNumberFormat(null);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(false);
        dialog.setMessage(activity.getString(R.string.processing));
        dialog.setMax(ctrl.dhArray.length);
        dialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... index) {
        FaceController.LOGGER.debug("onProgressUpdate: {}", index[0]);
        dialog.setProgress(index[0]);
    }

    @Override
    protected void onPostExecute(Void ignored) {
        dialog.dismiss();
    }
}
