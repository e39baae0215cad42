/*
 * Describes one alert type with three strings, its type, ison flag and alertid, and serves as the
 * element type of the list in ModelClassDeviceWiseAlert; checking ison means comparing text.
 */
package com.milefen.transtrack.model;

public class ModelAlerttype {

    private String alerttype;
    private String ison;
    private String alertid;

    public String getAlerttype() {
        return alerttype;
    }

    public void setAlerttype(String alerttype) {
        this.alerttype = alerttype;
    }

    public String getIson() {
        return ison;
    }

    public void setIson(String ison) {
        this.ison = ison;
    }

    public String getAlertid() {
        return alertid;
    }

    public void setAlertid(String alertid) {
        this.alertid = alertid;
    }
}
