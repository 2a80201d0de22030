/*
 * Shows a message with an OK button that closes the dialog; create stores the message in the
 * fragment's arguments, and onCreateDialog reads it back from there.
 */
package com.valnorex.live.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Dialog showing an error message
 */
public class ErrorDialog extends DialogFragment {

    /**
     * Bundle key under which create stores the message and onCreateDialog reads it.
     */
    private static final String MESSAGE = "MESSAGE";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(MESSAGE))
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        })
                .create();
    }

    /**
     * Rejects null up front so the failure happens here rather than when the dialog is shown;
     * keeping the message in arguments lets it survive the fragment being recreated.
     */
    public static ErrorDialog create(String message) throws NullPointerException {
        if (message == null) {
            throw new NullPointerException("Message is null");
        }

        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        ErrorDialog dialog = new ErrorDialog();
        dialog.setArguments(args);
        return dialog;
    }

}
