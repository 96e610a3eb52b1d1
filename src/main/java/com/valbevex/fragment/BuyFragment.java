/*
 * Shows a fixed layout; its activityNotifiDataChange is empty, so battery updates have no effect
 * here.
 */
package com.valbevex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbevex.R;

import rallatra.topband.lib_ble.entity.BatteryEntity;

public class BuyFragment extends BaseFragment {


    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buy, null);
    }

    @Override
    public void activityNotifiDataChange(BatteryEntity batteryEntity) {

    }
}
