package com.valnorex.live.recordings;

import com.valnorex.live.ValnorexBaseResponse;

import java.util.List;

/*
 * Response wrapper for Workout types api calls
 */

public class ValnorexVideoTypesResponse extends ValnorexBaseResponse {

    /**
     * Stored as-is by RecordingsFragment and handed to the search dialog, possibly null.
     */
    public List<VideoTypeData> data;
}
