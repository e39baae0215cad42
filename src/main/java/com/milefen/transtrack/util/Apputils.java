/*
 * Keeps app-wide state in static fields that any screen reads or writes directly. A caller runs
 * loadUser to read the stored user type into selectuser, then AllUrl to build every server URL
 * template from it. The templates stay null until AllUrl runs and must be rebuilt whenever
 * selectuser changes. showDialog and dismissDialog manage one progress dialog held in a single
 * static field.
 */
package com.milefen.transtrack.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.milefen.transtrack.api.ReverseGeocode;
import com.milefen.transtrack.model.ModelClassDeviceNameAll;
import com.milefen.transtrack.model.ModelClassSMSMsgList;

import java.util.ArrayList;

/**
 * State shared by the screens: the server's URL templates for the signed-in user type, the screen
 * the user is on, the lists the screens hand each other, and one shared progress dialog.
 */
public class Apputils {

    /**
     * Every template begins with this base, then selectuser and a slash, so the user type picks
     * the server path.
     */
    private static final String BASE_URL = "http://tracking.example/";

    /** "getandrojsonforttsforfcm" for a User, "getandrojsonforsubusertts" for a Sub User. */
    public static String selectuser = "";

    /** Where the user is, for the back key. */
    public static int pagepos = 0;
    /** The status list that opened live tracking, for the back key. */
    public static int pageposfromback = 0;

    /**
     * These lists are created once when the class loads and nothing here clears them, so entries
     * persist across screens until a caller clears them.
     */
    public static ArrayList<String> selectedReports = new ArrayList<String>();
    public static ArrayList<ModelClassDeviceNameAll> alldevicelist = new ArrayList<ModelClassDeviceNameAll>();
    public static ArrayList<ModelClassSMSMsgList> smsmsglist = new ArrayList<ModelClassSMSMsgList>();
    public static ArrayList<String> selectedDevList = new ArrayList<String>();

    /**
     * Each is null until AllUrl runs.
     */
    public static String NewLogin_Url, OTP_Url, Login_Url_Subuser, FCM_Url;
    public static String vehiclelist_status, device_list, moving_car_list, ideal_car_list, stop_car_list, dead_car_list;
    public static String single_did_list, getAddressUrl, totalkm_list, stopage_time_did, smsmsg_list;
    public static String report_name, getdevice_name_all, travel_details, distance_status, setMilage_url;
    public static String all_Alert_Url, change_manager_alert_setting, change_alertList_setting;
    public static String all_DeviceAlert_Url, change_device_alert_setting, devicewise_onoff_url;
    public static String managerAdvanceSetting_Url, ad_managerlevelsettung_url, ad_managerlevelReset_url;
    public static String ad_devicelevelsetting_url, ad_devicelevelReset_url, changepassword;
    public static String history_details, stopage_details, speedmonitor_details, poihistory_details, inputhistory_details;

    /**
     * The one dialog showDialog creates and dismissDialog removes; it keeps a reference to the
     * context it was built with until dismissed.
     */
    private static Dialog progressDialog;

    /** Reloads the user type chosen at the last sign-in. */
    public static void loadUser(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the SelectUSer key from the default shared preferences; with nothing stored,
        // selectuser takes the default given here, so the user type must be saved under that exact
        // key.
        selectuser = prefs.getString("SelectUSer", "");
    }

