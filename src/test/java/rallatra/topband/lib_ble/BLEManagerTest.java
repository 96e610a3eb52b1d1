/*
 * Tests the BLEManager singleton under Robolectric against a StandInBattery that drives the
 * Bluetooth shadows. The tests cover the radio switch, legacy scanning, reads and writes, link
 * drops and reconnects, exit, and advertisement parsing. Each test gets a fresh manager from
 * newManager. The connect helper installs a callback that turns every report into a string in
 * events, so the assertions compare text. Work posted to the main looper runs only when idle()
 * drains it, and write reports come from another thread, so awaitEvent polls until the expected
 * line shows up.
 */
package rallatra.topband.lib_ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rallatra.topband.lib_ble.constant.Constant;
import standin.StandInBattery;

@RunWith(RobolectricTestRunner.class)
public class BLEManagerTest {
    /**
     * The callback fills this list and the assertions read it; entries keep the order of arrival,
     * which the read test checks.
     */
    private final List<String> events = new ArrayList<>();
    private StandInBattery battery;
    private BLEManager ble;

    @Before
    public void newManager() {
        // exit() comes first so that getInstance builds a new manager; the exit test shows
        // getInstance then returns a different object, so no state carries over from the previous
        // test.
        BLEManager.getInstance().exit();
        ble = BLEManager.getInstance();
        // The constructor installs a connection interceptor on this device, so any connection the
        // manager opens later reaches this battery.
        battery = new StandInBattery("C4:00:00:00:00:01", "Alpha");
    }

