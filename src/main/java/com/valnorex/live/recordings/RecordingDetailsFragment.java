/*
 * Shows the details of one recorded workout, fetched from the server by its id, and lets the user
 * play it or toggle it as a favorite. onActivityCreated reads the id from the arguments and either
 * starts a fetch or, when the retained instance already holds mVideo, redraws it. A successful
 * fetch stores the result in mVideo, and updateUi copies it into the views. The favorite toggle
 * posts an add or remove request and reverts itself on failure. mIsFavorite keeps the state seen
 * at load time, so onPause can flag the favorites list for reload when that state changed.
 */
package com.valnorex.live.recordings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valnorex.live.AuthenticationManager;
import com.valnorex.live.ValnorexBaseActivity;
import com.valnorex.live.ValnorexBaseResponse;
import com.valnorex.live.Constants;
import com.valnorex.live.R;
import com.valnorex.live.connectin.ServerConnection;
import com.valnorex.live.connectin.requests.Request;
import com.valnorex.live.player.NativePlayerActivity;
import com.squareup.picasso.Picasso;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

public class RecordingDetailsFragment extends Fragment {

    private static final Logger logger = LoggerFactory.getLogger(RecordingDetailsFragment.class);


    private TextView mTextTitle;
    private ImageView mImageVideoDetails;
    private TextView mTextAiredTime;
    private TextView mTextLength;
    private TextView mTextEquipment;
    private TextView mTextDescription;
    private ToggleButton mButtonFav;
    private Button mButtonPlay;

    private VideoData mVideo;
    private String mVideoid;
    /**
     * Favorite state as the server reported it when the details loaded; onPause compares it with
     * mVideo's current flag.
     */
    private boolean mIsFavorite;


