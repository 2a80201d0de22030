package com.valnorex.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of the app's screens: one fragment container and a loading spinner above it.
 */
public class ValnorexBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
    }

    public void setLoading(boolean isLoading) {
        findViewById(R.id.progress_activity_loading)
                .setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
