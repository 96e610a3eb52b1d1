package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

import rallatra.topband.lib_ble.constant.Constant;

/**
 * Stand-in for a battery pack in Bluetooth LE range. A battery is a device, so it is not rebuilt:
 * this drives Robolectric's Bluetooth shadows (the phone) the way a pack would. It advertises its
 * service and name to running scans, offers its service when the app connects, reports its
 * readings as frames of its protocol in 20-byte notifications, and keeps what the app writes.
 */
public class StandInBattery {
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Frame start and end bytes, as MyApp configures the protocol. */
    static final byte HEAD = 65;
    static final byte END = 11;

    public final BluetoothDevice device;
    public final BluetoothGattCharacteristic notify;
    public final BluetoothGattCharacteristic rename;
    /** The readings that the next frame carries. */
    public int voltage = 12850;
    public int current = 0;
    public int capacity = 50000;
    public int cycles = 10;
    public int soc = 80;
    /** Tenths of a kelvin: 2981 is 25.0 degrees. */
    public int temperature = 2981;
    public int status = 0;
    public int afeStatus = 0;
    public int[] cells = {3300, 3310, 3290, 3305};
    /** 121, 88 or 66 bytes: frames of packs with up to 16, 8 or 4 cells. */
    public int frameLength = 121;
    /** False: the app cannot turn notifications on. */
    public boolean notifiable = true;
    private final BluetoothGattService service;
    private BluetoothGatt gatt;

    public StandInBattery(String address, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        service = new BluetoothGattService(Constant.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(Constant.UUID_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        rename = new BluetoothGattCharacteristic(Constant.UUID_RENAME,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        rename.setValue(name);
        service.addCharacteristic(notify);
        service.addCharacteristic(rename);
        // The link comes up a moment after the app asks for it, on the main looper.
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            gatt = newGatt;
            shadowOf(gatt).addDiscoverableService(service);
            if (notifiable) {
                shadowOf(gatt).allowCharacteristicNotification(notify);
            }
            new Handler(Looper.getMainLooper()).post(this::linkUp);
        });
    }

    /** Flags, then the battery's 16-bit service UUID when withService, then the complete name. */
    public byte[] advertisement(boolean withService) {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        if (withService) {
            int uuid16 = (int) (Constant.UUID_SERVICE.getMostSignificantBits() >>> 32);
            record.write(new byte[]{3, 0x03, (byte) uuid16, (byte) (uuid16 >> 8)}, 0, 4);
        }
        byte[] name = device.getName().getBytes();
        record.write(name.length + 1);
        record.write(0x09);
        record.write(name, 0, name.length);
        return record.toByteArray();
    }

    /** Hands one advertisement to every LE scan that is running. */
    public void advertise(int rssi, boolean withService) {
        byte[] record = advertisement(withService);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, rssi, record);
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    public void advertise(int rssi) {
        advertise(rssi, true);
    }

    public BluetoothGatt gatt() {
        return gatt;
    }

    public void linkUp() {
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    public void linkDown() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /** The last bytes the app wrote to the battery. */
    public byte[] written() {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    /**
     * The frame of the readings: the head byte, the data bytes as upper-case hex (little-endian
     * fields, the cells from byte 22, zeros up to 54 bytes in a 121-byte frame, else up to 6
     * characters before its end), their 16-bit sum as 4 hex digits high byte first, filler digits
     * and the end byte.
     */
    public byte[] frame() {
        StringBuilder hex = new StringBuilder();
        hexLe(hex, voltage, 4);
        hexLe(hex, current, 4);
        hexLe(hex, capacity, 4);
        hexLe(hex, cycles, 2);
        hexLe(hex, soc, 2);
        hexLe(hex, temperature, 2);
        hexLe(hex, status, 1);
        hexLe(hex, 0, 1);
        hexLe(hex, afeStatus, 1);
        hexLe(hex, 0, 1);
        for (int cell : cells) {
            hexLe(hex, cell, 2);
        }
        while (hex.length() < (frameLength == 121 ? 108 : frameLength - 6)) {
            hex.append('0');
        }
        int sum = 0;
        for (int i = 0; i < hex.length(); i += 2) {
            sum += Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        hex.append(String.format("%04X", sum & 0xFFFF));
        while (hex.length() < frameLength - 2) {
            hex.append('0');
        }
        byte[] frame = new byte[hex.length() + 2];
        frame[0] = HEAD;
        System.arraycopy(hex.toString().getBytes(), 0, frame, 1, hex.length());
        frame[frame.length - 1] = END;
        return frame;
    }

    /** Sends the readings' frame and one more end byte, which closes it for the app's parser. */
    public void sendReadings() {
        byte[] frame = frame();
        byte[] data = Arrays.copyOf(frame, frame.length + 1);
        data[frame.length] = END;
        notifyBytes(data);
    }

    /** Sends bytes as notifications of the notify characteristic, 20 bytes a piece. */
    public void notifyBytes(byte[] data) {
        for (int i = 0; i < data.length; i += 20) {
            notify.setValue(Arrays.copyOfRange(data, i, Math.min(data.length, i + 20)));
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        }
    }

    private static void hexLe(StringBuilder hex, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            hex.append(String.format("%02X", (value >> (8 * i)) & 0xFF));
        }
    }
}
