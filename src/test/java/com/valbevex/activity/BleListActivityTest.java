package com.valbevex.activity;

import static com.valbevex.activity.Phone.idle;
import static com.valbevex.activity.Phone.openList;
import static com.valbevex.activity.Phone.rows;
import static com.valbevex.activity.Phone.scans;
import static com.valbevex.activity.Phone.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;

import com.valbevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import rallatra.topband.lib_ble.entity.BatteryEntity;
import standin.StandInBattery;

/**
 * Drives the device list under Robolectric, with StandInBattery objects advertising to it.
 */
@RunWith(RobolectricTestRunner.class)
public class BleListActivityTest {

    @Test
    public void launcherOpensUnderMyAppWithTheVersionAndAScan() {
        BleListActivity list = openList();
        Intent launch = list.getPackageManager().getLaunchIntentForPackage(list.getPackageName());
        assertEquals(BleListActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(list.getApplication() instanceof MyApp);
        assertEquals("Version:1.0", Phone.text(list.getWindow().getDecorView(), R.id.text_version));
        // Exactly one scan is running once the list is open.
        assertEquals(1, scans().size());
    }

    @Test
    public void listsEachBatteryOnceAndRefreshKeepsRowsUntilTheFirstNewResult() {
        BleListActivity list = openList();
        StandInBattery alpha = new StandInBattery("C4:00:00:00:00:01", "Alpha");
        StandInBattery beta = new StandInBattery("C4:00:00:00:00:02", "Beta");
        alpha.advertise(-50);
        beta.advertise(-70);
        // This advertisement must not add a row; only Alpha and Beta are listed.
        new StandInBattery("C4:00:00:00:00:03", "Speaker").advertise(-40, false);
        // A repeat advertisement from Alpha neither adds a row nor changes its first signal of
        // -50.
        alpha.advertise(-55);
        idle();
        assertEquals("Name:Alpha|Signal:-50dB,Name:Beta|Signal:-70dB", rows(list));

        // A refresh keeps the old rows on screen; the first new result replaces them all, which is
        // why Alpha disappears.
        list.onRefresh();
        idle();
        assertEquals("Name:Alpha|Signal:-50dB,Name:Beta|Signal:-70dB", rows(list));
        beta.advertise(-65);
        idle();
        assertEquals("Name:Beta|Signal:-65dB", rows(list));
    }

    @Test
    public void scanTimeoutReplacesAnEmptyScanAndStopsOneThatFoundABattery() {
        BleListActivity list = openList();
        SwipeRefreshLayout refresh = list.findViewById(R.id.swipeRefreshLayout);
        Set<ScanCallback> first = new HashSet<>(scans());
        assertEquals(1, first.size());
        // After 10 s with nothing found, the scan is swapped for a new one and the spinner keeps
        // turning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, scans().size());
        assertNotEquals(first, scans());
        assertTrue(refresh.isRefreshing());

        new StandInBattery("C4:00:00:00:00:01", "Alpha").advertise(-50);
        // Once a battery has been found, the 10 s timeout stops scanning and the spinner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, scans().size());
        assertFalse(refresh.isRefreshing());
        // A refresh afterwards starts exactly one new scan.
        list.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, scans().size());
    }

    @Test
    public void filterMatchesPartOfTheNameInAnyCaseAndKeepsHiddenNewDevices() {
        BleListActivity list = openList();
        new StandInBattery("C4:00:00:00:00:01", "Alpha").advertise(-50);
        new StandInBattery("C4:00:00:00:00:02", "Beta").advertise(-60);
        new StandInBattery("C4:00:00:00:00:03", "alpine").advertise(-70);
        idle();
        SearchView search = list.findViewById(R.id.searchview);

        // Matching ignores case and finds the text anywhere in the name.
        search.setQuery("ALP", false);
        assertEquals("Name:Alpha|Signal:-50dB,Name:alpine|Signal:-70dB", rows(list));
        // Gamma arrives while the filter is on; it stays hidden but is listed once the query is
        // cleared.
        new StandInBattery("C4:00:00:00:00:04", "Gamma").advertise(-80);
        idle();
        assertEquals("Name:Alpha|Signal:-50dB,Name:alpine|Signal:-70dB", rows(list));
        search.setQuery("", false);
        assertEquals(4, rows(list).split(",").length);
    }

