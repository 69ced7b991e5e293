/*
 * Serializable model of a station with stream and logo URLs, a state code, a list position and a
 * favourite flag. Identity rests on stationId alone: equals and hashCode both use only that field,
 * so two instances with different names or URLs but the same id are equal and share a hash bucket.
 * toString returns the name, so the object can be shown directly as text.
 */
package com.welsavo.online.mobile.android.model;

import java.io.Serializable;

public class Station implements Serializable {
    private int stationId;

    private String name;
    private int rowId;
    private String logoUrl;
    private String streamUrl;
    private int state;
    private int position;
    private boolean favorite;

    /**
     * Leaves every field at its default (null, 0 or false), so callers fill it through the
     * setters.
     */
    public Station() { }

    /**
     * rowId and favorite are not taken here and stay 0 and false until set.
     */
    public Station(int stationId, String name, String logoUrl, String streamUrl, int state, int position) {
        this.stationId = stationId;
        this.name = name;
        this.logoUrl = logoUrl;
        this.streamUrl = streamUrl;
        this.state = state;
        this.position = position;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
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

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStationId() {
        return stationId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getState() {
        return state;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // plain Station, which keeps equals symmetric.
        if (getClass() != object.getClass()) {
            return false;
        }

        Station otherStation = (Station) object;

        return this.stationId == otherStation.stationId;
    }

    @Override
    public int hashCode() {
        // Depends only on stationId, so it stays consistent with equals; for example id 5 gives
        // 36.
        return 31 + this.stationId;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return name;
    }
}
