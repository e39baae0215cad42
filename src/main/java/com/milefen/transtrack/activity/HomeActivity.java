/*
 * Sets up the toolbar, creates the long-lived screens once per onCreate in static fields, and then
 * shows the start-up screen from the preferences in content_frame. Menu choices and Back both go
 * through show, which replaces whatever fills content_frame. Some screens are reused from the
 * static fields, while the dashboard, the settings screens, mileage and the reports menu are made
 * fresh on each show. Back reads Apputils.pagepos, and pageposfromback for the status lists, to
 * pick the screen to return to, so each screen has to set pagepos when it opens. Every onCreate
 * refills the static fields, so a recreated activity gets new instances.
 */
package com.milefen.transtrack.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.milefen.transtrack.R;
import com.milefen.transtrack.fragment.FragmentAddMileage;
import com.milefen.transtrack.fragment.FragmentAdvancedSettings;
import com.milefen.transtrack.fragment.FragmentAlert;
import com.milefen.transtrack.fragment.FragmentDashboard;
import com.milefen.transtrack.fragment.FragmentDistanceReport;
import com.milefen.transtrack.fragment.FragmentIdel;
import com.milefen.transtrack.fragment.FragmentInactive;
import com.milefen.transtrack.fragment.FragmentPlayback;
import com.milefen.transtrack.fragment.FragmentReportMain;
import com.milefen.transtrack.fragment.FragmentReportSubUserMain;
import com.milefen.transtrack.fragment.FragmentRunning;
import com.milefen.transtrack.fragment.FragmentSetting;
import com.milefen.transtrack.fragment.FragmentSettingMain;
import com.milefen.transtrack.fragment.FragmentStop;
import com.milefen.transtrack.fragment.FragmentTotal;
import com.milefen.transtrack.fragment.FragmentTrackingSingleAlert1;
import com.milefen.transtrack.fragment.FragmentTravelReport;
import com.milefen.transtrack.fragment.FragmentVehicleReport;
import com.milefen.transtrack.util.Apputils;

/**
 * The signed-in home: a toolbar with the screen's title and a menu of the top-level screens, and
 * content_frame, where the screens replace each other. The screens reach the shared fragments
 * through the static fields below.
 */
public class HomeActivity extends AppCompatActivity {

    /** This activity; the screens use it for dialogs, preferences and fragment transactions. */
    public static Context contMain;

    /**
     * Each is assigned once in onCreate and reused on every show, so showing one of these again
     * reuses the same Fragment object rather than a new one.
     */
    public static Fragment fragmentAlert, fragmenttotal, fragmentrunning, fragmentidel, fragmentinactive, fragmentstop;
    public static Fragment fragmenttrackingsingle, fragmentplayback, fragmentinputhistory, fragmentpoihistory;
    public static Fragment fragmenttravelreport, fragmentstopagereportnew, fragmentspeeddistance, fragmentfleetsummary;
    public static Fragment fragmentspeedmonitor, fragmenthistory;

    /**
     * The toolbar's own title is turned off in onCreate, so screens set their title through this
     * TextView.
     */
    public TextView textViewToolBarTitle;

    /**
     * Item ids for the options menu built in onCreateOptionsMenu; onOptionsItemSelected switches
     * on the same values.
     */
    static final int MENU_DASHBOARD = 1, MENU_STATUS = 2, MENU_ALERTS = 3, MENU_REPORTS = 4, MENU_MILEAGE = 5,
            MENU_SETTINGS = 6, MENU_ALERT_SETTINGS = 7, MENU_ADVANCED_SETTINGS = 8, MENU_MESSAGES = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Set before any screen is created, because the screens read contMain in their
        // onCreateView.
        contMain = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden so that only textViewToolBarTitle shows a title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        textViewToolBarTitle = (TextView) findViewById(R.id.textViewToolBarTitle);

        fragmentAlert = new FragmentAlert();
        fragmenttotal = new FragmentTotal();
        fragmentrunning = new FragmentRunning();
        fragmentidel = new FragmentIdel();
        fragmentinactive = new FragmentInactive();
        fragmentstop = new FragmentStop();
        fragmenttrackingsingle = new FragmentTrackingSingleAlert1();
        fragmentplayback = new FragmentPlayback();
        fragmenttravelreport = new FragmentTravelReport();
        // Fleet summary and speed distance are two separate instances of the same distance report
        // screen.
        fragmentfleetsummary = new FragmentDistanceReport();
        fragmentspeeddistance = new FragmentDistanceReport();
        // One FragmentVehicleReport per report kind; the name passed to newInstance picks that
        // screen's request, row format and title.
        fragmentstopagereportnew = FragmentVehicleReport.newInstance(FragmentVehicleReport.STOPPAGE);
        fragmenthistory = FragmentVehicleReport.newInstance(FragmentVehicleReport.HISTORY);
        fragmentspeedmonitor = FragmentVehicleReport.newInstance(FragmentVehicleReport.SPEED_MONITOR);
        fragmentpoihistory = FragmentVehicleReport.newInstance(FragmentVehicleReport.POI_HISTORY);
        fragmentinputhistory = FragmentVehicleReport.newInstance(FragmentVehicleReport.INPUT_HISTORY);

