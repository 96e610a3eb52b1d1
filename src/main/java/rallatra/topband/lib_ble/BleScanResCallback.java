package rallatra.topband.lib_ble;

import android.bluetooth.BluetoothDevice;

/**
 * One advertisement seen by a scan that BLEManager.startScan runs.
 */
public interface BleScanResCallback {
    /**
     * rssi is in dBm; scanRecord holds the advertisement's raw bytes.
     */
    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
