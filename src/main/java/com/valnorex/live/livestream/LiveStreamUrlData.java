package com.valnorex.live.livestream;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for live stream url data
 */

public class LiveStreamUrlData {

    public String url;
    /**
     * Maps the JSON key on-air-status. Only the exact string "true" means live.
     */
    @SerializedName("on-air-status")
    public String liveStatus;
}
