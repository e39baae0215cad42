/*
 * RecyclerView adapter that lists one row per DistanceReportModel, showing the device name and its
 * distance in kilometres. onCreateViewHolder inflates commision_row, and CreditHolder caches its
 * two text views, which onBindViewHolder fills from the item at that position.
 */
package com.milefen.transtrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milefen.transtrack.R;
import com.milefen.transtrack.model.DistanceReportModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DistanceReportAdapter extends RecyclerView.Adapter<DistanceReportAdapter.CreditHolder> {
    String TAG = "CreditListAdapter";
    ArrayList<DistanceReportModel> distanceReportModelArrayList;
    Context context;
    View view;
    public DistanceReportAdapter(ArrayList<DistanceReportModel> distanceReportModelArrayList, Context context) {
        this.distanceReportModelArrayList = distanceReportModelArrayList;
        this.context = context;

    }

    @Override
    public CreditHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        view = (LayoutInflater.from(viewGroup.getContext())).inflate(R.layout.commision_row, null);

        CreditHolder viewHolder = new CreditHolder(view);

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(CreditHolder holder, int position) {
        DistanceReportModel distanceReportModel = distanceReportModelArrayList.get(position);
        holder.txtV_No.setText(distanceReportModel.getDevicename().toString());
        // getDevicekm must hold a numeric string or parseDouble throws; "##.##" keeps at most two
        // decimals and drops trailing zeros, so 123.456 shows as "123.46km" and 7.0 as "7km", with
        // the decimal separator of the default locale.
        double distance=Double.parseDouble(distanceReportModel.getDevicekm().toString());
        holder.txtLocation.setText(new DecimalFormat("##.##").format(distance)+"km");
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows rather than failing.
        return distanceReportModelArrayList != null ? distanceReportModelArrayList.size() : 0;
    }


    public class CreditHolder extends RecyclerView.ViewHolder {
        private TextView txtV_No, txtLocation;

        public CreditHolder(View itemView) {
            super(itemView);
            txtV_No = itemView.findViewById(R.id.txtV_No);
            txtLocation = itemView.findViewById(R.id.txtLocation);

        }
    }



}
