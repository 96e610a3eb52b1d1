/*
 * Binds one BatteryInfoEntity per grid cell, showing its name and mv text and driving a Battery
 * progress view from its progressbar value. Cells follow the holder pattern: a cell is inflated
 * and its views looked up once, then reused through the view tag.
 */
package com.valbevex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbevex.R;

import rallatra.topband.lib_ble.entity.BatteryInfoEntity;
import rallatra.topband.lib_ble.view.Battery;

public class BatteryAdapter extends IBaseAdapter<BatteryInfoEntity> {


    public BatteryAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gv_battery_item, null);
            holder = new Holder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_mv = (TextView) convertView.findViewById(R.id.tv_mv);
            holder.progress = (Battery) convertView.findViewById(R.id.battery);
            // The holder is kept as the tag so the else branch can recover it without repeating
            // the findViewById calls.
            convertView.setTag(holder);
            // Sizes the progress view to the drawable's natural height; this runs only on first
            // inflation, since recycled cells keep their layout params.
            holder.progress.getLayoutParams().height = context.getResources().getDrawable(R.drawable.batteryinfo_batteryprogress).getIntrinsicHeight();
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tv_name.setText(getItem(position).name);
        holder.tv_mv.setText(getItem(position).mv);
        holder.progress.setProgress(getItem(position).progressbar);

        return convertView;
    }

    class Holder {
        public TextView tv_name, tv_mv;
        public Battery progress;
    }

}
