/*
 * Holds a video type's display name and numeric tag_id, travels in a Bundle as a Parcelable, and
 * sorts by name. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, and toString supplies the text a spinner shows.
 */
package com.valnorex.live.recordings;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class VideoTypeData implements Parcelable,Comparable<VideoTypeData> {
    public String name;
    public int tag_id;
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in VideoTypeData(Parcel): name first, then
        // tag_id.
        dest.writeString(name);
        dest.writeInt(tag_id);
    }

    public static final Parcelable.Creator<VideoTypeData> CREATOR = new Parcelable.Creator<VideoTypeData>() {
        @Override
        public VideoTypeData createFromParcel(Parcel in) {
            return new VideoTypeData(in);
        }

        @Override
        public VideoTypeData[] newArray(int size) {
            return new VideoTypeData[size];
        }
    };

    @Override
    public int compareTo(@NonNull VideoTypeData o) {
        // A null argument sorts this object after it; otherwise the ordering is plain
        // case-sensitive String order of the names.
        if (null == o) {
            return 1;
        }
        return this.name.compareTo(o.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Instantiates a new video type data.
     */
    public VideoTypeData() {}

    /**
     * Restores an instance from a parcel.
     */
    protected VideoTypeData(Parcel in) {
        name = in.readString();
        tag_id = in.readInt();
    }
}
