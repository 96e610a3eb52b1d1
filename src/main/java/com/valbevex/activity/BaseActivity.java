/*
 * Supplies the shared base for the app's screens. Each instance registers itself with the
 * library's ActivityManager when created and removes itself when destroyed. On every start it
 * re-installs itself as the BLEManager singleton's connection callback. Default handlers show
 * toasts for connection changes and for service discovery. When discovery reports code 3, they
 * also turn on notifications for the service's notify characteristic. Subclasses override the
 * callbacks and call super first to keep this behavior, and they use the playToast and
 * start2NextActivity helpers.
 */
package com.valbevex.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.valbevex.R;

import rallatra.topband.lib_ble.BLECallback;
import rallatra.topband.lib_ble.BLEManager;
import rallatra.topband.lib_ble.BaseUtil;
import rallatra.topband.lib_ble.constant.Constant;
import rallatra.topband.lib_ble.utils.ActivityManager;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, BLECallback {


    /**
     * Last toast shown by playToast, kept so the next call can cancel it instead of queueing
     * behind it.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes before super.onCreate, so the activity is in the manager's list
        // before any subclass setup runs; onDestroy takes it out again.
        ActivityManager.getManager().addActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A null intent is ignored rather than passed to startActivity.
     */
    protected void start2NextActivity(Intent intent) {
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * The prompt appears only while the default adapter is off. The negative button finishes this
     * activity, and the positive one hands the enabling to BaseUtil.setBluetoothAdapter.
     */
    protected void openBluetoothDialog() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setMessage(getString(R.string.open_bluetoothAdapter));
            build.setNegativeButton(getString(R.string.exit_app), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BaseActivity.this.finish();
                }
            });
            build.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BaseUtil.setBluetoothAdapter(BaseActivity.this);
                }
            });
            // Not cancelable, so back presses and outside touches can't close it; the user has to
            // choose one of the two buttons.
            build.setCancelable(false);
            build.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because this runs on each onStart, a screen becomes BLEManager's callback target again
        // whenever it comes back to the foreground.
        initBleCallback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An exception from the manager is caught and printed so that it cannot break activity
        // teardown.
        try {
            ActivityManager.getManager().removeActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Cancelling the previous toast first means rapid calls replace the message on screen instead
     * of stacking.
     */
    protected void playToast(String s) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        toast.setText(s);
        toast.show();
    }

    private void initBleCallback() {
        BLEManager.getInstance().setBleConnectStatuesCallback(this);
    }


    @Override
    public void onWrite(String data, int status) {

    }

    @Override
    public void onServicesDiscovered(int discovered) {
        // Code 3 is the only value handled as success: it enables notifications on the UUID_NOTIFY
        // characteristic of UUID_SERVICE so device data reaches onNotification. Every other code
        // only shows the not-discovered toast.
        if (discovered == 3) {
            BLEManager.getInstance().setCharacteristicNotification(BLEManager.getInstance().getGattCharacteristic(Constant.UUID_SERVICE, Constant.UUID_NOTIFY), true);
            playToast(getString(R.string.services_discovered));
        } else {
            playToast(getString(R.string.services_undiscovered));

        }
    }

    @Override
    public void onRead(byte[] data) {

    }

    @Override
    public void onNotification(byte[] data) {

    }


    @Override
    public void onConnectedChanged(int status) {
        // Status 1 shows the connected message; every other value, including the 2 that subclasses
        // treat as a disconnect, shows the disconnected one.
        if (status == 1) {
            playToast(getString(R.string.Ble_connected));
        } else {
            playToast(getString(R.string.Ble_disconnected));
        }
    }


}
