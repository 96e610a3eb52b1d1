/*
 * Wraps Android Bluetooth LE for one device at a time. It checks and toggles the adapter, scans
 * with a timeout, connects, and reads, writes and subscribes to characteristics; a static parser
 * also decodes raw advertising data. One shared instance owns the current BluetoothGatt, the
 * device and a connection state. The GATT callback, the connect calls and the write tasks all read
 * and change that state. Writes are queued on a single-thread executor that retries them, and GATT
 * results become Messages that a Handler passes to the registered BLECallback. Both scanning and
 * failed writes call disConnect, which stops queued writes and drops the link.
 */
package rallatra.topband.lib_ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEManager {

    /**
     * Shared instance. exit clears it, so the next getInstance builds a fresh manager with a new
     * executor, handler and state.
     */
    private static BLEManager bleManager = null;

    private BluetoothGatt gatt;
    private BluetoothDevice bluetoothDevice;
    /**
     * Receives every event the handler dispatches. While it is null, those events are dropped.
     */
    private BLECallback bleConnectStatuesCallback;
    /**
     * Set by each startScan and invoked by stopScan, so it learns of a manual stop as well as a
     * timeout.
     */
    private ScanCancleCallback scanTimeoutCallback;
    // 0: connecting, 1: connected, 2: disconnected
    private int connectStatus = 2;
    /**
     * Number of writeCharacteristic attempts per write. With 0, the retry loops make no attempt
     * and report failure.
     */
    private int resendCount = 3;
    /**
     * Holds either a BluetoothAdapter.LeScanCallback (API below 21, and the scan for given service
     * UUIDs) or a ScanCallback (API 21 and up); stopScan stops it by its type.
     */
    private Object leScanCallback;

    /**
     * Runs write tasks one at a time, in the order they were queued. disConnect shuts it down, and
     * the write methods then build a new one.
     */
    private ExecutorService threadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Message codes. Their arg1 values: onConnectedChanged uses 1 for connected and 2 for
     * disconnected; onServicesDiscovered uses 3 for success and 4 for failure; onWrite uses 7 for
     * success and 8 for failure.
     */
    private final int onServicesDiscovered = 1;
    private final int onConnectedChanged = 2;
    private final int onRead = 3;
    private final int onWrite = 4;
    private final int onNotification = 5;
    private final int onScan = 6;

    /**
     * Set by exit. The next disconnect callback then closes the client and clears gatt, instead of
     * keeping it for reconnect.
     */
    private boolean isExit = false;
    public boolean scanResult = false;
    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that first calls
     * getInstance. BLECallback methods therefore run on that thread, which must have a Looper.
     * GATT callbacks and write tasks arrive on other threads and reach the callback only through
     * this handler.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case onServicesDiscovered:
                    if (bleConnectStatuesCallback != null) {
                        bleConnectStatuesCallback.onServicesDiscovered(msg.arg1);
                    }
                    break;

                case onConnectedChanged:
                    if (bleConnectStatuesCallback != null) {
                        bleConnectStatuesCallback.onConnectedChanged(msg.arg1);
                    }
                    break;

                case onRead:
                    if (bleConnectStatuesCallback != null) {
                        bleConnectStatuesCallback.onRead((byte [])msg.obj);
                    }
                    break;

                case onWrite:
                    if (bleConnectStatuesCallback != null) {
                        bleConnectStatuesCallback.onWrite(BaseUtil.bytes2HexString((byte [])msg.obj), msg.arg1);
                    }
                    break;

                case onNotification:
                    if (bleConnectStatuesCallback != null) {
                        bleConnectStatuesCallback.onNotification((byte [])msg.obj);
                    }
                    break;

                default:
                    break;
            }
        }
    };


    private BLEManager() {

    }

    /**
     * Creates the instance lazily on first call and returns the same one afterwards, until exit
     * clears it.
     */
    public static BLEManager getInstance() {
        if (bleManager == null) {
            bleManager = new BLEManager();
        }

        return bleManager;
    }

    /**
     * 设置 发送/提交数据 功能的重发次数 默认3次
     */
    public void setResendCount(int resendCount) {
        this.resendCount = resendCount;
    }

    /**
     * 设置连接状态回调
     */
    public void setBleConnectStatuesCallback(BLECallback bleConnectStatuesCallback) {
        this.bleConnectStatuesCallback = bleConnectStatuesCallback;
    }

    /**
     * 判断手机蓝牙开关是否打开
     */
    public boolean isEnabledBluetooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) BleApplication.context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bleAdapter = bluetoothManager.getAdapter();
        if (bleAdapter != null) {
            // An adapter that is still turning on already counts as enabled, so the caller does
            // not try to enable it again.
            if (bleAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
                return true;
            } else {
                return bleAdapter.isEnabled();
            }
        } else {
            return false;
        }
    }

    /**
     * 打开手机上的蓝牙
     */
    public boolean enabledBluetooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) BleApplication.context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bleAdapter = bluetoothManager.getAdapter();
        if (bleAdapter != null) {
            // Enabling is requested only from off or turning off. An adapter that is already on or
            // turning on yields false, the same as a refused request.
            if (bleAdapter.getState() == BluetoothAdapter.STATE_OFF || bleAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) {
                return bleAdapter.enable();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 关闭手机上的蓝牙
     */
    public boolean disableBluetooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) BleApplication.context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bleAdapter = bluetoothManager.getAdapter();
        // Mirrors enabledBluetooth: only on or turning on leads to a disable request; any other
        // state returns false.
        if (bleAdapter != null && (bleAdapter.getState() == BluetoothAdapter.STATE_ON || bleAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON)) {
            return bleAdapter.disable();
        } else {
            return false;
        }
    }

    /**
     * 扫描蓝牙设备
     */
    public boolean startScan(final UUID[] serviceUuids, final BleScanResCallback callback, int timeOut, ScanCancleCallback timeoutCallback, Runnable scanTimeoutRunnable) {

        BluetoothManager bluetoothManager = (BluetoothManager) BleApplication.context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bleAdapter = bluetoothManager.getAdapter();
        // Requires a non-empty UUID array. If the adapter is in classic discovery, nothing starts
        // and false is returned.
        if (bleAdapter != null && serviceUuids != null && serviceUuids.length > 0 && !bleAdapter.isDiscovering()) {
            // Dropping the link first also shuts down the write executor, so queued writes are
            // discarded before scanning.
            disConnect();
            scanTimeoutCallback = timeoutCallback;
            // timeOut is in seconds. For example, 10 posts the runnable 10000 ms later, and
            // stopScan removes it again.
            handler.postDelayed(scanTimeoutRunnable, timeOut * 1000);
            // A scan still running is stopped first, so a restart leaves no scan behind.
            if (leScanCallback != null) {
                stopRunningScan(bleAdapter);
            }
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    if (leScanCallback != null) {
                        callback.onLeScan(device, rssi, scanRecord);
                    }
                }
            };
            // Uses the legacy filtered API on every API level. stopRunningScan recognises this
            // callback type and stops it with stopLeScan.
            return bleAdapter.startLeScan(serviceUuids, (BluetoothAdapter.LeScanCallback) leScanCallback);
        }

        return false;
    }

    /**
     * 扫描蓝牙设备
     */
    public boolean startScan(final BleScanResCallback callback, int timeOut, ScanCancleCallback timeoutCallback, Runnable scanTimeoutRunnable) {
        BluetoothManager bluetoothManager = (BluetoothManager) BleApplication.context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bleAdapter = bluetoothManager.getAdapter();
        if (bleAdapter != null && !bleAdapter.isDiscovering()) {
            disConnect();
            scanTimeoutCallback = timeoutCallback;
            // Removing any pending copy first means a restart within the timeout leaves one
            // deadline, counted from the newest start.
            handler.removeCallbacks(scanTimeoutRunnable);
            handler.postDelayed(scanTimeoutRunnable, timeOut * 1000);
            // scanResult tells whether this scan found a device; a scan still running is stopped
            // first, so a restart leaves no scan behind.
            scanResult = false;
            if (leScanCallback != null) {
                stopRunningScan(bleAdapter);
            }
            // Below API 21 only the legacy LeScanCallback exists; from 21 on, BluetoothLeScanner
            // is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                leScanCallback = new BluetoothAdapter.LeScanCallback() {
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        Log.i("test", "add=22=" + device.getName());
                        if (callback != null) {
                           scanResult = true;
                            callback.onLeScan(device, rssi, scanRecord);
                        }
                    }
                };
                return bleAdapter.startLeScan((BluetoothAdapter.LeScanCallback) leScanCallback);
            } else {
                BluetoothLeScanner mBluetoothLeScanner = bleAdapter.getBluetoothLeScanner();
                if (mBluetoothLeScanner != null) {
                    leScanCallback = new ScanCallback() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        public void onScanResult(int callbackType, ScanResult result) {
                            super.onScanResult(callbackType, result);
                            Log.i("test", "add=11=" + result.getDevice().getName());
                            if (callback != null) {
                                scanResult = true;
                                callback.onLeScan(result.getDevice(),result.getRssi(),result.getScanRecord().getBytes());
                            }
                        }

                        @Override
                        public void onScanFailed(int errorCode) {
                            Log.i("BLEManager", "onScanFailed: errorCode==" + errorCode);
                        }
                    };
                    // An empty filter list reports every advertiser, and low latency trades
                    // battery for faster results. onScanFailed only logs, so the true returned
                    // below means the scan was requested, not that it started.
                    mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                            (ScanCallback) leScanCallback);
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * 停止扫描
     */
    public void stopScan(Runnable scanTimeoutRunnable) {
        BluetoothManager bluetoothManager = (BluetoothManager) BleApplication.context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bleAdapter = bluetoothManager.getAdapter();
        // The timeout is cancelled and the cancel callback fires even when no adapter is present.
        handler.removeCallbacks(scanTimeoutRunnable);
        if (scanTimeoutCallback != null) {
            scanTimeoutCallback.scanCancle();
        }

        if (bleAdapter != null) {
            stopRunningScan(bleAdapter);
        }
    }

    /**
     * Stops the scan of leScanCallback through the API that matches its type.
     */
    private void stopRunningScan(BluetoothAdapter bleAdapter) {
        // On API 21+, a LeScanCallback left by the UUID-filtered scan still goes to stopLeScan,
        // because BluetoothLeScanner.stopScan accepts only a ScanCallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !(leScanCallback instanceof BluetoothAdapter.LeScanCallback)) {
            BluetoothLeScanner mBluetoothLeScanner = bleAdapter.getBluetoothLeScanner();
            if (mBluetoothLeScanner != null) {
                mBluetoothLeScanner.stopScan((ScanCallback) leScanCallback);
            }
        } else {
            bleAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) leScanCallback);
        }
    }

    /**
     * 连接设备
     */
    public boolean connect(boolean autoConnect, BluetoothDevice device) {
        if (device != null) {
            // Status 0 (connecting) until onConnectionStateChange reports a result. Any previous
            // client is closed, so one GATT client is open per connect call.
            connectStatus = 0;
            if (gatt != null) {
                gatt.close();
            }
            bluetoothDevice = device;
            // Returns at once. The outcome arrives later through callback, as onConnectedChanged
            // or onServicesDiscovered messages.
            gatt = bluetoothDevice.connectGatt(BleApplication.context, autoConnect, callback);
            Log.i("BLE", device.getName() + "==BLE connect onConnectionStateChange==" + gatt);
            return gatt != null;
        }
        return false;
    }

    /**
     * 重新连接设备
     */
    public boolean reconnect(boolean autoConnect) {
        // Only a known device in state 2 (disconnected) is reconnected; a connecting or connected
        // link returns false.
        if (bluetoothDevice != null && connectStatus == 2) {
            disConnect();
            // The old client is closed so that its system GATT slot is freed.
            if (gatt != null) {
                gatt.close();
            }
            connectStatus = 0;
            try {
                // Blocks the calling thread for 500 ms between closing the old client and opening
                // the new one. An interrupt just ends the wait early.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            // The new client is not stored here. onConnectionStateChange assigns it to gatt when
            // the first state change arrives, and until then gatt still refers to the closed
            // client.
            BluetoothGatt res = bluetoothDevice.connectGatt(BleApplication.context, autoConnect, callback);
            return res != null;
        }
        return false;
    }

    /**
     * 设置特征值通知
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (gatt != null && characteristic != null) {
            // Every descriptor of the characteristic is written with the enable or disable value.
            for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
            // The result reflects only local registration. The descriptor writes above report
            // through the GATT callback, which does not handle descriptors.
            return gatt.setCharacteristicNotification(characteristic, enable);
        }
        return false;
    }

    /**
     * 获取GATT
     */
    public BluetoothGatt getGatt() {
        return gatt;
    }

    /**
     * 通过 UUIDS 获取读特征值
     */
    public BluetoothGattCharacteristic getGattCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        // Returns null when there is no client, the service is absent or the characteristic is
        // absent.
        if (gatt != null && gatt.getService(serviceUuid) != null) {
            return gatt.getService(serviceUuid).getCharacteristic(characteristicUuid);
        }
        return null;
    }

    /**
     * 通过 UUIDS 获取写特征值
     */
    public BluetoothGattCharacteristic getGattCharacteristic(UUID serviceUuid, UUID characteristicUuid, int writeType) {
        if (gatt != null && gatt.getService(serviceUuid) != null) {
            BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuid).getCharacteristic(characteristicUuid);
            if (characteristic != null) {
                // The write type is set on the characteristic object itself, so it stays in effect
                // for later writes through the other overload too.
                characteristic.setWriteType(writeType);
            }

            return characteristic;
        }

        return null;
    }

    /**
     * 获取连接状态
     */
    public int getConnectionState() {
        // Reports 2 (disconnected) until both a client and a device exist, whatever connectStatus
        // holds.
        if (gatt != null && bluetoothDevice != null) {
            return connectStatus;
        } else {
            return 2;
        }
    }

    /**
     * 写数据
     */
    public void writeCharacteristic(String data, UUID serviceUuid, UUID characteristicUuid, int writeType, final boolean isHex) {
        // Rebuilds the executor after disConnect has shut it down; without this, execute would
        // reject the task.
        if (threadExecutor == null || threadExecutor.isShutdown()) {
            threadExecutor = Executors.newSingleThreadExecutor();
        }
        // Queued, not sent. The result reaches BLECallback.onWrite later on the handler thread.
        threadExecutor.execute(new SendRunable(data, isHex, serviceUuid, characteristicUuid, writeType));
    }

    /**
     * 写数据
     */
    public void writeCharacteristic(String data, UUID serviceUuid, UUID characteristicUuid, final boolean isHex) {
        if (threadExecutor == null || threadExecutor.isShutdown()) {
            threadExecutor = Executors.newSingleThreadExecutor();
        }
        threadExecutor.execute(new SendRunable2(data, serviceUuid, characteristicUuid, isHex));
    }

    /**
     * 读取数据
     */
    public boolean readCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        if (gatt != null) {
            // The value arrives through onCharacteristicRead as an onRead message. The boolean
            // only says whether the read request was accepted.
            BluetoothGattCharacteristic gattCharacteristic = BLEManager.getInstance().getGattCharacteristic(serviceUuid, characteristicUuid);
            if (gattCharacteristic != null) {
                return gatt.readCharacteristic(gattCharacteristic);
            }
        }
        return false;
    }

    /**
     * Write task that uses the characteristic's current write type, retries with pauses, and
     * reports through onWrite.
     */
    class SendRunable2 implements Runnable {

        private String order;

        private boolean isHex;

        private UUID serviceUuid;

        private UUID characteristicUuid;

        public SendRunable2(String order, UUID serviceUuid, UUID characteristicUuid,
                            boolean isHex) {
            super();
            this.order = order;
            this.isHex = isHex;
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
        }

        @Override
        public void run() {
            if (gatt != null && connectStatus == 1) {
                BluetoothGattCharacteristic gattCharacteristic = BLEManager.getInstance().getGattCharacteristic(serviceUuid, characteristicUuid);
                if (gattCharacteristic != null) {
                    if (isHex) {
                        // With isHex, the text is converted to bytes by BaseUtil.getHexData.
                        gattCharacteristic.setValue(BaseUtil.getHexData(order));
                    } else {
                        // Without isHex, the text is sent as its bytes in the platform default
                        // charset.
                        gattCharacteristic.setValue(order.getBytes());
                    }
                    int index = 0;
                    // With resendCount 3: if attempts 1 and 2 return false and attempt 3 returns
                    // true, index ends at 2, below 3, so arg1 is 7. If all three fail, index
                    // reaches 3 and arg1 is 8. Each failed attempt is followed by 100 ms.
                    while (index < resendCount) {
                        if (gatt.writeCharacteristic(gattCharacteristic)) break;
                        index++;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // disConnect cancelled this write: no more attempts, reported as failed.
                            index = resendCount;
                        }
                    }
                    Message message = handler.obtainMessage(onWrite);
                    // The report carries the original text bytes, even for hex input. The handler
                    // renders them with BaseUtil.bytes2HexString.
                    message.obj = order.getBytes();
                    if (index >= resendCount) {
                        message.arg1 = 8;
                    } else {
                        message.arg1 = 7;
                    }
                    // This reports whether the write was queued. onCharacteristicWrite later posts
                    // a second onWrite with the actual GATT status and the bytes that were
                    // written.
                    handler.sendMessage(message);
                    try {
                        // Spaces this write from the next queued one by 100 ms.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                } else {
                    // A missing service or characteristic ends the connection, and the write is
                    // reported as failed with arg1 8.
                    disConnect();
                    Message message = handler.obtainMessage(onWrite);
                    message.obj = order.getBytes();
                    message.arg1 = 8;
                    handler.sendMessage(message);
                }
            } else {
                disConnect();
                Message message = handler.obtainMessage(onWrite);
                message.obj = order.getBytes();
                message.arg1 = 8;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Write task like SendRunable2 that first sets the given write type. Its retries follow each
     * other with no pause, and an interrupt does not end them.
     */
    class SendRunable implements Runnable {

        private String order;

        private boolean isHex;

        private UUID serviceUuid;

        private UUID characteristicUuid;

        private int writeType;

        public SendRunable(String order, boolean isHex, UUID serviceUuid,
                           UUID characteristicUuid, int writeType) {
            super();
            this.order = order;
            this.isHex = isHex;
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
            this.writeType = writeType;
        }

        @Override
        public void run() {
            if (gatt != null && connectStatus == 1) {
                // The overload with writeType sets the write type on the characteristic before it
                // is filled.
                BluetoothGattCharacteristic gattCharacteristic = BLEManager.getInstance().getGattCharacteristic(serviceUuid, characteristicUuid, writeType);
                if (gattCharacteristic != null) {
                    if (isHex) {
                        gattCharacteristic.setValue(BaseUtil.getHexData(order));
                    } else {
                        gattCharacteristic.setValue(order.getBytes());
                    }
                    int index = 0;
                    while (index < resendCount) {
                        if (gatt.writeCharacteristic(gattCharacteristic)) break;
                        index++;
                    }
                    Message message = handler.obtainMessage(onWrite);
                    message.obj = order.getBytes();
                    if (index >= resendCount) {
                        message.arg1 = 8;
                    } else {
                        message.arg1 = 7;
                    }
                    handler.sendMessage(message);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                } else {
                    disConnect();
                    Message message = handler.obtainMessage(onWrite);
                    message.obj = order.getBytes();
                    message.arg1 = 8;
                    handler.sendMessage(message);
                }
            } else {
                disConnect();
                Message message = handler.obtainMessage(onWrite);
                message.obj = order.getBytes();
                message.arg1 = 8;
                handler.sendMessage(message);
            }
        }

    }

    public void disConnect() {
        Log.i("BLE", "conn disConnect");
        // shutdownNow interrupts a running write task and discards queued ones.
        threadExecutor.shutdownNow();
        if (gatt != null) {
            gatt.disconnect();
            // The state becomes 2 at once, so write tasks still queued see the link as down. The
            // client is not closed here, which lets reconnect reuse the device.
            connectStatus = 2;
        }
    }

    public void exit() {
        // Does not disconnect. It marks the exit and clears the callback and the instance, and the
        // close happens on the next disconnect callback.
        isExit = true;
        bleConnectStatuesCallback = null;
        bleManager = null;
    }

    /**
     * The platform invokes these on its own binder thread. Each result is therefore posted to
     * handler, not delivered to BLECallback directly.
     */
    private BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i("BLE", bluetoothDevice.getName() + "==BLE onConnectionStateChange==" + newState);
            // Adopting the callback's client is how a client opened by reconnect becomes the
            // stored gatt.
            BLEManager.this.gatt = gatt;
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                // If discovery cannot start, the link is dropped and failure 0x04 is posted
                // instead of the connected state.
                if (!gatt.discoverServices()) {
                    disConnect();
                    Message message = handler.obtainMessage(onServicesDiscovered);
                    message.arg1 = 0x04;
                    handler.sendMessage(message);
                    return;
                }
                // Marked connected as soon as discovery has started; onServicesDiscovered sets the
                // final state.
                connectStatus = 1;
                Message message = handler.obtainMessage(onConnectedChanged);
                message.arg1 = 0x01;
                handler.sendMessage(message);
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                connectStatus = 2;
                Message message = handler.obtainMessage(onConnectedChanged);
                message.arg1 = 0x02;
                handler.sendMessage(message);

                // The client is kept for reconnect unless exit was called, in which case it is
                // closed and cleared here.
                if (BLEManager.this.gatt != null && isExit) {
                    BLEManager.this.gatt.close();
                    BLEManager.this.gatt = null;
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i("BLE", bluetoothDevice.getName() + "==BLE onServicesDiscovered onConnectionStateChange==" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connectStatus = 1;
                Message message = handler.obtainMessage(onServicesDiscovered);
                message.arg1 = 0x03;
                handler.sendMessage(message);
            } else {
                connectStatus = 2;
                // Only GATT_FAILURE drops the link; other error statuses just report failure 4
                // with state 2.
                if (status == BluetoothGatt.GATT_FAILURE) {
                    disConnect();
                }
                Message message = handler.obtainMessage(onServicesDiscovered);
                message.arg1 = 0x04;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.i("BLE", "onCharacteristicRead");
            // Failed or empty reads are not forwarded, so the caller gets no onRead for them.
            if (status == BluetoothGatt.GATT_SUCCESS && characteristic.getValue().length > 0) {
                Message message = handler.obtainMessage(onRead);
                message.obj = characteristic.getValue();
                handler.sendMessage(message);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.i("BLE", "onCharacteristicWrite== " + status);
            // Completion report for a write: GATT_SUCCESS maps to 7, and any other status to 8.
            Message message = handler.obtainMessage(onWrite);
            message.obj = characteristic.getValue();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                message.arg1 = 7;
            } else {
                message.arg1 = 8;
            }
            handler.sendMessage(message);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.i("BLE", "onCharacteristicChanged");
            if (characteristic.getValue().length > 0) {
                Message message = handler.obtainMessage(onNotification);
                message.obj = characteristic.getValue();
                handler.sendMessage(message);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {

        }

    };


    /**
     * Told by stopScan that the scan was stopped.
     */
    public interface ScanCancleCallback {
        void scanCancle();
    }

    /**
     * Decodes advertising data as AD structures: a length byte, a type byte, then length minus 1
     * data bytes. For example, 02 01 06 03 03 0D 18 yields flags 6, then a 16-bit UUID. Repeated
     * fields overwrite earlier ones, so the last value of each kind wins.
     */
    public static ParsedAd parseData(byte[] adv_data) {
        ParsedAd parsedAd = new ParsedAd();
        ByteBuffer buffer = ByteBuffer.wrap(adv_data).order(ByteOrder.LITTLE_ENDIAN);
        // More than 2 bytes must remain. A trailing structure of exactly two bytes, or a lone
        // length byte, is not read.
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xFF;
            if (length == 0)
                break;

            byte type = buffer.get();
            // The length byte counts the type byte, so only length minus 1 data bytes follow it.
            length -= 1;
            // A structure claiming more bytes than remain ends parsing and keeps the fields
            // decoded so far.
            if (length > buffer.remaining())
                break;
            switch (type) {
            case 0x01: // Flags
                if (length >= 1) {
                    parsedAd.flags = buffer.get();
                    length--;
                }
                break;
            case 0x02: // Partial list of 16-bit UUIDs
            case 0x03: // Complete list of 16-bit UUIDs
            case 0x14: // List of 16-bit Service Solicitation UUIDs
                while (length >= 2) {
                    // Little-endian, so bytes 0D 18 give the short 0x180D and the UUID
                    // 0000180d-0000-1000-8000-00805f9b34fb. A negative short is formatted as its
                    // unsigned 16-bit value.
                    parsedAd.uuid = UUID.fromString(String.format(
                            "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort()));
                    length -= 2;
                }
                break;
            case 0x04: // Partial list of 32 bit service UUIDs
            case 0x05: // Complete list of 32 bit service UUIDs
                while (length >= 4) {
                    parsedAd.uuid = UUID.fromString(String.format(
                            "%08x-0000-1000-8000-00805f9b34fb", buffer.getInt()));
                    length -= 4;
                }
                break;
            case 0x06: // Partial list of 128-bit UUIDs
            case 0x07: // Complete list of 128-bit UUIDs
            case 0x15: // List of 128-bit Service Solicitation UUIDs
                while (length >= 16) {
                    // Stored least significant half first, matching the little-endian byte order.
                    long lsb = buffer.getLong();
                    long msb = buffer.getLong();
                    parsedAd.uuid = new UUID(msb, lsb);
                    length -= 16;
                }
                break;
            case 0x08: // Short local device name
            case 0x09: // Complete local device name

            // Reads every remaining byte of the structure, decodes it with the default charset and
            // trims it. length is then set to 0 so that the skip below does nothing.
            byte sb[] = new byte[length];

            buffer.get(sb,0,length);
            length = 0;

            parsedAd.localName = new String(sb).trim();

                break;
            // type is a signed byte, so the cast is needed for 0xFF to match.
            case (byte) 0xFF: // Manufacturer Specific data
                if (length >= 2) {
                    // Only the first two data bytes are read, as a little-endian short; the rest
                    // of the structure is skipped below.
                    parsedAd.manufacturer = buffer.getShort();
                    length -= 2;
                }
                break;
            default: // skip
                break;
            }
            // Skips the bytes a case did not read, such as unknown types or leftover manufacturer
            // data, so the next length byte is aligned.
            if (length > 0) {
                ((Buffer) buffer).position(buffer.position() + length);
            }
        }

        return parsedAd;
    }

}
