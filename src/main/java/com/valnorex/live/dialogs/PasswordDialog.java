/*
 * Asks for a password in a masked text field and, when OK is pressed, hands the entered text to a
 * listener passed to create; Cancel just closes the dialog. The field is built in onCreateDialog
 * and read in onClick, so the click handler depends on the dialog having been created first.
 */
package com.valnorex.live.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.valnorex.live.R;

/**
 * Dialog to prompt the user for a password
 */
public class PasswordDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Set only by create and not saved in arguments, so the null check in onClick skips the
     * callback when the listener is absent.
     */
    private OnPasswordEnteredListener listener;
    private EditText input;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        input = new EditText(getActivity());
        input.setHint(R.string.sample_enter_password);
        // The password variation needs the text class alongside it for the input to be masked.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        return new AlertDialog.Builder(getActivity())
                .setView(input)
                .setTitle(getString(R.string.sample_password_dialog_title))
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }

    public static PasswordDialog create(OnPasswordEnteredListener listener) {
        PasswordDialog dialog = new PasswordDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which && listener != null) {
            listener.onPasswordEntered(input.getText().toString());
        }
    }

    public interface OnPasswordEnteredListener {
        public void onPasswordEntered(String password);
    }
}
