package com.valnorex.live.recordings;

import com.valnorex.live.ValnorexBaseResponse;

import java.util.List;

/*
 * Response wrapper for Video list api calls
 */
public class ValnorexVideoListResponse extends ValnorexBaseResponse {

    /**
     * Left null when the reply carries no list; callers check it before use.
     */
    public List<VideoData> data;
}
