/*
 * Lists scanned Bluetooth devices with their name and signal strength, keeping one row per device
 * address. The overridden add folds repeats of an address into the existing row, so a row keeps
 * its first position while its device object is refreshed.
 */
package com.valbevex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbevex.R;

import java.util.Iterator;

import rallatra.topband.lib_ble.BaseUtil;
import rallatra.topband.lib_ble.entity.BatteryEntity;

public class BleListAdapter extends IBaseAdapter<BatteryEntity> {
    private int mPaddingR;
    private int mPaddingT;
    private int mPaddingB;
    private int mPaddingL;

    public BleListAdapter(Context context) {
        super(context);
    }

    //覆写add方法， 解决循环出现多个相同设备。
    @Override
    public void add(BatteryEntity entity) {
        // Addresses are compared as strings. A match swaps in the newer BluetoothDevice but keeps
        // the existing entry's other fields, such as its RSSI, then redraws and stops. With no
        // data yet, or no match, the entity is appended.
        if (getData() != null) {
            for (BatteryEntity entitie : getData()) {
                if (entitie.getBluetoothDevice().getAddress().equals(entity.getBluetoothDevice().getAddress())) {
                    entitie.setBluetoothDevice(entity.getBluetoothDevice());
                    notifyDataSetChanged();
                    return;
                }
            }
            super.add(entity);
        } else {
            super.add(entity);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_ble_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        initializeViews(getItem(position), viewHolder);
        return convertView;
    }

    private void initializeViews(BatteryEntity bn, ViewHolder holder) {
        // TextUtils.isEmpty covers both null and empty names, which fall back to the bare "Name:"
        // label; a present name is turned into hex by BaseUtil and passed through BaseUtil.decode
        // before display.
        if (!TextUtils.isEmpty(bn.getBluetoothDevice().getName())) {
            holder.textName.setText("Name:" + BaseUtil.decode(BaseUtil.bytes2HexString2(bn.getBluetoothDevice().getName().getBytes())));
        } else {
            holder.textName.setText("Name:");
        }
        // The signal line is the localized label followed by the raw RSSI number and "dB".
        holder.textSignal.setText(context.getString(R.string.signal) + bn.getRssi() + "dB");
    }

    protected class ViewHolder {
        private TextView textName;
        private TextView textSignal;


        public ViewHolder(View view) {
            textName = (TextView) view.findViewById(R.id.text_name);
            textSignal = (TextView) view.findViewById(R.id.text_mac);
        }
    }
}
