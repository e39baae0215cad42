/*
 * Holds one alert setting's id, type and status as three strings; the status is text rather than a
 * boolean, so any on/off test is a string comparison made by the reader.
 */
package com.milefen.transtrack.model;

public class ModelAlertSetting {

    private String alertId;
    private String alerttype;
    private String alertstatus;

    public String getAlertId() {
        return alertId;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public String getAlerttype() {
        return alerttype;
    }

    public void setAlerttype(String alerttype) {
        this.alerttype = alerttype;
    }

    public String getAlertstatus() {
        return alertstatus;
    }

    public void setAlertstatus(String alertstatus) {
        this.alertstatus = alertstatus;
    }
}
