/*
 * Shows when the next live stream is due and lets the user start playback, either of the live
 * stream by tapping its banner or of a video id typed in by hand. Loading is two chained server
 * calls: loadLiveDetails fetches the timing and, on success, loadLiveUrl fetches the stream URL
 * and on-air status, each refreshing the banner and text. mIsLoadingInProgress spans both calls,
 * so the retained fragment can restore its spinner after recreation and a push broadcast does not
 * start a second load. A child RecordingsFragment set to load favorites is added once and found
 * again by tag.
 */
package com.valnorex.live.livestream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorex.live.Constants;
import com.valnorex.live.R;
import com.valnorex.live.connectin.ServerConnection;
import com.valnorex.live.connectin.requests.Request;
import com.valnorex.live.player.NativePlayerActivity;
import com.valnorex.live.recordings.RecordingsFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import timber.log.Timber;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Local broadcast action that LivePushReceiver listens for in order to reload the live
     * details.
     */
    public static final String ACTION_LIVE_PUSH_NOTIF_RECEIVED =
            "com.valnorex.live.livestream.ACTION_LIVE_PUSH_NOTIF_RECEIVED";

    /**
     * Return values of streamingStatus, chosen by how far the scheduled live time is from now.
     */
    private static final int STREAMING_STATE_OFFLINE = 0;
    private static final int STREAMING_STATE_SHORTLY = 1;
    private static final int STREAMING_STATE_SOON = 2;
    private static final int STREAMING_STATE_LIVE = 3;

    private static final String TAG_REC_FRAG = "TAG_REC_FRAG";

    private Button mLiveButton;
    private EditText mLiveIdEdit;

    private TextView mTextLiveInfo;
    private ProgressBar mProgressLoading;

    private ImageView mImageLiveBanner;
    private Button mButtonPlayLive;

    /**
     * Timing from the last successful load, kept across configuration changes by the retained
     * instance; whether it is set tells onActivityCreated if a load is still needed.
     */
    private LiveStreamTimingData mLiveTime;
    private String mLiveStreamUrl;
    /**
     * True only when the URL response's on-air status is exactly "true"; it picks the banner image
     * and gates playback from the banner.
     */
    private boolean mIsLive;
    private LivePushReceiver mLivePushReceiver;
    /**
     * True from the start of loadLiveDetails until the URL call answers or the timing call fails.
     */
    private boolean mIsLoadingInProgress;

    public HomeFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true); // This prevents onCreate() being called on orientation changes
        Timber.d("onCreate()..");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        Timber.d("onCreateView()..");

        View mainView = inflater.inflate(R.layout.frag_home, container, false);

        mLiveButton = mainView.findViewById(R.id.button_launch_live);
        mLiveButton.setOnClickListener(this);

        mLiveIdEdit = mainView.findViewById(R.id.edit_liveid);

        mTextLiveInfo = mainView.findViewById(R.id.tv_live_info);
        mProgressLoading = mainView.findViewById(R.id.progress_loading);
        mButtonPlayLive = mainView.findViewById(R.id.button_play_live);
        mImageLiveBanner = mainView.findViewById(R.id.img_live_banner);
        mButtonPlayLive.setOnClickListener(this);
        mImageLiveBanner.setOnClickListener(this);

        FragmentManager childFragMgr = getChildFragmentManager();
        // Looking up by tag first avoids adding a second copy when the view is rebuilt, since the
        // child fragment manager keeps the earlier one.
        RecordingsFragment recordingsFrag =
                (RecordingsFragment) childFragMgr.findFragmentByTag(TAG_REC_FRAG);
        if (recordingsFrag == null) {
            Timber.d("onCreteView().. RecordingsFragment is NULL. Creating NEW");
            recordingsFrag = new RecordingsFragment();
            Bundle args = new Bundle();
            args.putBoolean(RecordingsFragment.EXTRA_LOAD_FAVORITES, true);
            recordingsFrag.setArguments(args);
            childFragMgr.beginTransaction()
                    .add(R.id.fav_fragment_container, recordingsFrag, TAG_REC_FRAG)
                    .commit();
        }

        return mainView;
    }

    private void loadLiveDetails() {
        setLoading(true);
        mIsLoadingInProgress = true;
        // No type is set, so this is a GET, and build returns non-null because the URL is set.
        Request liveRequest =
                new Request.RequestBuilder().setUrl(Constants.getLiveStreamServer() + "/stream/live/next/live").build();
        ServerConnection.getInstance(getContext()).retriveItem(liveRequest,
                ValnorexLiveTimingResponse.class,
                new ServerConnection.ItemResponse<ValnorexLiveTimingResponse>() {

            @Override
            public void onResponse(ValnorexLiveTimingResponse item) {
                // Only a "success" status moves on to the URL request; anything else, including
                // null from a failed call, ends the load here.
                if (item != null && "success".equals(item.status)) {
                    mLiveTime = item.data;
                    // Shows the new timing straight away, with the banner still based on the
                    // previous on-air state until loadLiveUrl answers.
                    updateLiveTimeUi();
                    loadLiveUrl();
                } else {
                    setLoading(false);
                    mIsLoadingInProgress = false;
                }
            }
        });
    }

    private void loadLiveUrl() {
        Request liveUrlRequest = new Request.RequestBuilder().
                setUrl(Constants.getLiveStreamServer() + "/stream/live/url/live").build();
        ServerConnection.getInstance(getContext()).retriveItem(liveUrlRequest,
                LiveStreamUrlResponse.class,
                new ServerConnection.ItemResponse<LiveStreamUrlResponse>() {

            @Override
            public void onResponse(LiveStreamUrlResponse item) {
                // Loading ends here whatever the outcome, because this is the last step of the
                // chain.
                setLoading(false);
                mIsLoadingInProgress = false;
                if (item != null && "success".equals(item.status)) {
                    mLiveStreamUrl = item.data.url;
                    mIsLive = "true".equals(item.data.liveStatus);
                    updateLiveTimeUi();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Timber.d("onActivityCreated()..");
        super.onActivityCreated(savedInstanceState);
        // A load started before the view was rebuilt still answers into this instance and its
        // fields, so only the spinner needs restoring.
        if (mIsLoadingInProgress) {
            setLoading(true);
        } else {
            if (mLiveTime != null) {
                updateLiveTimeUi();
            } else {
                // Reached only when no timing has been loaded yet, which is also the only path
                // that registers the push receiver.
                loadLiveDetails();
                registerLivePushReceiver();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onActivityCreated; a retained instance gets onDestroy
        // only when it is finally removed, not on each rotation.
        unregisterLivePushReceiver();
    }

    private void updateLiveTimeUi() {
        if (mLiveTime != null) {
            mTextLiveInfo.setText(mLiveTime.displayText);
            // The play button is hidden in every case, and playback of the live stream starts from
            // the banner instead.
            mButtonPlayLive.setVisibility(View.GONE);
            if (mIsLive) {
                mImageLiveBanner.setImageResource(R.drawable.valnorex_live_now);
            } else {
                mImageLiveBanner.setImageResource(R.drawable.valnorex_off_air);
            }
        } else {
            mTextLiveInfo.setText(R.string.not_available);
            mButtonPlayLive.setVisibility(View.GONE);
            mImageLiveBanner.setImageResource(R.drawable.valnorex_off_air);

        }
    }

    private void setLoading(boolean active) {
        int visibility = active ? View.VISIBLE : View.GONE;
        mProgressLoading.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_launch_live) {
            Editable editable = mLiveIdEdit.getText();
            // getText can return null, and that case is folded into the empty check below.
            String videoId = editable == null ? null : editable.toString();

            if (TextUtils.isEmpty(videoId)) {
                Toast.makeText(getContext(), R.string.error_invalid_id, Toast.LENGTH_SHORT).show();
            } else {
                launchPlayer(videoId);
            }
        } else if (v.getId() == R.id.img_live_banner) {
            // Needs both a URL and on-air status, so tapping the banner before loadLiveUrl
            // succeeds does nothing.
            if (!TextUtils.isEmpty(mLiveStreamUrl) && mIsLive) {
                launchPlayer(mLiveStreamUrl);
            }
        }
    }

    private void launchPlayer(String videoId) {
        NativePlayerActivity.startPlayer(getActivity(), videoId, "Live Stream");
    }

    /**
     * Returns the streaming state relative to the scheduled live time.
     * The stream counts as live up to 1 hour after the live time.
     * @param liveTime -- scheduled live time
     * @return one of the STREAMING_STATE_* values
     */
    private int streamingStatus(@Nullable String liveTime) {

        if (liveTime == null) {
            return STREAMING_STATE_OFFLINE;
        }

        // Stays 0 if parsing fails, which puts the time difference far below minus one hour and
        // yields STREAMING_STATE_OFFLINE.
        long liveTimeMillis = 0L;
        // Z expects a numeric zone offset such as +0100 after the minutes, and text without one
        // fails to parse.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");

        try {
            Date date = formatter.parse(liveTime);
            liveTimeMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Timber.d("isStreamingLive liveTimeMillis: " + liveTimeMillis);

        // Positive while the live time is still ahead. For example, 45 minutes ahead gives
        // 2,700,000 ms, above the 1,800,000 ms mark, so the result is STREAMING_STATE_SHORTLY; 20
        // minutes past gives -1,200,000, and adding 3,600,000 leaves 2,400,000 > 0, so the result
        // is STREAMING_STATE_LIVE.
        long timeDiffMillis =
                liveTimeMillis - Calendar.getInstance().getTime().getTime();

        if (timeDiffMillis > 1000 * 60 * 60) { // more than 1 hour
            return STREAMING_STATE_OFFLINE;
        } else if (timeDiffMillis > 1000 * 60 * 30) { // more than 30 minutes and less than 1 hour
            return STREAMING_STATE_SHORTLY;
        } else if (timeDiffMillis > 0) { // less than 30 minutes before live
            return STREAMING_STATE_SOON;
        } else if (timeDiffMillis + 1000 * 60 * 60 > 0) { // 1 hour after live
            return STREAMING_STATE_LIVE;
        }

        return STREAMING_STATE_OFFLINE;
    }


    private void registerLivePushReceiver() {
        LocalBroadcastManager localBroadcastManager =
                LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter(ACTION_LIVE_PUSH_NOTIF_RECEIVED);
        // An existing receiver is reused, so unregisterLivePushReceiver works on the same instance
        // that was registered.
        if (mLivePushReceiver == null) {
            mLivePushReceiver = new LivePushReceiver();
        }
        localBroadcastManager.registerReceiver(mLivePushReceiver, intentFilter);
    }

    private void unregisterLivePushReceiver() {
        if (mLivePushReceiver != null) {
            LocalBroadcastManager localBroadcastManager =
                    LocalBroadcastManager.getInstance(getActivity());
            localBroadcastManager.unregisterReceiver(mLivePushReceiver);
        }
    }

    /**
     * Receives push notification on live refresh
     */
    public class LivePushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any other action and skips the reload while one is running, so repeated
            // pushes do not stack requests.
            if (HomeFragment.ACTION_LIVE_PUSH_NOTIF_RECEIVED.equals(intent.getAction())) {
                if (!mIsLoadingInProgress) {
                    loadLiveDetails();
                }
            }
        }
    }
}
