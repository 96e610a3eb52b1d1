/*
 * Shows a battery summary (charge ring, voltage, capacity, charge state and health), refreshed
 * each time the activity pushes a BatteryEntity through activityNotifiDataChange. Tapping the dot
 * opens a code prompt at the bottom of the screen, and the entered code picks an info dialog with
 * eight status lights and a per-item grid, a rename dialog that passes a new name to BLEManager,
 * or an error dialog. The dialog field holds the current dialog, and each show method first calls
 * dissmissDialog so only one is open. The latest entity is cached so the info dialog can draw it
 * when opened and redraw it on later updates.
 */
package com.valbevex.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevex.R;
import com.valbevex.adapter.BatteryAdapter;

import rallatra.topband.lib_ble.BLEManager;
import rallatra.topband.lib_ble.BaseUtil;
import rallatra.topband.lib_ble.constant.Constant;
import rallatra.topband.lib_ble.entity.BatteryEntity;
import rallatra.topband.lib_ble.utils.RallaTraUtil;
import rallatra.topband.lib_ble.view.RoundProgressBar;

public class BasicInfoFragment extends BaseFragment {

    private TextView voltageBasic, capacity, status, health;
    private ImageView dot, ivBack;
    private RoundProgressBar roundProgressBar1;
    /**
     * Status light views of the info dialog, in the order of the ids in showInfoDialog; they are
     * filled when it opens and nulled when it closes, so updates after that skip them.
     */
    private ImageView[] Lightings = new ImageView[8];

    private GridView gridView;

    /**
     * The dialog currently on screen, or null after dissmissDialog closes it; each show method
     * replaces it.
     */
    private AlertDialog dialog;

