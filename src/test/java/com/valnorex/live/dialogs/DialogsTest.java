package com.valnorex.live.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorex.live.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    private <T extends DialogFragment> T show(T fragment) {
        fragment.show(activity.getFragmentManager(), "dialog");
        activity.getFragmentManager().executePendingTransactions();
        return fragment;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void errorDialogShowsMessageAndRejectsNull() {
        AlertDialog dialog = (AlertDialog) show(ErrorDialog.create("Server is down")).getDialog();
        assertEquals("Server is down",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        try {
            ErrorDialog.create(null);
            fail("A null message must be rejected");
        } catch (NullPointerException expected) {
            assertEquals("Message is null", expected.getMessage());
        }
    }

    @Test
    public void passwordDialogMasksInputAndOnlyOkReportsIt() {
        final List<String> reported = new ArrayList<>();
        PasswordDialog.OnPasswordEnteredListener listener = reported::add;
        AlertDialog dialog = (AlertDialog) show(PasswordDialog.create(listener)).getDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertTrue((input.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
        assertEquals(activity.getString(R.string.sample_enter_password), input.getHint().toString());
        input.setText("secret");
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(reported.isEmpty());

        dialog = (AlertDialog) show(PasswordDialog.create(listener)).getDialog();
        ((EditText) shadowOf(dialog).getView()).setText("secret");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("secret"), reported);
    }

    @Test
    public void birthdayDialogReportsMonthFromOne() {
        final int[] date = new int[3];
        DatePickerDialog dialog = (DatePickerDialog) show(BirthdayDialog.create(
                (picker, year, month, day) -> {
                    date[0] = year;
                    date[1] = month;
                    date[2] = day;
                })).getDialog();
        dialog.updateDate(2001, 0, 14); // January in DatePicker's zero-based months
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2001, date[0]);
        assertEquals(1, date[1]);
        assertEquals(14, date[2]);
    }
}
