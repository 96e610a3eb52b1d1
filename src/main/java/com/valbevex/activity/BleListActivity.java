/*
 * Scans for BLE devices, lists those whose advertisement carries the app's service UUID, and
 * connects to the one the user taps. Scan results arrive on the library's callback and are posted
 * as message 1 to a main-thread Handler; addDevice then appends them to the adapter. batterList
 * keeps the full list while the adapter may show a name-filtered subset from the search box.
 * Pull-to-refresh, startScan and the scan-timeout runnable all lead to onRefresh, which restarts
 * the scan and marks the list for clearing. After a tap, a loading dialog stays up until
 * onServicesDiscovered either opens MainActivity with the tapped device or reports failure.
 */
package com.valbevex.activity;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevex.R;
import com.valbevex.adapter.BleListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rallatra.topband.lib_ble.BLEManager;
import rallatra.topband.lib_ble.BaseUtil;
import rallatra.topband.lib_ble.BleScanResCallback;
import rallatra.topband.lib_ble.ParsedAd;
import rallatra.topband.lib_ble.constant.Constant;
import rallatra.topband.lib_ble.entity.BatteryEntity;
import rallatra.topband.lib_ble.utils.LogHelper;

public class BleListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Dialog shown while a tapped device connects; dissMissDialog dismisses it and sets it back to
     * null.
     */
    private Dialog dialogLoading;
    private final int mDelayTime = 10;
    private ListView listBle;
    private BleListAdapter mBleListAdapter;
    /**
     * Set by onRefresh and consumed by addDevice, so the old list stays visible until the first
     * result of the new scan arrives, and only then is it emptied.
     */
    private boolean isNeedClear = false;
    /**
     * Adapter position of the accepted tap. It is read again in doItemClick and
     * start2MainActivity, so it indexes whatever list the adapter holds at those moments, filtered
     * or not.
     */
    private int mClickPosition;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Time in milliseconds of the last accepted tap, used by onItemClick to ignore taps within
     * 1000 ms of it.
     */
    private long clickDelay = 0;
    private SearchView searchView;
    private TextView textVersion;
    /**
     * Full unfiltered device list taken from the adapter after each add; it stays null until the
     * first matching device is found.
     */
    private List<BatteryEntity> batterList;
    /**
     * Last search text; addDevice reapplies it so new devices respect the current filter.
     */
    private String filterStr;
    private final BleScanResCallback callback = new BleScanResCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            ParsedAd data = BLEManager.parseData(scanRecord);
            // Only devices whose advertised UUID holds the service UUID are kept; the match is a
            // substring test on the UUID's string form.
            if (data.uuid != null && data.uuid.toString().indexOf(Constant.UUID_SERVICE.toString()) != -1) {
                BatteryEntity batteryEntity = new BatteryEntity(device, rssi);
                // what = 1 is the only case handleMessage acts on; the entity travels in obj so
                // the adapter is touched only on the Handler's thread.
                Message msg = mHandler.obtainMessage(1);
                msg.obj = batteryEntity;
                mHandler.sendMessage(msg);
            }

        }
    };

    /**
     * Stops the pull-to-refresh spinner when the library reports that the scan was cancelled.
     */
    private final BLEManager.ScanCancleCallback scanCancleCallback = new BLEManager.ScanCancleCallback() {
        @Override
        public void scanCancle() {
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so addDevice and the adapter
     * changes run there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    addDevice((BatteryEntity) msg.obj);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_list);
        // Without BLE support the activity shows a toast and finishes, and no scan or UI setup
        // happens.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, getString(R.string.unsupport_BLE), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Android 6.0 and later deliver BLE scan results only with location permission; if a
            // request is needed, onRequestPermissionsResult starts another scan once it is
            // granted.
            mayRequestLocation();
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            if (!mBluetoothAdapter.isEnabled()) {
                // Unlike BaseActivity's dialog, this turns the radio on directly without asking
                // the user.
                mBluetoothAdapter.enable();
            }
            initUI();
            initListener();
            //开始扫描
            startScan();
        }
    }

    protected void initUI() {
        textVersion = (TextView) findViewById(R.id.text_version);
        textVersion.setText(getString(R.string.version) + BaseUtil.getVersionName(this));
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mBleListAdapter = new BleListAdapter(this);
        listBle = (ListView) findViewById(R.id.list_ble);
        listBle.setAdapter(mBleListAdapter);
        searchView = (SearchView) findViewById(R.id.searchview);
        // Makes the query text white and the hint translucent so they show on the search bar's
        // background.
        if (searchView != null) {
            TextView textView = (TextView) searchView.findViewById(R.id.search_src_text);
            textView.setTextColor(Color.WHITE);
            textView.setHintTextColor(getResources().getColor(R.color.c_6fffffff));
            try {
                // Reflection reaches SearchView's private mSearchPlate view to make its underline
                // background transparent; if no field has that name, the exception is caught and
                // the stock look stays.
                Field ownField = searchView.getClass().getDeclaredField("mSearchPlate");
                ownField.setAccessible(true);
                View mView = (View) ownField.get(searchView);
                mView.setBackgroundResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    protected void initListener() {
        listBle.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Filtering runs on every keystroke; returning false from both methods leaves SearchView's
        // default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterStr = newText;
                filterList(newText);
                return false;
            }
        });
    }

    /**
     * Keeps devices whose name contains the text, ignoring case; for example "bat" matches
     * "Battery01". Devices with a null name are always dropped, and empty text keeps every named
     * device. The method does nothing until the first device has been found.
     */
    private void filterList(String newText) {
        List<BatteryEntity> tempList = new ArrayList<>();
        tempList.clear();
        if (batterList == null) {
            return;
        }
        for (int i = 0; i < batterList.size(); i++) {
            String name = batterList.get(i).getBluetoothDevice().getName();
            if (name != null && name.toLowerCase().contains(newText.toLowerCase())) {
                tempList.add(batterList.get(i));
            }
        }
        // The adapter now shows a separate list, while batterList still holds every device, so
        // clearing the search can restore them all.
        mBleListAdapter.setData(tempList);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued scan results so that addDevice cannot run after the views are gone.
        mHandler.removeCallbacksAndMessages(null);
        // Stops the scan, passing the same timeout runnable handed to startScan, before the
        // manager's exit call.
        BLEManager.getInstance().stopScan(scanTimeoutRunnable);
        BLEManager.getInstance().exit();
    }

    /**
     * 开始扫描蓝牙
     */
    private void startScan() {
        // The spinner is turned on before scanning so that scanCancleCallback has something to
        // turn off.
        swipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    private void showLoadingDialog() {
        // Each call builds a new dialog; dissMissDialog only tracks the most recent one.
        dialogLoading = new Dialog(this, R.style.Translucent_NoTitle);
        dialogLoading.setContentView(R.layout.dialog_loading);
        dialogLoading.getWindow().setGravity(Gravity.CENTER);
        dialogLoading.show();
    }

    private void dissMissDialog() {
        // Setting the field to null after dismissing makes the repeated calls from
        // onServicesDiscovered and start2MainActivity harmless.
        if (dialogLoading != null && dialogLoading.isShowing()) {
            dialogLoading.dismiss();
            dialogLoading = null;
        }
    }

    /**
     * Runs on the main thread through mHandler for every matching scan result.
     */
    private void addDevice(BatteryEntity batteryEntity) {
        // The adapter may hold the filtered list; the device goes into the full one.
        if (batterList != null) {
            mBleListAdapter.setData(batterList);
        }
        // The clearing requested by onRefresh happens here, on the first result, so a scan that
        // finds nothing leaves the previous list showing.
        if (isNeedClear) {
            mBleListAdapter.clear();
            isNeedClear = false;
        }
        mBleListAdapter.add(batteryEntity);
        // batterList follows the adapter's full list after the add, which is what makes the
        // setData call above restore it.
        batterList = mBleListAdapter.getData();
        // The filter is reapplied so the new device is shown only if it matches; for example, with
        // filter "x" a device named "Pack1" goes into batterList but stays hidden.
        if (!TextUtils.isEmpty(filterStr)) {
            filterList(filterStr);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Debounce: with an accepted tap at 5000 ms, a tap at 5600 ms is ignored and one at 6100
        // ms is accepted. The timestamp is recorded only after the connect request is made.
        if (System.currentTimeMillis() - clickDelay > 1000) {
            mClickPosition = position;
            showLoadingDialog();
            doItemClick();
            clickDelay = System.currentTimeMillis();
        }
    }

    private void doItemClick() {
        // The connect request is asynchronous; its outcome arrives through onConnectedChanged and
        // onServicesDiscovered.
        BLEManager.getInstance().connect(true, mBleListAdapter.getItem(mClickPosition).getBluetoothDevice());
    }

    @Override
    public void onWrite(String data, int status) {
        super.onWrite(data, status);
        LogHelper.i("test", "onWrite==" + data);

    }

    @Override
    public void onRead(byte[] data) {
        super.onRead(data);
    }

    @Override
    public void onNotification(byte[] data) {
        super.onNotification(data);
    }

    /**
     * The loading dialog closes for any discovery code. On code 3 the base class has already
     * enabled notifications; this second call decides whether to move on, and MainActivity opens
     * only when it returns true. Other codes leave the user on the list.
     */
    @Override
    public void onServicesDiscovered(int discovered) {
        super.onServicesDiscovered(discovered);
        dissMissDialog();
        if (discovered == 3) {
            if (BLEManager.getInstance().setCharacteristicNotification(BLEManager.getInstance().getGattCharacteristic(Constant.UUID_SERVICE, Constant.UUID_NOTIFY), true)) {
                start2MainActivity();
            } else {
                playToast(getString(R.string.open_notification_failure));
            }

        }
    }

    private void start2MainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // The tapped BatteryEntity is passed under MainActivity.DATA, where it is read back with
        // getParcelableExtra.
        intent.putExtra(MainActivity.DATA, mBleListAdapter.getItem(mClickPosition));
        startActivity(intent);
        dissMissDialog();

    }


    @Override
    public void onConnectedChanged(int status) {
        super.onConnectedChanged(status);
        // On status 2 the loading dialog and the list are cleared, the GATT connection is closed,
        // and a new scan starts.
        if (status == 2) {
            dissMissDialog();
            mBleListAdapter.clear();
            BLEManager.getInstance().getGatt().close();
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Clearing is deferred to addDevice rather than done now.
        isNeedClear = true;
        BLEManager.getInstance().startScan(callback, mDelayTime, scanCancleCallback, scanTimeoutRunnable);
    }


    /**
     * Request code for the location permission, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_COARSE_LOCATION = 0;

    private void mayRequestLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                // The rationale toast appears only when the system says one should be shown, but
                // the permission request is made either way.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    playToast(getString(R.string.ble_need));
                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_COARSE_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_COARSE_LOCATION:
                // Only the first result is checked because only one permission is requested; a
                // denial starts no scan here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handed to BLEManager with each scan. When it runs, it stops the scan if the manager's
     * scanResult flag is set; otherwise it calls onRefresh, so scanning repeats until scanResult
     * is true. It passes itself to stopScan.
     */
    private final Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (BLEManager.getInstance().scanResult) {
                BLEManager.getInstance().stopScan(this);
            } else {
                onRefresh();
            }
        }
    };

}
