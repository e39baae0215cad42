/*
 * Turns a list of ModelClassSMSMsgList items into grid cells. Each cell is the menu_grid_item
 * layout used as a single TextView. The grid's recycled cell is reused when one is passed in, and
 * each cell's text is set to its item's command name.
 */
package com.milefen.transtrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milefen.transtrack.R;
import com.milefen.transtrack.model.ModelClassSMSMsgList;

import java.util.List;

/**
 * Grid of immobilize commands: one cell per command, in list order, showing its command name.
 */
public class MenuArrayAdapter extends ArrayAdapter<ModelClassSMSMsgList> {
	private final LayoutInflater inflater;

	public MenuArrayAdapter(Context context, List<ModelClassSMSMsgList> values) {
		super(context, R.layout.menu_grid_item, values);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires menu_grid_item's root view to be a TextView; a recycled cell only has
		// its text replaced.
		TextView cell = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.menu_grid_item, parent, false));
		cell.setText(getItem(position).getCommandname());
		return cell;
	}
}
