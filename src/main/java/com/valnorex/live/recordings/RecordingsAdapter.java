/*
 * Feeds a grid of recording thumbnails, keeping the full list and a filtered copy selected by
 * workout type tag. updateVideoData replaces the full list, and updateVideoTypeFilter refilters
 * the current one. Both rebuild mFilteredList and refresh the whole grid. Item size is fixed once
 * in the constructor from the screen width. Tapping a thumbnail opens RecordingDetailsActivity
 * with that video's id.
 */
package com.valnorex.live.recordings;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorex.live.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class RecordingsAdapter extends RecyclerView.Adapter<RecordingsAdapter.RecordingsItemViewHolder>{

    private Context mContext;

    private List<VideoData> mVideoList;
    /**
     * Positions in the grid index this list, which is always rebuilt from mVideoList.
     */
    private List<VideoData> mFilteredList;
    private int mItemWidth;
    private int mItemHeight;
    private int mNumColumns;

    public RecordingsAdapter(Context context){
        mVideoList = new ArrayList<>();
        mFilteredList = new ArrayList<>();
        mContext = context;
        mNumColumns = context.getResources().getInteger(R.integer.num_cols_rec_grid);

        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Three items share the screen width minus 20 px, with height 1.38 times the width. For
        // example, a 1080 px screen gives (1080 - 20) / 3 = 353 by integer division, and (int)(353
        // * 1.38) = 487.
        mItemWidth = (screenWidth - 20)/3;
        mItemHeight =(int) (mItemWidth * 1.38);
    }

    private void filterVideosByType(int tagType){
        mFilteredList.clear();
        if(mVideoList == null){
            return;
        }

        // -1 means no filter. Any other value keeps only the videos whose tag list contains that
        // type id.
        if (tagType == -1) {
            // show all, no filter
            mFilteredList.addAll(mVideoList);
        }else{
            for(VideoData v : mVideoList){
                if(v.getTags().contains(tagType)){
                    mFilteredList.add(v);
                }
            }
        }
    }

    public void updateVideoTypeFilter(int filterType){
        Timber.d("updateVideoTypeFilter(), filter %s, videolist %s, filterList %s ", filterType, mVideoList.size(), mFilteredList.size());
        filterVideosByType(filterType);
        notifyDataSetChanged();
    }

    public void updateVideoData(List<VideoData> newData, int selectedType){
        // The given list itself is stored, not a copy; RecordingsFragment passes its own
        // mVideoList.
        mVideoList = newData;
        filterVideosByType(selectedType);
        notifyDataSetChanged();
    }


    @Override
    public RecordingsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recordings_video_item, parent,false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Inflating against the parent without attaching gives non-null layout params, which are
        // then overridden with the computed size.
        params.width = mItemWidth;
        params.height = mItemHeight;
        view.setLayoutParams(params);
        RecordingsItemViewHolder viewHolder = new RecordingsItemViewHolder(view, mContext);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecordingsItemViewHolder holder, int position) {
        VideoData v = mFilteredList.get(position);
        holder.mTextDuration.setText(v.getLength());
        holder.mTextTitle.setText(v.getTitle());
        // The bound VideoData rides on the view's tag, so the single click listener set per holder
        // always opens the item currently shown.
        holder.mImgThumbnail.setTag(v);
        Picasso.with(mContext).load(v.getImageUrl()).into(holder.mImgThumbnail);
    }

    @Override
    public int getItemCount() {
        Timber.d("getItemCount filtered: " + mFilteredList.size());
        Timber.d("getItemCount videoData: " + mVideoList.size());
        return mFilteredList.size();
    }

    static class RecordingsItemViewHolder extends RecyclerView.ViewHolder{

        private Context mContext;
        ImageView mImgThumbnail;
        TextView mTextTitle;
        TextView mTextDuration;

        public RecordingsItemViewHolder(View itemView, Context context) {
            super(itemView);
            mContext = context;
            mImgThumbnail = itemView.findViewById(R.id.img_rec_item);
            mTextTitle = itemView.findViewById(R.id.tv_rec_title);
            mTextDuration = itemView.findViewById(R.id.tv_rec_duration);
            mImgThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoData videoData = (VideoData) v.getTag();
                    if(videoData != null){
                        // mContext is the adapter's context; RecordingsFragment creates the
                        // adapter with its activity, which starts the details screen.
                        Intent intent = new Intent(mContext, RecordingDetailsActivity.class);
                        intent.putExtra("EXTRA_VIDEO_ID", videoData.getId());
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

}