        // The start-up screen chosen in the settings: 0 dashboard, 1 vehicle status, 2 live tracking.
        String startup = PreferenceManager.getDefaultSharedPreferences(this).getString("startupscreen", "0");
        // Any stored value other than "1" or "2", including a missing key that falls back to "0",
        // shows the dashboard.
        if (startup.equals("1")) {
            show(fragmenttotal);
        } else if (startup.equals("2")) {
            show(fragmenttrackingsingle);
        } else {
            show(new FragmentDashboard());
        }
    }

    /**
     * replace removes whatever fragment currently fills content_frame, and no back-stack entry is
     * added, which is why onBackPressed chooses the previous screen itself.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Returns the sub-user reports menu when Apputils.selectuser equals the value tested here, and
     * the main reports menu otherwise; each call makes a fresh instance.
     */
    private Fragment reportsMenu() {
        if (Apputils.selectuser.equals("getandrojsonforsubusertts")) {
            return new FragmentReportSubUserMain();
        }
        return new FragmentReportMain();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_DASHBOARD, Menu.NONE, "Dashboard");
        menu.add(Menu.NONE, MENU_STATUS, Menu.NONE, "Vehicle Status");
        menu.add(Menu.NONE, MENU_ALERTS, Menu.NONE, "Alerts");
        menu.add(Menu.NONE, MENU_REPORTS, Menu.NONE, "Reports");
        menu.add(Menu.NONE, MENU_MILEAGE, Menu.NONE, "Add Mileage");
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Settings");
        menu.add(Menu.NONE, MENU_ALERT_SETTINGS, Menu.NONE, "Alert Settings");
        menu.add(Menu.NONE, MENU_ADVANCED_SETTINGS, Menu.NONE, "Advanced Settings");
        menu.add(Menu.NONE, MENU_MESSAGES, Menu.NONE, "Messages");
        // Returning true lets the menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DASHBOARD:
                show(new FragmentDashboard());
                return true;
            case MENU_STATUS:
                show(fragmenttotal);
                return true;
            case MENU_ALERTS:
                show(fragmentAlert);
                return true;
            case MENU_REPORTS:
                show(reportsMenu());
                return true;
            case MENU_MILEAGE:
                show(new FragmentAddMileage());
                return true;
            case MENU_SETTINGS:
                show(new FragmentSettingMain());
                return true;
            case MENU_ALERT_SETTINGS:
                show(new FragmentSetting());
                return true;
            case MENU_ADVANCED_SETTINGS:
                show(new FragmentAdvancedSettings());
                return true;
            case MENU_MESSAGES:
                // The home activity is finished before the messages activity starts, so it is not
                // left underneath it in the task.
                finish();
                startActivity(new Intent(this, FCMmessageActivity.class));
                return true;
        }
        // Ids not added in onCreateOptionsMenu, such as the toolbar's own items, go to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    /** Back follows Apputils.pagepos, which each screen sets when it opens. */
    @Override
    public void onBackPressed() {
        // Example: the report screens set pagepos 50, so Back from them shows the reports menu,
        // while 1 closes the activity; any value not listed here shows a new dashboard.
        switch (Apputils.pagepos) {
            case 1:
                finish();
                break;
            case 26:
                // For pagepos 26, the screen to return to depends on pageposfromback, which
                // listOpenedFrom maps to a status list.
                show(listOpenedFrom(Apputils.pageposfromback));
                break;
            case 4:
                show(fragmentAlert);
                break;
            case 32:
                show(new FragmentSettingMain());
                break;
            case 27:
                show(fragmenttrackingsingle);
                break;
            case 60:
                show(fragmenttravelreport);
                break;
            case 50:
                show(reportsMenu());
                break;
            default:
                show(new FragmentDashboard());
        }
    }

    /**
     * Maps 10 to 14 onto the shared running, stop, idle, inactive and total list fragments; any
     * other value gives a new dashboard.
     */
    private Fragment listOpenedFrom(int pageposfromback) {
        switch (pageposfromback) {
            case 10:
                return fragmentrunning;
            case 11:
                return fragmentstop;
            case 12:
                return fragmentidel;
            case 13:
                return fragmentinactive;
            case 14:
                return fragmenttotal;
            default:
                return new FragmentDashboard();
        }
    }
}
