package com.valnorex.live.recordings;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.valnorex.live.R;
import com.valnorex.live.ValnorexBaseActivity;

/**
 * Hosts RecordingDetailsFragment, handing it the intent's extras (EXTRA_VIDEO_ID) as arguments.
 */
public class RecordingDetailsActivity extends ValnorexBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            RecordingDetailsFragment fragment = new RecordingDetailsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
