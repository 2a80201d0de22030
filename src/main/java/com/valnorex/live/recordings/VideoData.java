package com.valnorex.live.recordings;

import java.util.List;

/**
 * One recorded workout as the server sends it. Field names are the JSON keys.
 */
public class VideoData {

    private String id;
    private String title;
    private String length;
    private String date;
    private String description;
    private String equipment;
    private String image_url;
    private String hls_url;
    private List<Integer> tags;
    private boolean favorite;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLength() {
        return length;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getEquipment() {
        return equipment;
    }

    public String getImageUrl() {
        return image_url;
    }

    public String getHls_url() {
        return hls_url;
    }

    /**
     * The tag_id values of the workout types this workout belongs to.
     */
    public List<Integer> getTags() {
        return tags;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
