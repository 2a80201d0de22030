/*
 * Shows a grid of recorded workouts or, when mLoadFavorites is set through the setter or the
 * EXTRA_LOAD_FAVORITES argument, the user's favorites. Search state (sort order, search text and
 * type filter) lives in fields. A change of text or sort triggers a new server request, while a
 * change of type filter only refilters in the adapter. The instance is retained, so a downloaded
 * mVideoList survives recreation and is reused instead of downloaded again. In favorites mode the
 * list reloads on resume when the details screen has flagged a change through Constants.
 */
package com.valnorex.live.recordings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnorex.live.AuthenticationManager;
import com.valnorex.live.Constants;
import com.valnorex.live.R;
import com.valnorex.live.connectin.ServerConnection;
import com.valnorex.live.connectin.requests.Request;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class RecordingsFragment extends Fragment implements SearchDialogFragment.SearchCallback, View.OnClickListener {

    public static final String EXTRA_LOAD_FAVORITES = "EXTRA_LOAD_FAVORITES";

    private RecyclerView mRecyclerView;
    private RecordingsAdapter mRecordingsAdapter;
    private TextView mTitleView;
    private View mProgressLoading;
    private View mButtonClearSearch;
    /**
     * Null until the first successful download, which onActivityCreated uses to decide whether a
     * server request is needed.
     */
    private List<VideoData> mVideoList;
    /**
     * Workout types for the search dialog; still null until the types request succeeds.
     */
    private List<VideoTypeData> mVideoTypeList;
    private boolean mLoadFavorites;

    private SearchDialogFragment.SORTBY mCurrentSortingOrder = SearchDialogFragment.SORTBY.SORT_DATE;
    private String mCurrentSearchString = "";
    /**
     * -1 means no type filter, the same sentinel the adapter uses.
     */
    private int mCurrentVideoTypeFilter = -1;


    public RecordingsFragment() {
        setRetainInstance(true);
    }

    public void setLoadFavorites(boolean loadFavs){
        mLoadFavorites = loadFavs;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate().. " + savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Timber.d("onAttach()..");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Timber.d("onCreateView()..");
        View view = inflater.inflate(R.layout.recordings_frag_layout, container,false);
        mRecyclerView = view.findViewById(R.id.recycler_recordings);
        mTitleView = view.findViewById(R.id.tv_title);
        mProgressLoading = view.findViewById(R.id.progress_loading);
        mButtonClearSearch = view.findViewById(R.id.button_clear_search);
        mButtonClearSearch.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Timber.d("onActivityCreated()..");
        super.onActivityCreated(savedInstanceState);

        // A retained fragment still gets a new view on recreation, so the adapter and the fixed
        // three-column grid are rebuilt here each time.
        mRecordingsAdapter = new RecordingsAdapter(getActivity());
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.setAdapter(mRecordingsAdapter);
        if(getArguments() != null){
            mLoadFavorites = getArguments().getBoolean(EXTRA_LOAD_FAVORITES);
        }
        if(mVideoList == null){ // this means we are not retaining the data from a previous instance so we need to do a server request
            downloadRecordings();
            downloadWorkoutTypes();

        }else{
            mRecordingsAdapter.updateVideoData(mVideoList, mCurrentVideoTypeFilter);
            // The clear button is hidden only when all three defaults hold: SORT_DATE, empty text
            // and filter -1. Any deviation shows it.
            if(mCurrentSortingOrder == SearchDialogFragment.SORTBY.SORT_DATE && TextUtils.isEmpty(mCurrentSearchString) && mCurrentVideoTypeFilter == -1){
                // hide clear search button as no search or filter is applied (show it by default)
                mButtonClearSearch.setVisibility(View.GONE);
            }else{
                mButtonClearSearch.setVisibility(View.VISIBLE);
            }
        }
        if(mLoadFavorites){
            mTitleView.setText(R.string.title_favorite_workouts);
        }else{
            mTitleView.setText(R.string.title_recorded_workouts);
            // The search menu is offered only in recorded mode; favorites mode has no search.
            this.setHasOptionsMenu(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mLoadFavorites){
            // RecordingDetailsFragment.onPause sets this flag when a favorite state changed.
            if(Constants.shouldReloadFavorites()){
                downloadRecordings();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Timber.d("onDetach()..");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy()..");
    }


    private void downloadRecordings(){
        // get workout data (favorites or recorded based on mLoadFavorites value)
        Request request = (mLoadFavorites) ? buildFavoritesListRequest() : buildRecordingListRequest(mCurrentSortingOrder, mCurrentSearchString);
        // The flag is cleared before the request completes, so a failed reload is not retried on
        // the next resume.
        if(mLoadFavorites){
            Constants.setReloadFavorites(false);
        }
        setLoading(true);
        ServerConnection.getInstance(getActivity()).retriveItem(request, ValnorexVideoListResponse.class, new ServerConnection.ItemResponse<ValnorexVideoListResponse>() {
            @Override
            public void onResponse(ValnorexVideoListResponse response) {
                // The list is replaced only on a non-null response with status "success" and
                // non-null data. It is stored even when detached, so a later onActivityCreated can
                // reuse it.
                if(response != null && "success".equals(response.status) && response.data != null){
                    mVideoList = response.data;
                    Timber.d("downloadRecordings() .. SUCCESS!! size %s", mVideoList.size());
                    if(!isDetached()){
                        setLoading(false);
                        // The current type filter is applied to the new list, which is how a
                        // filter chosen together with a new search takes effect.
                        mRecordingsAdapter.updateVideoData(mVideoList, mCurrentVideoTypeFilter);
                        if(mCurrentSortingOrder == SearchDialogFragment.SORTBY.SORT_DATE && TextUtils.isEmpty(mCurrentSearchString) && mCurrentVideoTypeFilter == -1){
                            // hide clear search button as no search or filter is applied (show it by default)
                            mButtonClearSearch.setVisibility(View.GONE);
                        }else{
                            mButtonClearSearch.setVisibility(View.VISIBLE);
                        }
                    }
                } else{
                    Timber.e("downloadRecordings().. FAILED!!");
                    // On failure the spinner is hidden and the previous list stays in place.
                    setLoading(false);
                }
            }
        });
    }


    private void downloadWorkoutTypes(){
        Timber.d("downloadWorkoutTypes()..");
        // The types are only stored on success; nothing is redrawn, and they are read when the
        // search dialog opens.
        String url = Constants.getFitnessServer() + "/stream/live/workout/types";
        Request workoutsTypesRequest = new Request.RequestBuilder()
                .setUrl(url)
                .build();

        ServerConnection.getInstance(getContext()).retriveItem(workoutsTypesRequest, ValnorexVideoTypesResponse.class, new ServerConnection.ItemResponse<ValnorexVideoTypesResponse>() {
            @Override
            public void onResponse(ValnorexVideoTypesResponse response) {
                if (response != null && "success".equals(response.status)) {
                    mVideoTypeList = response.data;
                }
            }
        });
    }

    private Request buildRecordingListRequest(SearchDialogFragment.SORTBY sortBy, String searchString) {
        Timber.d("buildRecordingListRequest()..");
        // Null inputs fall back to the defaults: empty text and date order.
        if(searchString == null){
            searchString = "";
        }
        if(sortBy == null){
            sortBy = SearchDialogFragment.SORTBY.SORT_DATE;
        }
        AuthenticationManager authenticationManager = AuthenticationManager.getInstance(getContext());
        String url = Constants.getFitnessServer() + "/stream/live/search/recorded/workouts";
        Request request = new Request.RequestBuilder()
                .setUrl(url).setType(Request.TYPE_POST)
                .addBody("search_string", searchString)
                .addBody("sort_by", getSortByString(sortBy))
                .addBody("sort_mode", (sortBy == SearchDialogFragment.SORTBY.SORT_NAME) ? "ASC" : "DESC" ) // always sort name By ASC, others DESC
                .addHeader("Authorization", authenticationManager.getStoredToken())
                .build();
        return request;
    }


    private String getSortByString(SearchDialogFragment.SORTBY sortBy) {
        String string;
        switch (sortBy){
            case SORT_DATE:
                string = "date";
                break;
            case SORT_LENGTH:
                string = "length";
                break;
            case SORT_NAME:
                string = "name";
                break;
            // Any other order is sent as "date".
            default:
                string = "date";
        }
        return string;
    }


    private Request buildFavoritesListRequest() {
        Timber.d("buildFavoritesListRequest()..");
        AuthenticationManager authenticationManager = AuthenticationManager.getInstance(getContext());
        // The favorites request carries neither search text nor sort, so search state does not
        // affect favorites mode.
        String url = Constants.getFitnessServer() + "/stream/live/my/workouts/favorites";
        Request request = new Request.RequestBuilder()
                .setUrl(url)
                .addHeader("Authorization", authenticationManager.getStoredToken())
                .build();
        return request;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.recordings_list_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_item_search){
            showSearchDialog();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    private void showSearchDialog(){
        SearchDialogFragment dialogFragment = new SearchDialogFragment();
        Bundle args = new Bundle();
        // The list may still be null if the types request has not succeeded.
        args.putParcelableArrayList(SearchDialogFragment.EXTRA_TYPES_LIST, (ArrayList)mVideoTypeList);
        dialogFragment.setArguments(args);
        dialogFragment.show(getChildFragmentManager(), "search_dialog");
    }

    @Override
    public void onSearchTriggered(SearchDialogFragment.SORTBY sortOrder, String searchText, int filterId) {
        Timber.d("onSearchTriggered sort %s, searchString %s, videoType %s", sortOrder, searchText, filterId);
        // When text and sort are unchanged, only the filter can differ, and it is applied locally
        // without a request. Otherwise all three values are stored and the list is downloaded, and
        // the callback applies the new filter.
        if(Constants.equals(searchText, mCurrentSearchString) && sortOrder == mCurrentSortingOrder){

            if(mCurrentVideoTypeFilter != filterId){
                // same string but video types filters has changed
                mCurrentVideoTypeFilter = filterId;
                mRecordingsAdapter.updateVideoTypeFilter(mCurrentVideoTypeFilter);
                if(mCurrentSortingOrder == SearchDialogFragment.SORTBY.SORT_DATE && TextUtils.isEmpty(mCurrentSearchString) && mCurrentVideoTypeFilter == -1){
                    // hide clear search button as no search or filter is applied (show it by default)
                    mButtonClearSearch.setVisibility(View.GONE);
                }else{
                    mButtonClearSearch.setVisibility(View.VISIBLE);
                }
            }

        }else{ // current search string or sort order has changed, redownload data
            mCurrentSearchString = searchText;
            mCurrentSortingOrder = sortOrder;
            mCurrentVideoTypeFilter = filterId;
            downloadRecordings();
        }
    }

    @Override
    public SearchDialogFragment.SORTBY getCurrentSortbyOrder() {
        return mCurrentSortingOrder;
    }

    private void setLoading(boolean isLoading) {
        if (isLoading) {
            mProgressLoading.setVisibility(View.VISIBLE);
        } else {
            mProgressLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.button_clear_search){
            // unset the video type filter; reload only if search string or sort order differ from the defaults
            mCurrentVideoTypeFilter = -1;
            if(TextUtils.isEmpty(mCurrentSearchString) && mCurrentSortingOrder == SearchDialogFragment.SORTBY.SORT_DATE){
                mRecordingsAdapter.updateVideoTypeFilter(-1);
                mButtonClearSearch.setVisibility(View.GONE);
            }else{
                mCurrentSearchString = "";
                mCurrentSortingOrder = SearchDialogFragment.SORTBY.SORT_DATE;
                downloadRecordings();
            }

        }
    }
}
