/*
 * Holds the state of one tracked device: name, did, location text, speed, date, type and several
 * status values, all kept as strings, plus one boolean gps. Every value is stored as set with no
 * conversion, so numbers such as speed and battery stay text and need parsing before arithmetic.
 */
package com.milefen.transtrack.model;

public class ModelClassDeviceList {

    private String location;
    private String speed;
    private String ddate;
    private String dname;
    /**
     * ac, ignition and power are strings rather than booleans, so their states are compared as
     * text by whoever reads them.
     */
    private String ac;
    private String ignition;
    private String power;
    private String did;
    /**
     * latlang keeps both coordinates in one string; this class neither splits nor checks it.
     */
    private String latlang;
    private String type;
    private String lastmove;
    private String battery;
    private String holdtime;
    /**
     * gps is the only primitive field, so it reads false until setGps is called, while every
     * String field reads null.
     */
    private boolean gps;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getDdate() {
        return ddate;
    }

    public void setDdate(String ddate) {
        this.ddate = ddate;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getAc() {
        return ac;
    }

    public void setAc(String ac) {
        this.ac = ac;
    }

    public String getIgnition() {
        return ignition;
    }

    public void setIgnition(String ignition) {
        this.ignition = ignition;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getLatlang() {
        return latlang;
    }

    public void setLatlang(String latlang) {
        this.latlang = latlang;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLastmove(String lastmove) {
        this.lastmove = lastmove;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getHoldtime() {
        return holdtime;
    }

    public void setHoldtime(String holdtime) {
        this.holdtime = holdtime;
    }

    public boolean isGps() {
        return gps;
    }

    public void setGps(boolean gps) {
        this.gps = gps;
    }
}
