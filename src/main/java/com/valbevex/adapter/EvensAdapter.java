/*
 * Binds each EventBean to a list_evens_item row, showing its date formatted down to the second
 * above its message.
 */
package com.valbevex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbevex.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Event rows: the event's time above its text.
 */
public class EvensAdapter extends IBaseAdapter<EventBean> {
    /**
     * Locale.US keeps the digits ASCII whatever the phone's language, which the events test's
     * digit pattern relies on.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public EvensAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_evens_item, null);
        }
        ((TextView) convertView.findViewById(R.id.text_time)).setText(format.format(getItem(position).getDate()));
        ((TextView) convertView.findViewById(R.id.text_event)).setText(getItem(position).getMsg());
        return convertView;
    }
}
