/*
 * Builds an event log from successive BatteryEntity snapshots, with the newest entry at the top.
 * system_status remembers which conditions were active on the previous update, so an event is
 * logged only when a condition switches on or back off, never for a repeat of the same state.
 * Slots 0 to 7 follow the eight status bits, 8 and 9 the low and high charge thresholds, and 10
 * bit 5 of the AFE status. Updates need onViewCreated to have run first, because showEvent writes
 * to the adapter created there.
 */
package com.valbevex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valbevex.R;
import com.valbevex.adapter.EvensAdapter;
import com.valbevex.adapter.EventBean;

import java.util.Date;

import rallatra.topband.lib_ble.entity.BatteryEntity;

public class EventsFragment extends BaseFragment {

    private ListView listEvens;
    private EvensAdapter mEvensAdapter;
    /**
     * One flag per tracked condition; activityNotifiDataChange defines what each index means.
     */
    private boolean[] system_status = new boolean[12];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Java already fills the array with false; the loop resets it explicitly whenever the
        // fragment is created.
        for (int i = 0; i < system_status.length; i++) {
            system_status[i] = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEvensAdapter = new EvensAdapter(getActivity());

        listEvens = (ListView) view.findViewById(R.id.list_evens);
        listEvens.setAdapter(mEvensAdapter);

    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evens, null);
    }

    /**
     * 显示事件
     */
    protected void showEvent(String event) {
        EventBean eventsBean = new EventBean();
        eventsBean.setDate(new Date());
        eventsBean.setMsg(event);
        // Inserting at index 0 keeps the newest event first; each entry is stamped with the time
        // showEvent runs, not a time taken from the battery data.
        mEvensAdapter.add(0, eventsBean);

    }

    @Override
    public void activityNotifiDataChange(BatteryEntity batteryEntity) {
        // The entity is read without a null check, so callers must pass a non-null one. time stays
        // empty, so each message is just the resource text.
        String time = "";

        // Slots 8 and 9 are set below 10 and above 90 charge and cleared otherwise, but neither
        // logs an event; a charge of 5 sets slot 8 and clears slot 9.
        if (batteryEntity.getmSoc() < 10) {
            if (!system_status[8]) {
                system_status[8] = true;
            }
        } else {
            system_status[8] = false;
        }
        if (batteryEntity.getmSoc() > 90) {
            if (!system_status[9]) {
                system_status[9] = true;
            }
        } else {
            system_status[9] = false;
        }
        // Bit 5 of the AFE status (0x20) logs the energy_short text when it rises and
        // energy_short_to_normal when it falls.
        if ((batteryEntity.getAfeStatus() & (1 << 5)) == 1 << 5) {
            if (!system_status[10]) {
                system_status[10] = true;
                showEvent(time + getString(R.string.energy_short));
            }
        } else {
            if (system_status[10]) {
                system_status[10] = false;
                showEvent(time + getString(R.string.energy_short_to_normal));
            }
        }
        // Bit i of the status maps to slot i, the same bits BasicInfoFragment paints as lights.
        // For example, statuses 0x01, 0x01 and 0x00 in turn log Hi_Temp_when_charging once, then
        // nothing, then Temp_returned_to_normal once.
        for (int i = 0; i < 8; i++) {
            if ((batteryEntity.getmStatus() & (1 << i)) == 1 << i) {
                switch (i) {
                    case 0:
                        if (!system_status[i]) {
                            system_status[i] = true;
                            showEvent(time + getString(R.string.Hi_Temp_when_charging));
                        }
                        break;
                    case 1:
                        if (!system_status[i]) {
                            system_status[i] = true;
                            showEvent(time + getString(R.string.Hi_Temp_when_discharging));
                        }
                        break;
                    case 2:
                        if (!system_status[i]) {
                            system_status[i] = true;
                            showEvent(time + getString(R.string.Low_Temp_when_charging));
                        }
                        break;
                    case 3:
                        if (!system_status[i]) {
                            system_status[i] = true;
                            showEvent(time + getString(R.string.Low_Temp_when_discharging));
                        }
                        break;
                    case 4:
                        if (!system_status[i]) {
                            system_status[i] = true;
                            showEvent(time + getString(R.string.Over_current_when_discharging));
                        }
                        break;
                    case 5:
                        if (!system_status[i]) {
                            system_status[i] = true;
                            showEvent(time + getString(R.string.Over_current_when_charging));
                        }
                        break;
                    case 6:
                        if (!system_status[i]) {
                            system_status[i] = true;
                            showEvent(time + getString(R.string.Low_voltage));
                        }
                        break;
                    case 7:
                        if (!system_status[i]) {
                            system_status[i] = true;
                            showEvent(time + getString(R.string.High_voltage));
                        }
                        break;

                }
            } else {
                // Recovery messages are shared within groups: bits 0 to 3 use the temperature
                // text, 4 and 5 the current text, and 6 and 7 the voltage text, so two bits of a
                // group clearing in one update log the same text twice.
                switch (i) {
                    case 0:
                        if (system_status[i]) {
                            system_status[i] = false;
                            showEvent(time + getString(R.string.Temp_returned_to_normal));
                        }
                        break;
                    case 1:
                        if (system_status[i]) {
                            system_status[i] = false;
                            showEvent(time + getString(R.string.Temp_returned_to_normal));
                        }
                        break;
                    case 2:
                        if (system_status[i]) {
                            system_status[i] = false;
                            showEvent(time + getString(R.string.Temp_returned_to_normal));
                        }

                        break;
                    case 3:
                        if (system_status[i]) {
                            system_status[i] = false;
                            showEvent(time + getString(R.string.Temp_returned_to_normal));
                        }
                        break;
                    case 4:
                        if (system_status[i]) {
                            system_status[i] = false;
                            showEvent(time + getString(R.string.Current_returned_to_normal));
                        }
                        break;
                    case 5:
                        if (system_status[i]) {
                            system_status[i] = false;
                            showEvent(time + getString(R.string.Current_returned_to_normal));
                        }
                        break;
                    case 6:
                        if (system_status[i]) {
                            system_status[i] = false;
                            showEvent(time + getString(R.string.Voltage_returned_to_normal));
                        }
                        break;
                    case 7:
                        if (system_status[i]) {
                            system_status[i] = false;
                            showEvent(time + getString(R.string.Voltage_returned_to_normal));
                        }
                        break;

                }
            }
        }
    }
}
