/*
 * Holds one device's summary report: its id and name, stoppage, drive and idealtime durations,
 * average and maximum speed, and total distance, all as strings stored exactly as set.
 */
package com.milefen.transtrack.model;

public class ModelClassReport {

    /**
     * The durations are kept as text in whatever format the setter receives; summing or comparing
     * them needs parsing first.
     */
    private String stoppageTime;
    private String driveTime;
    private String idealtime;
    private String devicename;
    /**
     * avgSpeed, maxSpeed and totalDistance are strings too, so a distance must be converted before
     * any arithmetic, and each reads null until set.
     */
    private String avgSpeed;
    private String maxSpeed;
    private String deviceid;
    private String totalDistance;

    public String getStoppageTime() {
        return stoppageTime;
    }

    public void setStoppageTime(String stoppageTime) {
        this.stoppageTime = stoppageTime;
    }

    public String getDriveTime() {
        return driveTime;
    }

    public void setDriveTime(String driveTime) {
        this.driveTime = driveTime;
    }

    public String getIdealtime() {
        return idealtime;
    }

    public void setIdealtime(String idealtime) {
        this.idealtime = idealtime;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }
}
