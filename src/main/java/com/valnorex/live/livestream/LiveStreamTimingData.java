package com.valnorex.live.livestream;

/**
 * To store time at which live happens
 * It is kept as string
 */

public class LiveStreamTimingData {

    public String datetime;

    /**
     * Shown as is in the home screen's live info text.
     */
    public String displayText;
}
