/*
 * Holds one SMS command entry: its commandname, the smscommand text, the device's name and did,
 * and a simno, all strings. Apputils keeps a shared list of these in smsmsglist.
 */
package com.milefen.transtrack.model;

public class ModelClassSMSMsgList {

    private String commandname;
    private String devicename;
    private String smscommand;
    /**
     * simno is kept as text, so leading zeros or a plus sign stay exactly as given.
     */
    private String simno;
    private String did;

    public String getCommandname() {
        return commandname;
    }

    public void setCommandname(String commandname) {
        this.commandname = commandname;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getSmscommand() {
        return smscommand;
    }

    public void setSmscommand(String smscommand) {
        this.smscommand = smscommand;
    }

    public String getSimno() {
        return simno;
    }

    public void setSimno(String simno) {
        this.simno = simno;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
