/*
 * Serializable record of one programme, holding its station, title, start and end times and a file
 * path behind plain getters and setters.
 */
package com.welsavo.online.mobile.android.model;

import java.io.Serializable;
import java.util.Date;

public class Programme implements Serializable {
    /**
     * Has a setter but no getter, so no shown code reads this value back.
     */
    private int programId;

    private Station station;
    private String title;
    private Date startTime;
    private Date endTime;
    private String filePath;

    public Station getStation() {
        return station;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getFilePath() {
        return filePath;
    }
}
