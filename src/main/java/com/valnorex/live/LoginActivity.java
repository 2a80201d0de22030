package com.valnorex.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.valnorex.live.connectin.ServerConnection;
import com.valnorex.live.dialogs.ErrorDialog;
import com.valnorex.live.dialogs.PasswordDialog;

/**
 * Launcher screen. With a stored token it opens the main screen at once; otherwise it takes the
 * user name, asks for the password in PasswordDialog and logs in.
 */
public class LoginActivity extends AppCompatActivity
        implements View.OnClickListener, PasswordDialog.OnPasswordEnteredListener {

    private EditText mEditUsername;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AuthenticationManager.getInstance(this).getStoredToken() != null) {
            openMainScreen();
            return;
        }
        setContentView(R.layout.activity_login);
        mEditUsername = findViewById(R.id.edit_username);
        findViewById(R.id.button_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        PasswordDialog.create(this).show(getFragmentManager(), "password_dialog");
    }

    @Override
    public void onPasswordEntered(String password) {
        AuthenticationManager.getInstance(this).login(mEditUsername.getText().toString(), password,
                new ServerConnection.ItemResponse<AuthenticationManager.TokenResponse>() {
                    @Override
                    public void onResponse(AuthenticationManager.TokenResponse response) {
                        if (response != null && "success".equals(response.status)) {
                            openMainScreen();
                        } else {
                            ErrorDialog.create(getString(R.string.error_login_failed))
                                    .show(getFragmentManager(), "error_dialog");
                        }
                    }
                });
    }

    private void openMainScreen() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
