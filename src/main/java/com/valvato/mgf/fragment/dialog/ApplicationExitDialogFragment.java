/*
 * Builds a yes/no confirmation dialog. This fragment is the single listener for both buttons and
 * tells them apart by the which code.
 */
package com.valvato.mgf.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valvato.mgf.R;

/**
 * Asks whether to leave the app. Yes finishes the activity; No only closes the dialog.
 */
public class ApplicationExitDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.exit_title);
        builder.setMessage(R.string.exit_message);
        builder.setPositiveButton(R.string.yes, this);
        builder.setNegativeButton(R.string.no, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button other than the positive one goes to the else branch, so only Yes ends the
        // hosting activity.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            getActivity().finish();
        } else {
            dialog.dismiss();
        }
    }
}
