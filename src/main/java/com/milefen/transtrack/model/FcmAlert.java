/*
 * Carries one alert's fields between the code that fills it and the code that reads it: an int id
 * and eleven String fields. Each is stored exactly as set, with no parsing, trimming or checks.
 * Fields never set stay null, and id stays 0.
 */
package com.milefen.transtrack.model;

public class FcmAlert {

    private int id;
    private String message;
    private String title;
    /**
     * dateTime is kept as text in whatever form the setter receives, so ordering or comparing
     * alerts by time needs parsing first; this class defines no format.
     */
    private String dateTime;
    private String sender;
    /**
     * latlong holds the position as one string; nothing here splits it into separate coordinates
     * or checks its shape.
     */
    private String latlong;
    private String icon;
    private String speed;
    private String dname;
    private String hilight;
    private String address;
    private String did;

    /**
     * id is the only numeric field, so it reads 0 rather than null before setId is called.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getLatlong() {
        return latlong;
    }

    public void setLatlong(String latlong) {
        this.latlong = latlong;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getHilight() {
        return hilight;
    }

    public void setHilight(String hilight) {
        this.hilight = hilight;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
