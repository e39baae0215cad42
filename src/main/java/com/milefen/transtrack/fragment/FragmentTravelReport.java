/*
 * Builds the form: the vehicle spinner over Apputils.alldevicelist, both dates prefilled with
 * today's date, and a Show handler. On Show it takes the selected position and writes the
 * vehicle's did, the trimmed date texts and an empty type into the default preferences. It then
 * replaces content_frame with a new FragmentTravelReportDetails, which gets its input only through
 * those preference keys.
 */
package com.milefen.transtrack.fragment;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.milefen.transtrack.R;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.adapter.CustomAdapter;
import com.milefen.transtrack.util.Apputils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Travel report form: a vehicle from Apputils.alldevicelist (loaded by the reports menu) and a
 * from and a to date. Show stores them in the preferences FragmentTravelReportDetails reads and
 * opens it.
 */
public class FragmentTravelReport extends BaseFragment {

    /**
     * The activity taken from HomeActivity.contMain; it serves as the Context for the adapter, the
     * toasts and the preferences, and is cast to FragmentActivity for the transaction.
     */
    private Context contfrggrech;
    private View rootView;
    private Spinner spindevice;
    private EditText edFromDate, edToDate;
    private Button btnSubmit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_travelreport, container, false);
        contfrggrech = HomeActivity.contMain;
        // Back returns to the reports menu.
        Apputils.pagepos = 50;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Travel Report");

        spindevice = (Spinner) rootView.findViewById(R.id.spindevice);
        edFromDate = (EditText) rootView.findViewById(R.id.edFromDate);
        edToDate = (EditText) rootView.findViewById(R.id.edToDate);
        btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);

        // The spinner's positions index Apputils.alldevicelist, as in FragmentAddMileage.
        CustomAdapter adapter = new CustomAdapter(contfrggrech, R.layout.spinnersimple, Apputils.alldevicelist);
        spindevice.setAdapter(adapter);

        // Dates use yyyy-MM-dd; whatever the user types instead is stored as entered, only
        // trimmed, with no check of format or order.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        edFromDate.setText(today);
        edToDate.setText(today);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // −1 when the spinner has no items, for example when alldevicelist is empty.
                int position = spindevice.getSelectedItemPosition();
                if (position < 0) {
                    Toast.makeText(contfrggrech, "Please select vehicle", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The name list carries no vehicle type, so dtyppref is left empty and the
                // details show their default icon.
                PreferenceManager.getDefaultSharedPreferences(contfrggrech).edit()
                        .putString("didpref", String.valueOf(Apputils.alldevicelist.get(position).getDid()))
                        .putString("frmdtpref", edFromDate.getText().toString().trim())
                        .putString("todtpref", edToDate.getText().toString().trim())
                        .putString("dtyppref", "")
                        .commit();
                // The preferences are committed above before this transaction runs, so the details
                // screen can read them when it is created.
                FragmentTransaction ft = ((FragmentActivity) contfrggrech).getSupportFragmentManager().beginTransaction();
                // replace swaps this form out of content_frame, and no back-stack entry is added.
                ft.replace(R.id.content_frame, new FragmentTravelReportDetails());
                ft.commit();
            }
        });
        return rootView;
    }
}
