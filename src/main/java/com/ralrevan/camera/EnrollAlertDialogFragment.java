package com.ralrevan.camera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ralrevan.face.R;

/**
 * The caller sets listener and baseActivity before the dialog is created. A dialog that the system
 * restores has neither: it takes its own activity, and "No" only closes it.
 */
public class EnrollAlertDialogFragment extends DialogFragment {
    DialogInterface.OnClickListener listener;
    BaseActivity baseActivity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (baseActivity == null) {
            baseActivity = (BaseActivity) requireActivity();
        }

        // "Yes" ends the activity and so aborts enrollment. "No" hands the click to the supplied
        // listener.
        return new AlertDialog.Builder(baseActivity, R.style.MyAlertDialog).setMessage(R.string.msg_abort_enrollment)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        baseActivity.finish();
                    }
                })
                .setNegativeButton(R.string.button_no, listener)
                .create();
    }
}
