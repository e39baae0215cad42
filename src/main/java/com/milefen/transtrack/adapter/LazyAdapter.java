package com.milefen.transtrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milefen.transtrack.R;
import com.milefen.transtrack.model.FcmMessage;

import java.util.List;

/**
 * Inbox rows for stored FCM messages: title, message and date of each one. The list is shown as
 * given, so callers that change it call notifyDataSetChanged.
 */
public class LazyAdapter extends BaseAdapter {

    private Context activity;
    private List<FcmMessage> data;
    private LayoutInflater inflater = null;
    // Mode passed by the caller ("M" for the inbox screen); rows look the same in every mode.
    private String adaptview = "";

    public LazyAdapter(Context context, List<FcmMessage> d, String adap) {
        activity = context;
        data = d;
        adaptview = adap;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row gets every field set again below.
        if (convertView == null)
            vi = inflater.inflate(R.layout.list_row_message, parent, false);

        TextView titleTV = (TextView) vi.findViewById(R.id.titleTxt);
        TextView msgTV = (TextView) vi.findViewById(R.id.msgTxt);
        TextView dateTimeTV = (TextView) vi.findViewById(R.id.dateTxt);

        FcmMessage gcmMessage = data.get(position);
        titleTV.setText(gcmMessage.getTitle());
        msgTV.setText(gcmMessage.getMessage());
        dateTimeTV.setText(gcmMessage.getDateTime());

        return vi;
    }
}
