package com.valnorex.live.livestream;

import com.valnorex.live.ValnorexBaseResponse;

/**
 * Response carrying the timing of the next live stream
 */
public class ValnorexLiveTimingResponse extends ValnorexBaseResponse {

    /**
     * Timing payload. Gson leaves it null when the response has no data.
     */
    public LiveStreamTimingData data;
}
