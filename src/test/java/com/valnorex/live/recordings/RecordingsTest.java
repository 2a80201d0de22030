/*
 * Robolectric tests of the recorded workouts grid, its search dialog and the details screen, run
 * against the local backend after login. openRecordings reaches the grid through the menu and
 * waits for four workouts and for the workout types. openSearchDialog and openFirstDetails build
 * on it, and the activity, grid and details fields hold what these helpers opened. The tests check
 * the default order, server-side search and sort, local filtering by type, the dialog without
 * types, playing from the details screen, a refused favorite change, and leaving the details
 * screen while answers are held back.
 */
package com.valnorex.live.recordings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valnorex.live.BackendTestBase;
import com.valnorex.live.MainActivity;
import com.valnorex.live.R;
import com.valnorex.live.player.NativePlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class RecordingsTest extends BackendTestBase {

    private MainActivity activity;
    private RecyclerView grid;
    /**
     * Kept as a field so the leaving test can drive the details screen's lifecycle after
     * openFirstDetails returns.
     */
    private ActivityController<RecordingDetailsActivity> details;

    /** Logs in and opens the recorded workouts grid from the main screen's menu. */
    private void openRecordings() throws Exception {
        login();
        activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.menu_item_recordings);
        // The menu click only commits the fragment transaction; running it now puts the grid in
        // the view tree for the lookup below.
        activity.getSupportFragmentManager().executePendingTransactions();
        grid = activity.findViewById(R.id.recycler_recordings);
        final RecordingsFragment fragment = recordingsFragment();
        // The search dialog needs the workout types, which load beside the list.
        waitUntil(() -> grid.getAdapter().getItemCount() == 4 && readTypes(fragment) != null);
    }

    private RecordingsFragment recordingsFragment() {
        return (RecordingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    /**
     * Reads the private mVideoTypeList field by reflection. Renaming that field makes
     * getDeclaredField throw NoSuchFieldException, which fails every test that calls
     * openRecordings.
     */
    private static Object readTypes(RecordingsFragment fragment) throws Exception {
        java.lang.reflect.Field types = RecordingsFragment.class.getDeclaredField("mVideoTypeList");
        types.setAccessible(true);
        return types.get(fragment);
    }

    /**
     * Lays the grid out first because child views exist only after layout. position is a child
     * index, so it matches an item only while that item fits in the 1080 by 1920 area without
     * scrolling.
     */
    private String title(int position) {
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return ((TextView) grid.getChildAt(position).findViewById(R.id.tv_rec_title)).getText().toString();
    }

    private int clearButtonVisibility() {
        return activity.findViewById(R.id.button_clear_search).getVisibility();
    }

    /**
     * Running the child manager's pending transactions lets findFragmentByTag("search_dialog") and
     * getDialog return the dialog right after the menu click.
     */
    private AlertDialog openSearchDialog() {
        shadowOf(activity).clickMenuItem(R.id.menu_item_search);
        RecordingsFragment fragment = recordingsFragment();
        fragment.getChildFragmentManager().executePendingTransactions();
        return (AlertDialog) ((SearchDialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag("search_dialog")).getDialog();
    }

    @Test
    public void recordedGridListsAllWorkoutsNewestFirst() throws Exception {
        openRecordings();
        assertEquals(activity.getString(R.string.title_recorded_workouts),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Core Strength", title(0));
        assertEquals("Evening Yoga Flow", title(3));
        // The clear button stays hidden while no search or filter is applied.
        assertEquals(View.GONE, clearButtonVisibility());
    }

    @Test
    public void searchTextAndSortGoToServerAndClearResetsThem() throws Exception {
        openRecordings();
        AlertDialog dialog = openSearchDialog();
        ((EditText) dialog.findViewById(R.id.edit_search)).setText("in");
        ((RadioButton) dialog.findViewById(R.id.radio_name_sort)).setChecked(true);
        // Example: "Evening" and "Morning" both contain "in", while "Core Strength" and
        // "Kettlebell Power" don't, which gives two results; sorting by name puts Evening before
        // Morning.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The search is answered by the server, so the test waits for the count instead of reading
        // it at once.
        waitUntil(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("Evening Yoga Flow", title(0));
        assertEquals("Morning HIIT", title(1));
        assertEquals(View.VISIBLE, clearButtonVisibility());

        activity.findViewById(R.id.button_clear_search).performClick();
        // Clearing needs another answer before all four workouts return, with Core Strength first
        // again.
        waitUntil(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals("Core Strength", title(0));
        assertEquals(View.GONE, clearButtonVisibility());
    }

    @Test
    public void workoutTypeAloneFiltersLocally() throws Exception {
        openRecordings();
        AlertDialog dialog = openSearchDialog();
        Spinner types = dialog.findViewById(R.id.spinner_types);
        // With no types the spinner holds one entry, so these four are that entry plus three
        // loaded types.
        assertEquals(4, types.getCount());
        types.setSelection(2); // Strength
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // runs the dialog's click; no request is sent
        // Only Core Strength and Kettlebell Power have the Strength type, so the count drops from
        // four to two without a wait.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Core Strength", title(0));
        assertEquals("Kettlebell Power", title(1));
        assertEquals(View.VISIBLE, clearButtonVisibility());

        activity.findViewById(R.id.button_clear_search).performClick();
        // No wait is needed here, because clearing the local filter brings all four items back at
        // once.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, clearButtonVisibility());
    }

    @Test
    public void searchDialogWithoutWorkoutTypesOffersOnlyPlaceholder() throws Exception {
        openRecordings();
        RecordingsFragment fragment = recordingsFragment();
        SearchDialogFragment dialog = new SearchDialogFragment();
        Bundle args = new Bundle();
        // A null list shows the dialog as it would be before any types arrive; its spinner must
        // still hold its single placeholder entry.
        args.putParcelableArrayList(SearchDialogFragment.EXTRA_TYPES_LIST, null);
        dialog.setArguments(args);
        dialog.show(fragment.getChildFragmentManager(), "search_dialog");
        fragment.getChildFragmentManager().executePendingTransactions();
        assertEquals(1, ((Spinner) dialog.getDialog().findViewById(R.id.spinner_types)).getCount());
    }

    /** Opens the details screen the way a tap on the grid's first item does. */
    private RecordingDetailsActivity openFirstDetails() throws Exception {
        openRecordings();
        // title(0) is called only to lay the grid out, so that child 0 exists to be clicked.
        title(0);
        grid.getChildAt(0).findViewById(R.id.img_rec_item).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The first grid item is w4, so the details screen loads that workout.
        assertEquals("w4", intent.getStringExtra("EXTRA_VIDEO_ID"));
        details = Robolectric.buildActivity(RecordingDetailsActivity.class, intent).setup();
        // An empty title means the details answer hasn't been shown yet.
        waitUntil(() -> ((TextView) details.get().findViewById(R.id.tv_workout_title)).length() > 0);
        return details.get();
    }

    private static String text(RecordingDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void gridItemOpensDetailsAndPlaysWorkout() throws Exception {
        RecordingDetailsActivity details = openFirstDetails();
        assertEquals("Core Strength", text(details, R.id.tv_workout_title));
        assertEquals("2026-11-16", text(details, R.id.tv_aired_time));
        assertEquals("20:00", text(details, R.id.tv_length));
        assertEquals("Mat", text(details, R.id.tv_equipment));
        assertEquals("Planks and holds.", text(details, R.id.tv_description));
        // The toggle starts off, so w4 must not be among this user's favorites in the backend
        // data.
        assertFalse(((ToggleButton) details.findViewById(R.id.button_add_favorite)).isChecked());

        details.findViewById(R.id.button_playworkout).performClick();
        Intent started = shadowOf(details).getNextStartedActivity();
        assertEquals(NativePlayerActivity.class.getName(), started.getComponent().getClassName());
        // The player gets w4's VOD URL and its title; NativePlayerTest checks how the player uses
        // these two extras.
        assertEquals("https://media.example/vod/w4.m3u8", started.getStringExtra("EXTRA_URL"));
        assertEquals("Core Strength", started.getStringExtra("EXTRA_TITLE"));
    }

    @Test
    public void refusedFavoriteChangePutsToggleBack() throws Exception {
        final RecordingDetailsActivity details = openFirstDetails();
        startBackend("", ""); // a new server that knows no token refuses the change
        final ToggleButton favorite = details.findViewById(R.id.button_add_favorite);
        // performClick flips the ToggleButton at once; the assert below expects the refused answer
        // to turn it back off.
        favorite.performClick();
        waitUntil(() -> details.findViewById(R.id.progress_activity_loading).getVisibility() == View.GONE);
        assertFalse(favorite.isChecked());
    }

    @Test
    public void leavingDetailsBeforeAnswersArriveKeepsAppRunning() throws Exception {
        View favorite = openFirstDetails().findViewById(R.id.button_add_favorite);
        requestQueue().stop(); // holds the answer back until the screen is gone
        favorite.performClick();
        // The whole lifecycle ends while the favorite request is still held in the queue, so its
        // answer arrives after the activity is destroyed.
        details.pause().stop().destroy();
        requestQueue().start();
        // The test has no assert: it passes as long as handling the late answers throws nothing.
        waitForRequests();

        // This second round holds back the details screen's own load for w1, so that answer also
        // arrives after destroy.
        requestQueue().stop();
        ActivityController<RecordingDetailsActivity> unanswered = Robolectric.buildActivity(
                RecordingDetailsActivity.class, new Intent().putExtra("EXTRA_VIDEO_ID", "w1")).setup();
        unanswered.pause().stop().destroy();
        requestQueue().start();
        waitForRequests();
    }
}
