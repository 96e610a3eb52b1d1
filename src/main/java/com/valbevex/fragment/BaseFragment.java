package com.valbevex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rallatra.topband.lib_ble.entity.BatteryEntity;

/**
 * A tab of MainActivity: its view comes from setContentView, and MainActivity hands it each new
 * reading through activityNotifiDataChange.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, container, savedInstanceState);
    }

    /**
     * Returns the tab's root view, which onCreateView hands straight back to the fragment manager.
     */
    public abstract View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Called with each new reading; a tab with nothing to update may leave it empty.
     */
    public abstract void activityNotifiDataChange(BatteryEntity batteryEntity);

    /**
     * Does nothing by default; tabs override it for their own clicks.
     */
    @Override
    public void onClick(View v) {

    }
}
