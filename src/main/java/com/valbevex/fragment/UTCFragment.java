/*
 * Shows battery readings received over BLE on two rotating dials and two thermometer views.
 * onViewCreated looks up the views and sizes both dials as squares of half the usable screen
 * width. activityNotifiDataChange then turns each BatteryEntity into rotations, progress values
 * and text. The view fields are assigned only in onViewCreated, so data updates rely on that
 * having run first.
 */
package com.valbevex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbevex.R;

import rallatra.topband.lib_ble.BaseUtil;
import rallatra.topband.lib_ble.entity.BatteryEntity;
import rallatra.topband.lib_ble.utils.LogHelper;
import rallatra.topband.lib_ble.view.Thermometer;

public class UTCFragment extends BaseFragment{
    /**
     * Each dial's container and pointer image are sized together, and only the images are rotated
     * when data arrives.
     */
    private RelativeLayout layoutVoltage;
    private RelativeLayout layoutCurrent;
    private ImageView imageVoltage;
    private ImageView imageCurrent;
    private TextView textVoltage;
    private TextView textCurrent;
    /**
     * thermometer1 shows temperature and thermometer2 shows the cycle count.
     */
    private Thermometer thermometer1;
    private Thermometer thermometer2;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layoutVoltage= (RelativeLayout)view.findViewById(R.id.layout_dialView1);
        imageVoltage= (ImageView)view.findViewById(R.id.dialView1);
        layoutCurrent= (RelativeLayout)view.findViewById(R.id.layout_dialView2);
        imageCurrent= (ImageView)view.findViewById(R.id.dialView2);
        thermometer1= (Thermometer) view.findViewById(R.id.Thermometer1);
        thermometer2= (Thermometer) view.findViewById(R.id.Thermometer2);


        textVoltage = (TextView) view.findViewById(R.id.text_voltage);
        textCurrent = (TextView) view.findViewById(R.id.text_current);

        //仪表盘：在宽高适配：宽为（屏幕尺寸-margin的尺寸(margin值为25)）/2，高和宽一致。
        int wid = (int) (BaseUtil.getWindowMetrics(getActivity()).widthPixels-getResources().getDimension(R.dimen.dp50))/ 2;
        // For example, a 1080 px wide screen with dp50 at 150 px gives (1080-150)/2 = 465 px per
        // side.
        layoutVoltage.getLayoutParams().height=wid;
        layoutVoltage.getLayoutParams().width=wid;
        layoutCurrent.getLayoutParams().height=wid;
        layoutCurrent.getLayoutParams().width=wid;

        imageVoltage.getLayoutParams().height=wid;
        imageVoltage.getLayoutParams().width=wid;
        imageCurrent.getLayoutParams().height=wid;
        imageCurrent.getLayoutParams().width=wid;
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the view is not attached to the container here.
        return inflater.inflate(R.layout.fragment_utc, null);
    }

    @Override
    public void activityNotifiDataChange(BatteryEntity batteryEntity) {//显示BLE返回的数据
        //温度：（开尔文温度-2731）/10 + 20

        if ((((batteryEntity.getmTemperature() - 2731)/10.0+20)< 0)) {
            // Progress uses the Celsius value shifted up by 20, so a raw 2531 (-20.0) maps to 0
            // and anything colder is clamped there.
            thermometer1.setProgress(0);//设置起始位置
        } else {
            thermometer1.setProgress((float) (((batteryEntity.getmTemperature()-2731)/10.0+20)));//设置起始位置
        }
        // The text drops the +20 shift: a raw 2981 shows "25.0". A raw 0 (-273.1) shows "null",
        // and other readings below -40 show "-40".
        if (((batteryEntity.getmTemperature() - 2731)/10.0)>=-40) {
            thermometer1.setContent(String.format("%.1f", ((batteryEntity.getmTemperature()-2731)/10.0)));
        } else if (batteryEntity.getmTemperature()==0){
            thermometer1.setContent("null");
        }else {
            thermometer1.setContent("-40");

        }

        // Progress gets the raw cycle count, while the text below is capped at 5000.
        thermometer2.setProgress(batteryEntity.getmCycles());

        if (batteryEntity.getmCycles()>5000){
            thermometer2.setContent(Integer.toString(5000));
        }else {
            thermometer2.setContent(Integer.toString(batteryEntity.getmCycles()));
        }

        // Logs the dial values before any wrap or cap.
        LogHelper.i("test","dialView1==="+(float) ((float) batteryEntity.getmVoltage()/15000.0*50.0)+"==="+((float) batteryEntity.getmCurrent()/100000.0*100.0));

        // Treats voltage as millivolts at 50 degrees per 15 V: 12600 gives 42 degrees, and 72000
        // gives 240, which wraps to 40.
        imageVoltage.setRotation((float) ((float) batteryEntity.getmVoltage()/15000.0*50.0) %200.0f);

        textVoltage.setText(String.format("%.1f", (float) batteryEntity.getmVoltage()/1000.0)+"V");



        // Currents within ±20 mA are shown as zero.
        if (Math.abs((float) batteryEntity.getmCurrent())<=20.0f){
            imageCurrent.setRotation(0f);
            textCurrent.setText("0.0A");
        }else {
            // One degree per amp, capped at 200. A reading of -5000 rotates 5 degrees, while the
            // text keeps the sign as "-5.0A".
            float rotation = Math.abs(batteryEntity.getmCurrent()) / 1000.0f;
            if (rotation > 200) {
                rotation = 200;
            }
            imageCurrent.setRotation(rotation);
            textCurrent.setText(String.format("%.1f", (float) batteryEntity.getmCurrent()/1000.0) + "A");
        }
    }


}
