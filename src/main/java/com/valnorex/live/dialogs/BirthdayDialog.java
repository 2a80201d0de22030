/*
 * Shows a date picker opened at today's date and passes the chosen date to a callback given
 * through create, with the month shifted to start at 1.
 */
package com.valnorex.live.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.valnorex.live.R;

import java.util.Calendar;

/**
 * Dialog to prompt user for their birthday
 */
public class BirthdayDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Set only by create and not kept in the arguments, so an instance made any other way forwards
     * nothing.
     */
    private DatePickerDialog.OnDateSetListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        dialog.setTitle(getString(R.string.sample_birthday_dialog_title));
        return dialog;
    }

    public static BirthdayDialog create(DatePickerDialog.OnDateSetListener callback) {
        BirthdayDialog dialog = new BirthdayDialog();
        dialog.listener = callback;
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        if (listener != null) {
            // DatePicker months run from 0 to 11; adding 1 means March, which arrives as 2,
            // reaches the listener as 3.
            listener.onDateSet(datePicker, year, month + 1, day);
        }
    }
}
