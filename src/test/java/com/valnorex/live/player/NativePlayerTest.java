/*
 * Builds the player intent with NativePlayerActivity.startPlayer, starts the player activity from
 * it, and checks the screen title, the VideoView's URI and that playback was started; it runs
 * without the backend base class.
 */
package com.valnorex.live.player;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import com.valnorex.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativePlayerTest {

    @Test
    public void startPlayerPlaysUrlUnderTitle() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        NativePlayerActivity.startPlayer(caller, "https://media.example/vod/w1.m3u8", "Morning HIIT");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Robolectric doesn't launch the captured intent by itself, so it is handed to a freshly
        // built player activity.
        NativePlayerActivity player = Robolectric.buildActivity(NativePlayerActivity.class, intent)
                .setup().get();
        assertEquals("Morning HIIT", player.getTitle().toString());
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_player));
        assertEquals("https://media.example/vod/w1.m3u8", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