    public RecordingDetailsFragment() {
        // A retained instance keeps its fields across configuration changes, so mVideo survives
        // and onActivityCreated can redraw without fetching again.
        setRetainInstance(true);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_recording_details, null);
        mTextTitle = view.findViewById(R.id.tv_workout_title);
        mImageVideoDetails = view.findViewById(R.id.img_rec_details);
        mTextAiredTime = view.findViewById(R.id.tv_aired_time);
        mTextLength = view.findViewById(R.id.tv_length);
        mTextEquipment = view.findViewById(R.id.tv_equipment);
        mTextDescription = view.findViewById(R.id.tv_description);
        mButtonFav = view.findViewById(R.id.button_add_favorite);
        mButtonFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavoriteButtonClick();
            }
        });
        mButtonPlay = view.findViewById(R.id.button_playworkout);
        mButtonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play does nothing until the details have loaded; it then hands the HLS url and
                // title to the player.
                if(mVideo != null){
                    NativePlayerActivity.startPlayer(getActivity(), mVideo.getHls_url(), mVideo.getTitle());
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getArguments() != null){
            mVideoid = getArguments().getString("EXTRA_VIDEO_ID");
        }

        Timber.d("onActivityCreated().. Video id: %s", mVideoid);

        // Only a fresh creation that has an id fetches. On recreation the retained mVideo is
        // redrawn, and with neither an id nor data nothing is shown.
        if(savedInstanceState == null && mVideoid != null){
            fetchRecordingDetails();
        }else if(mVideo != null){ // data atready exists
            updateUi();
        }
    }

    private void fetchRecordingDetails() {
        logger.debug("fetchRecordingDetails()");
        // The host activity must be a ValnorexBaseActivity; the spinner turned on here is turned
        // off only in the callback, and only if an activity is still attached.
        ValnorexBaseActivity activity= (ValnorexBaseActivity)getActivity();
        activity.setLoading(true);
        Request request = buildRecordingItemRequest(mVideoid);
        ServerConnection.getInstance(getContext()).retriveItem(request, ValnorexVideoResponse.class, new ServerConnection.ItemResponse<ValnorexVideoResponse>() {
            @Override
            public void onResponse(ValnorexVideoResponse response) {
                ValnorexBaseActivity activity= (ValnorexBaseActivity)getActivity();
                // Once the screen is gone nothing is left to update.
                if(activity == null){
                    return;
                }
                activity.setLoading(false);
                if(isDetached()){
                    return;
                }
                if(response != null && response.data != null){
                    logger.debug("fetchRecordingDetails() " + response.data.getTitle());
                    logger.debug("fetchRecordingDetails() url: {}",response.data.getImageUrl());
                    logger.debug("fetchRecordingDetails() status: {}", response.status);

                    mVideo = response.data;
                    if (mVideo == null) {
                        return;
                    }
                    // The baseline for onPause's change check is set only from a loaded response.
                    mIsFavorite = mVideo.isFavorite();

                    updateUi();
                }else{ // response is null or data is null
                    logger.debug("fetchRecordingDetails().. item data is NULL");
                }
            }
        });
    }

    private Request buildRecordingItemRequest(String videoid) {
        // Build request
        AuthenticationManager authenticationManager = AuthenticationManager.getInstance(getContext());
        // Server base plus path plus the raw id; for example, id "42" ends the url in
        // "/stream/live/recorded/workout/42".
        String url = Constants.getFitnessServer() + "/stream/live/recorded/workout/" + videoid;
        Request request = new Request.RequestBuilder()
                .setUrl(url)
                .addHeader("Authorization", authenticationManager.getStoredToken())
                .build();
        return request;
    }


    private void updateUi(){
        if(mVideo == null){
            return;
        }
        Picasso.with(getActivity()).load(mVideo.getImageUrl()).into(mImageVideoDetails);
        mTextTitle.setText(mVideo.getTitle());
        mTextAiredTime.setText(mVideo.getDate());
        mTextDescription.setText(mVideo.getDescription());
        mTextLength.setText(mVideo.getLength());
        mTextEquipment.setText(mVideo.getEquipment());
        // The button's listener is a click listener, so setting the state from code here sends no
        // favorite request.
        mButtonFav.setChecked(mVideo.isFavorite());
    }

    private void onFavoriteButtonClick() {
        if(mVideo == null){
            return;
        }
        // A ToggleButton flips its checked state before its click listener runs, so isChecked is
        // the state the user just asked for.
        boolean value = mButtonFav.isChecked();
        doAddOrRemoveFavorites(value);
    }

    private void doAddOrRemoveFavorites(final boolean isadd) {
        ValnorexBaseActivity activity = (ValnorexBaseActivity)getActivity();
        activity.setLoading(true);
        // The request uses the id taken from the arguments, not an id read from mVideo.
        Request r = buildFavoriteRequest(mVideoid, isadd);
        ServerConnection.getInstance(getContext()).retriveItem(r, ValnorexBaseResponse.class, new ServerConnection.ItemResponse<ValnorexBaseResponse>() {
            @Override
            public void onResponse(ValnorexBaseResponse response) {
                ValnorexBaseActivity activity = (ValnorexBaseActivity) getActivity();
                // Once the screen is gone nothing is left to update.
                if (activity == null) {
                    return;
                }
                activity.setLoading(false);
                // A null response or a non-"success" status reverts the toggle. Only success
                // records the new value on mVideo.
                if (response == null || !"success".equals(response.status)) {
                    // request failed
                    mButtonFav.setChecked(!isadd);
                } else {
                    // On success only mVideo's flag changes; the button already shows the new
                    // state, since the click flipped it.
                    mVideo.setFavorite(isadd);
                }
            }
        });

    }


    private static Request buildFavoriteRequest(String videoid, boolean isAddRequest) {
        // The flag picks the add or the remove endpoint, and the id is appended to either; both
        // are sent as POST.
        String endPoint = (isAddRequest)? Constants.getFitnessServer() + "/stream/live/add/favorites/" : Constants.getFitnessServer() + "/stream/live/remove/favorites/";
        String url = endPoint + videoid;
        Request.RequestBuilder requestBuilder = new Request.RequestBuilder();
        requestBuilder.addHeader("content-type","multipart/form-data");
        Request request = requestBuilder.setUrl(url).setType(Request.TYPE_POST).build();
        return request;
    }


    @Override
    public void onPause() {
        super.onPause();
        // A missing mVideo counts as not favorite. For example, a workout loaded as favorite
        // (mIsFavorite true) and then removed successfully gives false here. The mismatch sets the
        // flag that RecordingsFragment.onResume checks before reloading favorites.
        boolean currentFavValue = (mVideo != null) && mVideo.isFavorite();
        if(mIsFavorite != currentFavValue){
            // status has changed ... we should reload favorites list in case it is displayed in the list
            Constants.setReloadFavorites(true);
        }
    }
}
