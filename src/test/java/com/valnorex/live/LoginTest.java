package com.valnorex.live;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorex.live.connectin.ServerConnection;
import com.valnorex.live.connectin.requests.Request;
import com.valnorex.live.livestream.ValnorexLiveTimingResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends BackendTestBase {

    private LoginActivity logIn(String password) throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.edit_username)).setText("anna");
        activity.findViewById(R.id.button_login).performClick();
        activity.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("password_dialog")).getDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return activity;
    }

    @Test
    public void loginStoresTokenAndOpensMainScreen() throws Exception {
        final LoginActivity activity = logIn("squat123");
        waitUntil(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(getToken() != null);
        // With the token stored, the launcher goes straight on to the main screen.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void refusedLoginShowsErrorDialogAndStays() throws Exception {
        final LoginActivity activity = logIn("wrong");
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag("error_dialog") != null);
        activity.getFragmentManager().executePendingTransactions();
        AlertDialog error = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("error_dialog")).getDialog();
        assertEquals(activity.getString(R.string.error_login_failed),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        assertNull(getToken());
    }

    @Test
    public void unreachableServerShowsErrorDialog() throws Exception {
        String gone = server.getAddress();
        startBackend("", "");
        Constants.setServers(gone, gone);
        final LoginActivity activity = logIn("squat123");
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag("error_dialog") != null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void expiredTokenIsRenewedAndRequestRetriedOnce() throws Exception {
        startBackend("\"tokenLifetimeSeconds\": 3600", "\"tokenLifetimeSeconds\": 1");
        login();
        String oldToken = getToken();
        Thread.sleep(1100);
        final ValnorexLiveTimingResponse[] reply = new ValnorexLiveTimingResponse[1];
        Request request = new Request.RequestBuilder()
                .setUrl(server.getAddress() + "/stream/live/next/live").build();
        ServerConnection.getInstance(RuntimeEnvironment.getApplication()).retriveItem(request,
                ValnorexLiveTimingResponse.class, item -> reply[0] = item);
        waitUntil(() -> reply[0] != null);
        assertEquals("success", reply[0].status);
        assertNotEquals(oldToken, getToken());
    }

    @Test
    public void refusedRenewalReportsFailureAndKeepsToken() throws Exception {
        login();
        String token = getToken();
        startBackend("", ""); // a new server that knows no token
        final Object[] result = new Object[2];
        AuthenticationManager.getInstance(RuntimeEnvironment.getApplication())
                .retriveNewToken((isSuccess, newToken) -> {
                    result[0] = isSuccess;
                    result[1] = newToken;
                });
        waitUntil(() -> result[0] != null);
        assertEquals(false, result[0]);
        assertNull(result[1]);
        assertEquals(token, getToken());
    }

    private static String getToken() {
        return AuthenticationManager.getInstance(RuntimeEnvironment.getApplication()).getStoredToken();
    }
}
