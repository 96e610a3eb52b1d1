package com.valbevex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevex.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Set;

import rallatra.topband.lib_ble.BLEManager;
import standin.StandInBattery;

/**
 * The phone the tests run the app on: Robolectric with Bluetooth LE, the launcher opened as the
 * manifest starts it.
 */
final class Phone {

    static BleListActivity openList() {
        // BLEManager is one per process; each test starts with a new one.
        BLEManager.getInstance().exit();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Scans that the screens of earlier tests left running.
        for (ScanCallback scan : new ArrayList<>(scans())) {
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(scan);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        BleListActivity list = Robolectric.buildActivity(BleListActivity.class, launch).setup().get();
        // What is left of the start is the location permission request.
        shadowOf(app).clearNextStartedActivities();
        return list;
    }

    /** Taps the battery in the list and opens the screen that the tap starts. */
    static MainActivity connect(BleListActivity list, StandInBattery battery) {
        // Must follow the list's setup: an advertisement reaches only scans already running.
        battery.advertise(-60);
        idle();
        tapRow(list, 0);
        idle();
        // Robolectric only records the intent, so MainActivity is built from it by hand.
        Intent next = shadowOf(list).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    static void tapRow(BleListActivity list, int position) {
        ListView rows = list.findViewById(R.id.list_ble);
        // The position doubles as the row id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    /** Each row as "name|signal". */
    static String rows(BleListActivity list) {
        ListView rows = list.findViewById(R.id.list_ble);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // Rows are joined by commas. text_mac holds the signal, as the method's comment says.
            text.append(text.length() > 0 ? "," : "").append(text(row, R.id.text_name)).append('|').append(text(row, R.id.text_mac));
        }
        return text.toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** What the view draws, as Robolectric's canvas records it. */
    static ShadowCanvas drawn(View view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return shadowOf(canvas);
    }

    static Set<ScanCallback> scans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
    }

    static void idle() {
        // Runs only main-looper tasks; work on other threads is not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
