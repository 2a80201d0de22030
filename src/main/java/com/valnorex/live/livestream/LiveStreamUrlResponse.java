package com.valnorex.live.livestream;

import com.valnorex.live.ValnorexBaseResponse;

/**
 * Model class to get livestream url
 */

public class LiveStreamUrlResponse extends ValnorexBaseResponse {
    /**
     * Read only after status equals success; the url is then used directly.
     */
    public LiveStreamUrlData data;
}