    /** Builds every URL template for the current user type. */
    public static void AllUrl() {
        // Placeholders in angle brackets are left unfilled, and their tokens differ between
        // templates: single_did_list uses <dd> while getAddressUrl uses <did>, and distance_status
        // uses <stDate> and <endDate>, so whatever fills them must match each template's exact
        // token.
        String base = BASE_URL + selectuser + "/";
        NewLogin_Url = base + "login.do?username=<usrnm>&password=<pwd>&mobile=<number>&imei=<imei>";
        OTP_Url = base + "otp.do?username=<usrnm>&password=<pwd>&mobile=<number>&otp=<otp>";
        Login_Url_Subuser = base + "login.do?username=<usrnm>&password=<pwd>";
        FCM_Url = base + "fcmRegister.do?username=<username>&password=<password>&key=<key>&imei=<imei>";
        vehiclelist_status = base + "vehicleStatus.do?mid=<mid>";
        device_list = base + "deviceList.do?mid=<mid>&status=all";
        moving_car_list = base + "deviceList.do?mid=<mid>&status=running";
        ideal_car_list = base + "deviceList.do?mid=<mid>&status=idle";
        stop_car_list = base + "deviceList.do?mid=<mid>&status=stop";
        dead_car_list = base + "deviceList.do?mid=<mid>&status=dead";
        single_did_list = base + "singleDevice.do?did=<dd>";
        getAddressUrl = base + "address.do?did=<did>";
        totalkm_list = base + "totalKm.do?did=<dd>&sdt=<sdt>&edt=<edt>";
        stopage_time_did = base + "stoppageTime.do?did=<dd>&sdt=<sdt>&edt=<edt>";
        smsmsg_list = base + "smsCommands.do?mid=<mid>";
        report_name = base + "reports.do?mid=<mid>";
        getdevice_name_all = base + "deviceNames.do?mid=<mid>";
        travel_details = base + "travelDetails.do?did=<dd>&sdt=<sdt>&edt=<edt>";
        distance_status = base + "distance.do?mid=<mid>&sdt=<stDate>&edt=<endDate>";
        setMilage_url = base + "setMileage.do?did=<did>&mileage=<milage>";
        all_Alert_Url = base + "alerts.do?mid=<mid>";
        change_manager_alert_setting = base + "managerAlert.do?mid=<mid>&status=<on,off>";
        change_alertList_setting = base + "alertOnOff.do?mid=<mid>&alertId=<alertId>&status=<on,off>";
        all_DeviceAlert_Url = base + "deviceAlerts.do?mid=<mid>";
        change_device_alert_setting = base + "deviceAlert.do?did=<did>&status=<on,off>";
        devicewise_onoff_url = base + "deviceAlertOnOff.do?did=<did>&alertId=<alertId>&status=<on,off>";
        managerAdvanceSetting_Url = base + "advanced.do?mid=<mid>";
        ad_managerlevelsettung_url = base + "advancedSet.do?mid=<mid>&settingalertId=<settingalertId>&value=<alertvalue>";
        ad_managerlevelReset_url = base + "advancedReset.do?mid=<mid>";
        ad_devicelevelsetting_url = base + "advancedDeviceSet.do?did=<did>&settingalertId=<settingalertId>&value=<alertvalue>";
        ad_devicelevelReset_url = base + "advancedDeviceReset.do?did=<did>";
        changepassword = base + "changePassword.do?mid=<mid>&newPwd=<newPwd>&oldPwd=<oldPwd>";
        history_details = base + "history.do?did=<dd>&sdt=<sdt>&edt=<edt>";
        stopage_details = base + "stoppages.do?did=<dd>&sdt=<sdt>&edt=<edt>";
        speedmonitor_details = base + "overspeed.do?did=<dd>&sdt=<sdt>&edt=<edt>";
        poihistory_details = base + "poiHistory.do?did=<dd>&sdt=<sdt>&edt=<edt>";
        inputhistory_details = base + "inputHistory.do?did=<dd>&sdt=<sdt>&edt=<edt>";
    }

    public static void showDialog(Context context) {
        // Dismisses any earlier dialog first, so only one is ever held and a second call does not
        // leave the first on screen.
        dismissDialog();
        progressDialog = new CustomProgressDialog(context);
        // Not cancelable, so the back key does not close it; only dismissDialog removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissDialog() {
        // Does nothing when no dialog is held; otherwise dismisses it if showing and drops the
        // reference either way, so a later showDialog starts fresh.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    public static String getCompleteAddressString(Context context, double latitude, double longitude) {
        // The context argument is not used; the result is whatever ReverseGeocode.getFromLocation
        // returns for the latitude and longitude.
        return ReverseGeocode.getFromLocation(latitude, longitude);
    }
}
