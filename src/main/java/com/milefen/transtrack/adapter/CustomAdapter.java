/*
 * Spinner adapter for a list of ModelClassDeviceNameAll items that shows each item's device name.
 * The closed spinner reuses the base ArrayAdapter view with new styling, while every drop-down row
 * comes from getCustomView inflating the spinnerwhite layout.
 */
package com.milefen.transtrack.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milefen.transtrack.R;
import com.milefen.transtrack.model.ModelClassDeviceNameAll;

import java.util.List;

public class CustomAdapter extends ArrayAdapter<ModelClassDeviceNameAll> {
	private List<ModelClassDeviceNameAll> data;

	private Context activity;
	LayoutInflater inflater;

	public CustomAdapter(Context context, int textViewResourceId,
			List<ModelClassDeviceNameAll> values) {
		super(context, textViewResourceId, values);
		activity = context;
		data = values;


		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The cast needs textViewResourceId to be a plain TextView layout; the base text is then
		// replaced by getDname, with a 110-pixel maximum width and black text.
		TextView v = (TextView) super.getView(position, convertView, parent);
		v.setMaxWidth(110);
		v.setPadding(0, 5, 0, 5);
		v.setTextColor(Color.parseColor("#000000"));
		v.setText(data.get(position).getDname());

		return v;
	}

	// Builds one drop-down row showing the device name
	public View getCustomView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on each call, and convertView is not reused.
		View row = inflater.inflate(R.layout.spinnerwhite, parent, false);
		String tempValues = data.get(position).getDname();

		TextView label = (TextView) row.findViewById(R.id.spinnerTarget);
		label.setText(tempValues);

		return row;
	}
}