    @Test
    public void tapConnectsOnceAndOpensTheBatteryWhenItsNotificationsAreOn() {
        BleListActivity list = openList();
        StandInBattery battery = new StandInBattery("C4:00:00:00:00:01", "Alpha");
        battery.advertise(-50);
        idle();

        // A second tap while the loading dialog is up must not open a second connection.
        tapRow(list, 0);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        tapRow(list, 0);
        idle();

        assertEquals(1, shadowOf(battery.device).getBluetoothGatts().size());
        assertFalse(loading.isShowing());
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The battery reaches MainActivity as a parcelable under MainActivity.DATA.
        BatteryEntity entity = next.getParcelableExtra(MainActivity.DATA);
        assertEquals("C4:00:00:00:00:01", entity.getBluetoothDevice().getAddress());
    }

    @Test
    public void refusedNotificationsKeepTheListAndALinkDropThereClosesEmptiesAndScansAgain() {
        BleListActivity list = openList();
        StandInBattery battery = new StandInBattery("C4:00:00:00:00:01", "Alpha");
        // The battery refuses notifications: a toast shows and no screen opens.
        battery.notifiable = false;
        battery.advertise(-50);
        idle();
        tapRow(list, 0);
        idle();
        assertTrue(ShadowToast.showedToast(list.getString(R.string.open_notification_failure)));
        assertNull(shadowOf(list).getNextStartedActivity());
        Set<ScanCallback> scanning = new HashSet<>(scans());

        // A dropped link closes its GATT, empties the list and starts one fresh scan.
        battery.linkDown();
        idle();
        assertTrue(shadowOf(battery.gatt()).isClosed());
        assertEquals("", rows(list));
        assertEquals(1, scans().size());
        assertNotEquals(scanning, scans());
    }

    @Test
    public void closesWithoutBluetoothLe() {
        // Built directly rather than through openList; the list must toast that BLE is unsupported
        // and then finish.
        BleListActivity list = Robolectric.buildActivity(BleListActivity.class).setup().get();
        assertEquals(list.getString(R.string.unsupport_BLE), ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }

    @Test
    public void turnsBluetoothOnAndScans() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        openList();
        assertTrue(adapter.isEnabled());
        assertEquals(1, scans().size());
    }

    @Test
    public void asksForLocationAndScansAgainOnlyWhenGranted() {
        BleListActivity list = openList();
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION};
        assertEquals(location[0], shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        // The request code is taken from the request itself, so the test does not depend on its
        // value.
        int requestCode = shadowOf(list).getLastRequestedPermission().requestCode;
        Set<ScanCallback> first = new HashSet<>(scans());

        // A denial leaves the running scan in place; only a grant replaces it.
        list.onRequestPermissionsResult(requestCode, location, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(first, scans());
        list.onRequestPermissionsResult(requestCode, location, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, scans().size());
        assertNotEquals(first, scans());
    }

    @Test
    public void bluetoothDialogAsksOnlyWhenOffAndTurnsItOnOrExits() {
        BleListActivity list = openList();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        list.openBluetoothDialog();
        // With Bluetooth already on, no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(adapter).setEnabled(false);
        list.openBluetoothDialog();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.open_bluetoothAdapter), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(adapter.isEnabled());
        assertFalse(list.isFinishing());

        shadowOf(adapter).setEnabled(false);
        list.openBluetoothDialog();
        // Declining finishes the list instead of turning Bluetooth on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(list.isFinishing());
    }
}
