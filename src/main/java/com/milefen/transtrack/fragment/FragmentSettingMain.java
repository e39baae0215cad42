/*
 * Shows a settings menu of four rows and handles every tap in one click handler. The password row
 * swaps in FragmentChangePassword through replaceFragment. Each of the other three opens a dimmed,
 * untitled dialog that loads its current values from default shared preferences; its submit button
 * writes them back as strings and dismisses it. The stored keys are startupscreen as "0", "1" or
 * "2", and traffic_layer, sound and vibrate as "true" or "false". The views found in initComponent
 * must exist before addComponent attaches listeners, which is why onCreateView calls the two in
 * that order.
 */
package com.milefen.transtrack.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.milefen.transtrack.R;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.util.Apputils;

public class FragmentSettingMain extends BaseFragment implements View.OnClickListener {
    private View rootView;
    /**
     * The four menu rows. onClick tells them apart by object reference, not by id.
     */
    private RelativeLayout rltv_change, rltv_startup, rltv_mapsetting, rltv_sound;
    /**
     * Reassigned each time a dialog opens, so it refers to the submit button of the latest dialog.
     */
    private Button btn_submit;
    private RadioButton radioButton;
    /**
     * Set when the startup dialog opens. The submit listener reads this field rather than a local,
     * so it sees the group of the most recent startup dialog.
     */
    private RadioGroup radioGroup;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragmentsettingmain, container, false);
        Apputils.pagepos = 36;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Settings");
        initComponent(rootView);
        addComponent();
        return rootView;
    }

    private void initComponent(View rootView) {
        rltv_change = (RelativeLayout) rootView.findViewById(R.id.rltv_change);
        rltv_startup = (RelativeLayout) rootView.findViewById(R.id.rltv_startup);
        rltv_mapsetting = (RelativeLayout) rootView.findViewById(R.id.rltv_mapsetting);
        rltv_sound = (RelativeLayout) rootView.findViewById(R.id.rltv_sound);
    }

    private void addComponent() {
        rltv_change.setOnClickListener(this);
        rltv_startup.setOnClickListener(this);
        rltv_mapsetting.setOnClickListener(this);
        rltv_sound.setOnClickListener(this);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View v) {
        // These are four separate ifs rather than else-ifs. Since v can equal at most one row,
        // only one branch runs per tap.
        if (v == rltv_change) {
            replaceFragment(new FragmentChangePassword(), R.id.content_frame, FragmentSettingMain.class.getName());
        }
        if (v == rltv_startup) {

            final Dialog viewDialog1123;
            viewDialog1123 = new Dialog(getActivity());
            viewDialog1123.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Must be requested before setContentView, because the framework rejects window
            // features once content has been added.
            viewDialog1123.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final LayoutInflater inflater1123 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView1123 = inflater1123.inflate(R.layout.dialog_startup, null);
            viewDialog1123.setContentView(dialogView1123);
            viewDialog1123.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            viewDialog1123.show();
            // Looked up after show(); the content view is already set, so findViewById can reach
            // the group.
            radioGroup = (RadioGroup) viewDialog1123.findViewById(R.id.radioGroupserver);
            // Shows the stored choice, as the other two dialogs do.
            String startupscreen = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("startupscreen", "0");
            // A value of "0", or any unknown value, leaves the group with whatever the layout
            // checks by default.
            if (startupscreen.equals("1")) {
                radioGroup.check(R.id.rb_vehicalstatus);
            } else if (startupscreen.equals("2")) {
                radioGroup.check(R.id.rb_livetracking);
            }
            btn_submit = (Button) viewDialog1123.findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // get selected radio button from radioGroup
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    // find the radiobutton by returned id
                    radioButton = (RadioButton) viewDialog1123.findViewById(selectedId);
                    // The choice is matched by the button's visible text, ignoring case, against
                    // the three labels below. A label that matches none saves nothing and leaves
                    // the dialog open.
                    String selectedtext = radioButton.getText().toString().trim();
                    SharedPreferences sharedPrefs22 = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // Each submit takes its own editor and commits it below in the branch that
                    // matches, which the lint check does not see, so its warning is suppressed.
                    @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor22 = sharedPrefs22.edit();
                    // Labels map to values as Dashboard "0", Vehical Status "1" and Live Tracking
                    // "2". These are the same codes read back when the dialog opens.
                    if (selectedtext.equalsIgnoreCase("Dashboard")) {
                        editor22.putString("startupscreen", "0");
                        // commit writes synchronously and returns only after the preference is
                        // stored.
                        editor22.commit();
                        Toast.makeText(getActivity(), "StartUp screen Successfully set as a Dashboard", Toast.LENGTH_SHORT).show();
                        viewDialog1123.dismiss();
                    }
                    if (selectedtext.equalsIgnoreCase("Vehical Status")) {
                        editor22.putString("startupscreen", "1");
                        editor22.commit();
                        Toast.makeText(getActivity(), "StartUp screen Successfully set as a Vehical Status", Toast.LENGTH_SHORT).show();
                        viewDialog1123.dismiss();
                    }

                    if (selectedtext.equalsIgnoreCase("Live Tracking")) {
                        editor22.putString("startupscreen", "2");
                        editor22.commit();
                        Toast.makeText(getActivity(), "StartUp screen Successfully set as a Live Tracking", Toast.LENGTH_SHORT).show();
                        viewDialog1123.dismiss();
                    }

                }
            });
        }
        if (v == rltv_mapsetting) {

            final Dialog viewDialogMapsetting;
            viewDialogMapsetting = new Dialog(getActivity());
            viewDialogMapsetting.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            viewDialogMapsetting.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final LayoutInflater inflater1123 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView1123 = inflater1123.inflate(R.layout.dialog_mapsetting, null);
            viewDialogMapsetting.setContentView(dialogView1123);
            viewDialogMapsetting.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            viewDialogMapsetting.show();

            SharedPreferences sharedPrefs22 = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // One editor serves the whole life of this dialog. Each submit puts one value and
            // commits, so repeated submits reuse the same editor.
            @SuppressLint("CommitPrefEdits") final SharedPreferences.Editor editor22 = sharedPrefs22.edit();
            final CheckBox checkBox = (CheckBox) viewDialogMapsetting.findViewById(R.id.checkbox_traffic_layer);
            // Stored as the string "true" or "false". A missing key reads as "false", so the box
            // then starts unchecked.
            String traffic_layer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("traffic_layer", "false");

            if (traffic_layer.equalsIgnoreCase("true")) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);

            }
            btn_submit = (Button) viewDialogMapsetting.findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The checkbox state is saved as it stands; the toast text only reports which
                    // way it went.
                    if (checkBox.isChecked()) {

                        editor22.putString("traffic_layer", "true");
                        editor22.commit();
                        Toast.makeText(getActivity(), "Traffic Layer Successfully activate.", Toast.LENGTH_SHORT).show();
                        viewDialogMapsetting.dismiss();
                    } else {
                        editor22.putString("traffic_layer", "false");
                        editor22.commit();
                        Toast.makeText(getActivity(), "Traffic Layer Successfully Deactivate.", Toast.LENGTH_SHORT).show();
                        viewDialogMapsetting.dismiss();

                    }
                }
            });

        }
        if (v == rltv_sound) {

            final Dialog viewDialogSoundsetting;
            viewDialogSoundsetting = new Dialog(getActivity());
            viewDialogSoundsetting.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            viewDialogSoundsetting.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final LayoutInflater inflater1123 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView1123 = inflater1123.inflate(R.layout.dialog_soundsetting, null);
            viewDialogSoundsetting.setContentView(dialogView1123);
            viewDialogSoundsetting.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            viewDialogSoundsetting.show();
            SharedPreferences sharedPrefs22 = PreferenceManager.getDefaultSharedPreferences(getActivity());
            @SuppressLint("CommitPrefEdits") final SharedPreferences.Editor editor22 = sharedPrefs22.edit();
            final Switch switch_sound = (Switch) viewDialogSoundsetting.findViewById(R.id.switch_sound);
            final Switch switch_vibrate = (Switch) viewDialogSoundsetting.findViewById(R.id.switch_vibrate);
            btn_submit = (Button) viewDialogSoundsetting.findViewById(R.id.btn_submit);
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Same string form as traffic_layer. A missing key shows as on, as the push service
            // treats it; anything else other than "true", ignoring case, shows as off.
            String sound = sharedPrefs.getString("sound", "true");
            // Vibrate follows the same default and the same case-insensitive "true" test as sound
            // above.
            String vibrate = sharedPrefs.getString("vibrate", "true");

            if (sound.equalsIgnoreCase("true")) {
                switch_sound.setChecked(true);
            } else {
                switch_sound.setChecked(false);
            }

            if (vibrate.equalsIgnoreCase("true")) {
                switch_vibrate.setChecked(true);
            } else {
                switch_vibrate.setChecked(false);
            }
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each submit writes both keys, committing after each, and shows two toasts in
                    // turn, first for sound and then for vibrate. Both blocks call dismiss on the
                    // same dialog.
                    if (switch_sound.isChecked()) {
                        editor22.putString("sound", "true");
                        editor22.commit();
                        Toast.makeText(getActivity(), "Sound Activate.", Toast.LENGTH_SHORT).show();
                        viewDialogSoundsetting.dismiss();
                    } else {
                        editor22.putString("sound", "false");
                        editor22.commit();
                        Toast.makeText(getActivity(), " Sound Deactivate.", Toast.LENGTH_SHORT).show();
                        viewDialogSoundsetting.dismiss();


                    }

                    if (switch_vibrate.isChecked()) {
                        editor22.putString("vibrate", "true");
                        editor22.commit();
                        Toast.makeText(getActivity(), "Vibrate activate.", Toast.LENGTH_SHORT).show();
                        viewDialogSoundsetting.dismiss();
                    } else {
                        editor22.putString("vibrate", "false");
                        editor22.commit();
                        Toast.makeText(getActivity(), "Vibrate Deactivate.", Toast.LENGTH_SHORT).show();
                        viewDialogSoundsetting.dismiss();

                    }
                }
            });
        }
    }

    /**
     * Replaces whatever fills the container id with mFragment and records the transaction on the
     * back stack under tag, so Back returns to this menu.
     */
    void replaceFragment(Fragment mFragment, int id, String tag) {
        FragmentTransaction mTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Must come before replace to take effect, since custom animations apply only to
        // operations added after them.
        mTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        mTransaction.replace(id, mFragment);
        Log.e(ContentValues.TAG, "TAG::" + tag);
        mTransaction.addToBackStack(tag);
        // commit schedules the transaction to run on the main thread rather than running it at
        // once.
        mTransaction.commit();
    }
}
