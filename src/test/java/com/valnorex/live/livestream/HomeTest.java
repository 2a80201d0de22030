/*
 * Robolectric tests of the main screen's home content, run against the local backend after login.
 * Each test builds MainActivity and waits for the loading spinner to go off, or for a list count,
 * before it reads any views. The tests check the next-live text and banner image, and which screen
 * a banner tap or the launch button starts, with which extra. They also check that a reply that
 * isn't JSON still ends the loading state, that a live push broadcast starts a reload, and that
 * favorites are fetched again when the main screen resumes after a change on the details screen.
 */
package com.valnorex.live.livestream;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valnorex.live.BackendTestBase;
import com.valnorex.live.Constants;
import com.valnorex.live.MainActivity;
import com.valnorex.live.R;
import com.valnorex.live.player.NativePlayerActivity;
import com.valnorex.live.recordings.RecordingDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends BackendTestBase {

    /**
     * Set by openHome. Only the favorites test uses it, to pause and resume the main screen around
     * the details screen.
     */
    private ActivityController<MainActivity> controller;

    /** Logs in, opens the main screen and waits until both live calls have answered. */
    private MainActivity openHome() throws Exception {
        login();
        // setup() drives the activity through create, start and resume, so the home fragment's
        // onActivityCreated has already run when the wait below begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        // The spinner went on in onActivityCreated; it goes off once the URL call answered.
        waitUntil(() -> activity.findViewById(R.id.progress_loading).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Compares drawable resource ids through Robolectric's shadow of the banner's drawable, so the
     * tests need no bitmap comparison.
     */
    private static int bannerResId(MainActivity activity) {
        ImageView banner = activity.findViewById(R.id.img_live_banner);
        return shadowOf(banner.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsNextLiveStreamWithLiveBanner() throws Exception {
        MainActivity activity = openHome();
        assertEquals("Next live: HIIT with Anna, Monday 18:00",
                ((TextView) activity.findViewById(R.id.tv_live_info)).getText().toString());
        // The expected text and the live-now banner both come from what the backend serves for the
        // next live stream.
        assertEquals(R.drawable.valnorex_live_now, bannerResId(activity));
    }

    @Test
    public void liveBannerTapPlaysLiveStream() throws Exception {
        MainActivity activity = openHome();
        activity.findViewById(R.id.img_live_banner).performClick();
        // getNextStartedActivity removes the intent it returns, so each started screen can be read
        // only once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NativePlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://media.example/live/channel1.m3u8", started.getStringExtra("EXTRA_URL"));
    }

    @Test
    public void offAirBannerTapDoesNothing() throws Exception {
        // The backend is started again with the on-air-status entry given in its true and its
        // false form. The test then expects the off-air banner and no started activity.
        startBackend("\"on-air-status\": \"true\"", "\"on-air-status\": \"false\"");
        MainActivity activity = openHome();
        assertEquals(R.drawable.valnorex_off_air, bannerResId(activity));
        activity.findViewById(R.id.img_live_banner).performClick();
        // A null here means the tap on the off-air banner started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void typedIdPlaysAndEmptyIdIsRefused() throws Exception {
        MainActivity activity = openHome();
        // With the id field still empty, the click must only show the error_invalid_id toast.
        activity.findViewById(R.id.button_launch_live).performClick();
        assertEquals(activity.getString(R.string.error_invalid_id), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.edit_liveid)).setText("w3");
        activity.findViewById(R.id.button_launch_live).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The typed text reaches the player as EXTRA_URL exactly as it was typed.
        assertEquals("w3", started.getStringExtra("EXTRA_URL"));
    }

    @Test
    public void replyThatIsNotJsonEndsLoading() throws Exception {
        login();
        // The stand-in's image path answers every call with a PNG instead of JSON.
        Constants.setServers(server.getAddress() + "/images", server.getAddress() + "/images");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The test waits for the requests rather than for the spinner, because the spinner going
        // off after the parse failure is the very thing under test.
        waitForRequests();
        assertEquals(View.GONE, activity.findViewById(R.id.progress_loading).getVisibility());
    }

    @Test
    public void livePushReloadsLiveDetails() throws Exception {
        final MainActivity activity = openHome();
        LocalBroadcastManager.getInstance(activity)
                .sendBroadcastSync(new Intent(HomeFragment.ACTION_LIVE_PUSH_NOTIF_RECEIVED));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_loading).getVisibility());
        // The reload must end the same way as the first load did.
        waitUntil(() -> activity.findViewById(R.id.progress_loading).getVisibility() == View.GONE);
    }

    @Test
    public void favoritesReloadAfterChangeOnDetailsScreen() throws Exception {
        final MainActivity activity = openHome();
        final RecyclerView favorites = activity.findViewById(R.id.recycler_recordings);
        // The spinner going off doesn't prove the favorites answer has arrived, so the item count
        // is awaited on its own.
        waitUntil(() -> favorites.getAdapter().getItemCount() == 1);
        // The RecyclerView has no child views until it is measured and laid out; this gives
        // getChildAt something to return.
        favorites.measure(0, 0);
        favorites.layout(0, 0, 1080, 1920);
        View item = favorites.getChildAt(0);
        assertEquals("Kettlebell Power", ((TextView) item.findViewById(R.id.tv_rec_title)).getText().toString());
        assertEquals("45:00", ((TextView) item.findViewById(R.id.tv_rec_duration)).getText().toString());

        // Pausing the main screen first makes the later resume() a real onResume, which is where
        // the favorites must be fetched again.
        controller.pause();
        // The click below must add w1 to the favorites, so the count rises from one to two.
        ActivityController<RecordingDetailsActivity> details = Robolectric.buildActivity(
                RecordingDetailsActivity.class,
                new Intent().putExtra("EXTRA_VIDEO_ID", "w1")).setup();
        final ToggleButton favorite = details.get().findViewById(R.id.button_add_favorite);
        // The test waits for the details load before clicking, so the toggle starts from the
        // server's state.
        waitUntil(() -> details.get().findViewById(R.id.progress_activity_loading).getVisibility() == View.GONE);
        favorite.performClick();
        // This second wait covers the favorite request that the click started.
        waitUntil(() -> details.get().findViewById(R.id.progress_activity_loading).getVisibility() == View.GONE);
        details.pause();
        controller.resume();
        // Two items appear only if resuming fetched the favorites list again.
        waitUntil(() -> favorites.getAdapter().getItemCount() == 2);
    }
}
