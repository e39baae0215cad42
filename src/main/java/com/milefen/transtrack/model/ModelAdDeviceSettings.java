/*
 * Groups one device's did and dname with its list of ModelAlertAdSetting entries, a type declared
 * in the fragment package.
 */
package com.milefen.transtrack.model;

import com.milefen.transtrack.fragment.ModelAlertAdSetting;

import java.util.ArrayList;

public class ModelAdDeviceSettings {

    private String did;
    private String dname;
    /**
     * The setter keeps the caller's list reference rather than a copy, so later changes to that
     * list show through the getter, and null stays null.
     */
    private ArrayList<ModelAlertAdSetting> modelAlertAdSettingArrayList;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public ArrayList<ModelAlertAdSetting> getModelAlertAdSettingArrayList() {
        return modelAlertAdSettingArrayList;
    }

    public void setModelAlertAdSettingArrayList(ArrayList<ModelAlertAdSetting> modelAlertAdSettingArrayList) {
        this.modelAlertAdSettingArrayList = modelAlertAdSettingArrayList;
    }
}
