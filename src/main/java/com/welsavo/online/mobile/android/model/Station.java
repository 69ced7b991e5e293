package com.welsavo.online.mobile.android.model;

import java.io.Serializable;

/**
 * Equality and hash use only stationId, so two stations with different names but the same id count
 * as one in sets and maps.
 */
public class Station implements Serializable {
    private int stationId;

    private String name;
    private int order;
    private String streamUrl;
    private String imageUrl;
    private int bitrate;
    private int listeners;
    private boolean favorite;

    public Station() { }

    public Station(int stationId, String name, String streamUrl, String imageUrl, int bitrate, int listeners) {
        this.stationId = stationId;
        this.name = name;
        this.streamUrl = streamUrl;
        this.imageUrl = imageUrl;
        this.bitrate = bitrate;
        this.listeners = listeners;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public final String getName() {
        return name;
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the same field as getImageUrl, so the logo and the image are one value.
     */
    public String getLogoUrl() {
        return imageUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getStationId() {
        return stationId;
    }

    public void setListeners(int listeners) {
        this.listeners = listeners;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public int getBitrate() {
        return bitrate;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public int getListeners() {
        return listeners;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }

        Station otherStation = (Station) object;

        return this.stationId == otherStation.stationId;
    }

    @Override
    public int hashCode() {
        // Depends only on stationId, matching equals; for example id 5 hashes to 36.
        return 31 + this.stationId;
    }

    @Override
    public String toString() {
        // Returns the bare name, which can be null for a station built with the empty constructor.
        return name;
    }
}