    /** Connects to the stand-in battery; events records what the manager reports. */
    private void connect() {
        ble.setBleConnectStatuesCallback(new BLECallback() {
            public void onConnectedChanged(int status) {
                events.add("connected " + status);
            }

            public void onServicesDiscovered(int discovered) {
                events.add("services " + discovered);
            }

            public void onRead(byte[] data) {
                events.add("read " + new String(data));
            }

            public void onWrite(String data, int status) {
                events.add("write " + data + " " + status);
            }

            public void onNotification(byte[] data) {
            }
        });
        // connect returns with state 0 because the battery posts linkUp to the main looper; the
        // state becomes 1 only after idle() runs that post.
        assertTrue(ble.connect(false, battery.device));
        assertEquals(0, ble.getConnectionState());
        idle();
        assertEquals(1, ble.getConnectionState());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the write thread's report. */
    private void awaitEvent(String event) throws InterruptedException {
        // 200 rounds of 10 ms allow about two seconds, and each round also drains the main looper
        // in case the report is posted there.
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    @Test
    public void bluetoothSwitchFollowsTheRadioState() {
        // The adapter's enabled flag is false while its state says turning on, so these asserts
        // show the switch follows the state; enabling while on returns false, enabling while
        // turning off returns true, and disabling returns true once, then false.
        ShadowBluetoothAdapter radio = shadowOf(BluetoothAdapter.getDefaultAdapter());
        radio.setEnabled(false);
        radio.setState(BluetoothAdapter.STATE_TURNING_ON);
        assertTrue(ble.isEnabledBluetooth());
        assertFalse(ble.enabledBluetooth());
        radio.setState(BluetoothAdapter.STATE_TURNING_OFF);
        assertFalse(ble.isEnabledBluetooth());
        assertTrue(ble.enabledBluetooth());
        assertTrue(ble.isEnabledBluetooth());
        assertTrue(ble.disableBluetooth());
        assertFalse(ble.isEnabledBluetooth());
        assertFalse(ble.disableBluetooth());
    }

    @Test
    public void legacyScanForServiceUuidsReportsBatteriesAndStopAlwaysTellsTheCancel() {
        List<String> found = new ArrayList<>();
        int[] cancels = {0};
        Runnable timeout = () -> { };
        UUID[] service = {Constant.UUID_SERVICE};
        // An empty UUID array is refused, so no scan starts and nothing is found.
        assertFalse(ble.startScan(new UUID[0], (device, rssi, record) -> found.add(device.getName()), 10, () -> cancels[0]++, timeout));
        assertTrue(ble.startScan(service, (device, rssi, record) -> found.add(device.getName() + " " + rssi), 10, () -> cancels[0]++, timeout));
        // advertise hands the record to every running legacy callback; this one appends name and
        // rssi, giving "Alpha -50".
        battery.advertise(-50);
        assertEquals("[Alpha -50]", found.toString());

        // The cancel callback runs on every stopScan, even when no scan is left: the count goes to
        // 1, then to 2.
        ble.stopScan(timeout);
        assertEquals(1, cancels[0]);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        ble.stopScan(timeout);
        assertEquals(2, cancels[0]);
    }

    @Test
    public void readsAndWritesOnAConnectedBattery() throws Exception {
        connect();
        assertTrue(ble.readCharacteristic(Constant.UUID_SERVICE, Constant.UUID_RENAME));
        idle();
        // The service report (3) comes before connected 1, and the rename characteristic starts
        // out holding the device name.
        assertEquals("[services 3, connected 1, read Alpha]", events.toString());

        // The report shows the written bytes as hex and status 7: "Beta" gives 42 65 74 61. The
        // write type reaches the characteristic unchanged.
        ble.writeCharacteristic("Beta", Constant.UUID_SERVICE, Constant.UUID_RENAME, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, false);
        awaitEvent("write 42657461 7");
        assertEquals("Beta", new String(battery.written()));
        assertEquals(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, battery.rename.getWriteType());
        // With the last argument true, "410B" is taken as hex and the battery receives 0x41 0x0B,
        // yet the report still shows the text's characters 34 31 30 42.
        ble.writeCharacteristic("410B", Constant.UUID_SERVICE, Constant.UUID_RENAME, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, true);
        awaitEvent("write 34313042 7");
        assertEquals("410B", BaseUtil.bytes2HexString(battery.written()));

        // The notify characteristic has no write property, and the write reports status 8 instead
        // of 7.
        ble.writeCharacteristic("Gamma", Constant.UUID_SERVICE, Constant.UUID_NOTIFY, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, false);
        awaitEvent("write 47616D6D61 8");
        // After setResendCount(0), a write to the rename characteristic also reports 8 and leaves
        // the battery's last bytes at 410B.
        ble.setResendCount(0);
        ble.writeCharacteristic("Delta", Constant.UUID_SERVICE, Constant.UUID_RENAME, false);
        awaitEvent("write 44656C7461 8");
        assertEquals("410B", BaseUtil.bytes2HexString(battery.written()));
    }

    @Test
    public void afterADropWritesFailAndReconnectClosesTheOldClientAndLinksAgain() throws Exception {
        connect();
        battery.linkDown();
        idle();
        // After the drop the state is 2, but the client is not yet closed.
        assertEquals(2, ble.getConnectionState());
        assertFalse(shadowOf(battery.gatt()).isClosed());
        ble.writeCharacteristic("Beta", Constant.UUID_SERVICE, Constant.UUID_RENAME, false);
        awaitEvent("write 42657461 8");

        // reconnect makes the interceptor replace battery.gatt(), so the dropped client must be
        // captured first.
        BluetoothGatt dropped = battery.gatt();
        assertTrue(ble.reconnect(false));
        idle();
        assertTrue(shadowOf(dropped).isClosed());
        // The device now holds two clients: the closed one and the new one that links at 1.
        assertEquals(2, shadowOf(battery.device).getBluetoothGatts().size());
        assertEquals(1, ble.getConnectionState());
    }

    @Test
    public void exitClosesTheGattOnTheNextDisconnect() {
        connect();
        ble.exit();
        assertNotSame(ble, BLEManager.getInstance());
        // No idle() follows, so the close happens directly inside the disconnection callback.
        battery.linkDown();
        assertTrue(shadowOf(battery.gatt()).isClosed());
    }

    @Test
    public void parseDataReadsUuidListsNameAndManufacturer() {
        // Each structure is length, type, value: 02 01 06 gives flags 6, 03 03 E0 FF a 16-bit UUID
        // in little-endian order, 06 09 the name "Alpha", and 05 FF a manufacturer id read
        // little-endian from 4C 00.
        ParsedAd ad = BLEManager.parseData(BaseUtil.getHexData("0201060303E0FF0609416C70686105FF4C000215"));
        assertEquals(Constant.UUID_SERVICE, ad.uuid);
        assertEquals("Alpha", ad.localName);
        assertEquals(0x004C, ad.manufacturer);
        assertEquals(6, ad.flags);
        // Type 05 carries a 32-bit UUID; 78 56 34 12 read little-endian gives 12345678 inside the
        // base UUID.
        assertEquals("12345678-0000-1000-8000-00805f9b34fb", BLEManager.parseData(BaseUtil.getHexData("050578563412")).uuid.toString());
        // Type 07 carries 16 bytes in reverse order, so the last byte, 00, becomes the first in
        // the UUID text.
        ad = BLEManager.parseData(BaseUtil.getHexData("1107FBEEDDCCBBAA99887766554433221100"));
        assertEquals("00112233-4455-6677-8899-aabbccddeefb", ad.uuid.toString());

        // The name structure claims 5 bytes but only 3 follow, so no name is taken.
        assertNull(BLEManager.parseData(BaseUtil.getHexData("020106" + "0509416C")).localName);
        // A zero length ends the parsing, so the UUID structure after it is never read.
        ad = BLEManager.parseData(BaseUtil.getHexData("00" + "0303E0FF"));
        assertNull(ad.uuid);
    }
}