    /**
     * Last snapshot passed to activityNotifiDataChange; while it is null, updateLightStatus does
     * nothing.
     */
    private BatteryEntity batteryEntity;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        roundProgressBar1 = (RoundProgressBar) view.findViewById(R.id.roundProgressBar1);
        voltageBasic = (TextView) view.findViewById(R.id.Voltage_basic);
        capacity = (TextView) view.findViewById(R.id.capacity);
        status = (TextView) view.findViewById(R.id.status);
        health = (TextView) view.findViewById(R.id.health);
        dot = (ImageView) view.findViewById(R.id.dot);
        dot.setOnClickListener(this);
        ivBack = (ImageView) view.findViewById(R.id.back);
        ivBack.setOnClickListener(this);
        // Makes the ring a square half the window width, e.g. 540 by 540 pixels on a
        // 1080-pixel-wide window.
        roundProgressBar1.getLayoutParams().width = BaseUtil.getWindowMetrics(getActivity()).widthPixels / 2;
        roundProgressBar1.getLayoutParams().height = BaseUtil.getWindowMetrics(getActivity()).widthPixels / 2;
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_basic_info, null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == dot) {
            View loginview = LayoutInflater.from(getActivity()).inflate(R.layout.login, null);
            dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.Login_dialog))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton(getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            EditText mEditText = (EditText) loginview.findViewById(R.id.PasswordEidtText);
                            String password = mEditText.getText().toString();
                            // The entered text is matched against two fixed codes: one opens the
                            // info dialog, the other the rename dialog, and anything else,
                            // including empty text, shows the error dialog.
                            if ("1234".equals(password)) {
                                showInfoDialog();
                            } else if ("5678".equals(password)) {
                                showRenameDialog();
                            } else {
                                showPasswdErrorDialog();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dissmissDialog();
                        }
                    }).create();
            dialog.setView(loginview);

            // Each dialog gets the same window setup, anchored to the bottom edge and animated
            // with the mystyle style, applied through the window attributes before show().
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.windowAnimations = R.style.mystyle;
            dialog.getWindow().setAttributes(lp);
            dialog.show();
        } else if (v == ivBack) {
            getActivity().onBackPressed();
        }
    }

    /**
     * 密码错误
     */
    private void showPasswdErrorDialog() {
        dissmissDialog();
        View failview = LayoutInflater.from(getActivity()).inflate(R.layout.loginfail, null);
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.Login_dialog))
                .setIcon(android.R.drawable.ic_dialog_info).create();
        dialog.setView(failview);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.mystyle;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * 登陆后，打开重命名对话框
     */
    private void showRenameDialog() {
        dissmissDialog();
        View renameview = LayoutInflater.from(getActivity()).inflate(R.layout.renamedialog, null);
        renameview.setMinimumWidth(BaseUtil.getWindowMetrics(getActivity()).widthPixels);
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.Rename_dialog))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EditText mEditText = (EditText) renameview.findViewById(R.id.NameEidtText);
                        WriteValue(mEditText.getText().toString());
                    }
                })
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses through the listener's own dialog parameter and leaves the
                        // field set; dissmissDialog later sees it is not showing and leaves it
                        // alone.
                        dialog.dismiss();
                    }
                }).create();
        dialog.setView(renameview);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.mystyle;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * 重写名字
     */
    public void WriteValue(String strValue) {
        // A 15-character name is padded to 16 characters. A trailing byte with the name's byte count
        // is then appended; for example "ABC" becomes the bytes A, B, C, 3.
        if (strValue.length() == 15) {
            strValue = strValue + " ";
        }
        // getBytes uses the platform default charset, UTF-8 on Android, so the 15-character check
        // counts characters while the appended length counts bytes; "é" alone is two bytes and
        // gets a length byte of 2.
        byte[] name = strValue.getBytes();
        byte[] newname = new byte[name.length + 1];
        System.arraycopy(name, 0, newname, 0, name.length);
        newname[name.length] = ((byte) name.length);
        // The bytes are rebuilt into a String with the default charset and handed to
        // writeCharacteristic with the rename characteristic UUID under the service UUID.
        BLEManager.getInstance().writeCharacteristic(new String(newname), Constant.UUID_SERVICE, Constant.UUID_RENAME, false);
    }

    /**
     * 登陆后，打开更多信息对话框
     */
    private void showInfoDialog() {
        dissmissDialog();

        // The order of this array fixes the light order: updateLightStatus paints status bit i
        // onto entry 7 - i, so bit 0 lands on HTC and bit 7 on HV.
        int[] lightingId = {R.id.HV, R.id.LV, R.id.OCC, R.id.OCD, R.id.LTD, R.id.LTC, R.id.HTD, R.id.HTC};

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.infolayout, null);
        gridView = (GridView) view.findViewById(R.id.gv_batter);

        for (int i = 0; i < 8; i++) {
            Lightings[i] = (ImageView) view.findViewById(lightingId[i]);
        }
        updateLightStatus();
        // The minimum size is three quarters of the window width by half of it, e.g. 810 by 540 on
        // a 1080-pixel-wide window.
        view.setMinimumWidth(BaseUtil.getWindowMetrics(getActivity()).widthPixels * 3 / 4);
        view.setMinimumHeight(BaseUtil.getWindowMetrics(getActivity()).widthPixels / 2);
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(view);
        // Clearing the views on close makes later updateLightStatus calls skip the grid and lights
        // of a dialog that is no longer shown.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                for (int i = 0; i < 8; i++) {
                    Lightings[i] = null;
                }
                gridView = null;
            }
        });

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        lp.alpha = 0.90f; // 透明度
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.mystyle;
        dialog.getWindow().setAttributes(lp);

        dialog.show();

    }

    private void updateLightStatus() {
        if (batteryEntity != null) {
            // gridView is set only while the info dialog is open; each update builds a fresh
            // BatteryAdapter from the entity's msg through RallaTraUtil.getBatteryInfo.
            if (gridView != null) {
                BatteryAdapter adapter = new BatteryAdapter(getActivity());
                adapter.setData(RallaTraUtil.getBatteryInfo(batteryEntity.getMsg()));
                gridView.setAdapter(adapter);
            }
            if (Lightings != null) {
                for (int i = 0; i < 8; i++) {
                    // A set bit shows red and a clear one green. For example, a status of 0x81
                    // sets bits 0 and 7, which turns entries 7 and 0 red and the other six green.
                    if ((batteryEntity.getmStatus() & (1 << i)) == 1 << i) {
                        if (Lightings[7 - i] != null) {
                            Lightings[7 - i].setImageResource(R.drawable.batteryinfo_redlight);
                        }
                    } else {
                        if (Lightings[7 - i] != null) {
                            Lightings[7 - i].setImageResource(R.drawable.batteryinfo_greenlight);
                        }
                    }
                }
            }
        }
    }

    private void dissmissDialog() {
        // Only a dialog that is still showing is dismissed and cleared; a closed one stays
        // referenced until the next show method replaces it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }


    @Override
    public void activityNotifiDataChange(BatteryEntity batteryEntity) {
        // Updates that arrive before onViewCreated has found the ring are dropped entirely, and
        // the entity is not cached either.
        if (batteryEntity != null && roundProgressBar1 != null) {
            this.batteryEntity = batteryEntity;
            updateLightStatus();
            roundProgressBar1.setProgress(batteryEntity.getmSoc());
            // Voltage and capacity are divided by 1000 and shown with one decimal in the default
            // locale, so a voltage of 12800 shows as 12.8V and a capacity of 100000 as 100.0AH.
            voltageBasic.setText(String.format("%.1f", (float) batteryEntity.getmVoltage() / 1000.0) + "V");
            capacity.setText(String.format("%.1f", (float) batteryEntity.getmCapacity() / 1000) + "AH");
            // Current above 20 reads as charging, below -20 as discharging, and anything from -20
            // to 20 inclusive as standby.
            if (batteryEntity.getmCurrent() > 20.0f) {
                status.setText(getString(R.string.Status_Charging));
            } else if (batteryEntity.getmCurrent() < -20.0f) {
                status.setText(getString(R.string.Status_Discharging));
            } else {
                status.setText(getString(R.string.Status_Standby));
            }
            // More than 2000 cycles shows the Health_Good text; anything else shows
            // Health_Perfect.
            if (batteryEntity.getmCycles() > 2000.0f) {
                health.setText(getString(R.string.Health_Good));
            } else {
                health.setText(getString(R.string.Health_Perfect));
            }
        }
    }
}
