package com.valnorex.live;

/**
 * App-wide settings and flags: the two server addresses and the favorites-reload flag.
 */
public class Constants {

    private static String sLiveStreamServer = "https://live-stream.example";
    private static String sFitnessServer = "https://fitness.example";

    /**
     * Set by the details screen when a favorite changed; the favorites grid reloads on resume.
     */
    private static boolean sReloadFavorites;

    public static String getLiveStreamServer() {
        return sLiveStreamServer;
    }

    public static String getFitnessServer() {
        return sFitnessServer;
    }

    /**
     * Points the app at other servers, given as scheme, host and port without a trailing slash.
     */
    public static void setServers(String liveStreamServer, String fitnessServer) {
        sLiveStreamServer = liveStreamServer;
        sFitnessServer = fitnessServer;
    }

    public static boolean shouldReloadFavorites() {
        return sReloadFavorites;
    }

    public static void setReloadFavorites(boolean reload) {
        sReloadFavorites = reload;
    }

    /**
     * Null-safe comparison: two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
