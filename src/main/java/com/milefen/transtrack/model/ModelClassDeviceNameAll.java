/*
 * Holds one entry of a device name list: a selection tick, the name, an int did and a devicealert
 * string.
 */
package com.milefen.transtrack.model;

public class ModelClassDeviceNameAll {

    private boolean tick;
    private String dname;
    /**
     * did is an int here while ModelClassDeviceList keeps did as a String, so moving values
     * between them needs conversion.
     */
    private int did;
    private String devicealert;

    public void setTick(boolean tick) {
        this.tick = tick;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getDevicealert() {
        return devicealert;
    }

    public void setDevicealert(String devicealert) {
        this.devicealert = devicealert;
    }
}
