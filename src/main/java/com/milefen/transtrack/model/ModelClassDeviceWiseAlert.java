/*
 * Joins one device's int did, name and devicealert string with its list of ModelAlerttype entries.
 */
package com.milefen.transtrack.model;

import java.util.List;

public class ModelClassDeviceWiseAlert {

    private int did;
    private String dname;
    private String devicealert;
    /**
     * Stored by reference as given, so edits to the caller's list show here; it may be any List
     * implementation, and is null until set.
     */
    private List<ModelAlerttype> arrayList;

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getDevicealert() {
        return devicealert;
    }

    public void setDevicealert(String devicealert) {
        this.devicealert = devicealert;
    }

    public List<ModelAlerttype> getArrayList() {
        return arrayList;
    }

    public void setArrayList(List<ModelAlerttype> arrayList) {
        this.arrayList = arrayList;
    }
}
