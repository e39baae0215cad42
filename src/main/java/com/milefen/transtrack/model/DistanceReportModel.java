/*
 * Holds one device's name and distance figure as two strings; the distance stays text, so any
 * arithmetic needs parsing first.
 */
package com.milefen.transtrack.model;

public class DistanceReportModel {

    private String devicename;
    private String devicekm;

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getDevicekm() {
        return devicekm;
    }

    public void setDevicekm(String devicekm) {
        this.devicekm = devicekm;
    }
}
