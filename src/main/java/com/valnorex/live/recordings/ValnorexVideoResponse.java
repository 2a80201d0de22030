package com.valnorex.live.recordings;

import com.valnorex.live.ValnorexBaseResponse;

/*
 * Response wrapper for Video item  api calls
 */
public class ValnorexVideoResponse extends ValnorexBaseResponse {

    /**
     * Package-private; RecordingDetailsFragment reads it directly and treats null as no item.
     */
    VideoData data;

}
