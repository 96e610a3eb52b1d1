/*
 * Shows the connected device's data on four fragment pages in a ViewPager, with an icon tab bar
 * and a sliding indicator under the selected tab. The BatteryEntity comes from the launching
 * intent. Incoming notification bytes go through RallaTraUtil into that entity, and the updated
 * entity is pushed to the fragment on screen through BaseFragment.activityNotifiDataChange. Tab
 * taps, page swipes, setCurrentTab and the indicator position are kept in step. A disconnect sends
 * the user back to BleListActivity in a fresh task, and the back key disconnects instead of
 * closing.
 */
package com.valbevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevex.R;
import com.valbevex.adapter.MyFragmentPagerAdapter;
import com.valbevex.fragment.BaseFragment;
import com.valbevex.fragment.BasicInfoFragment;
import com.valbevex.fragment.BuyFragment;
import com.valbevex.fragment.EventsFragment;
import com.valbevex.fragment.UTCFragment;

import java.util.ArrayList;
import java.util.List;

import rallatra.topband.lib_ble.BLEManager;
import rallatra.topband.lib_ble.BaseUtil;
import rallatra.topband.lib_ble.constant.Constant;
import rallatra.topband.lib_ble.entity.BatteryEntity;
import rallatra.topband.lib_ble.utils.LogHelper;
import rallatra.topband.lib_ble.utils.RallaTraUtil;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    public static final String DATA = "device";
    private TextView tvBasic;
    private TextView tvParra;
    private TextView tvCharge;
    private TextView tvBuy;
    private TextView text_version;
    private ImageView ivBattery;
    private ImageView ivCharge;
    private ImageView ivPara;
    private ImageView ivBuy;
    private View iv_bottom;
    private ViewPager viewpage;
    private BatteryEntity batteryEntity;
    private List<Fragment> mFragments;
    /**
     * Screen coordinates of the four tab labels, in page order. They are filled 50 ms after
     * onCreate and stay zero until then.
     */
    private int[] location1 = new int[2];
    private int[] location2 = new int[2];
    private int[] location3 = new int[2];
    private int[] location4 = new int[2];
    /**
     * Horizontal distance between the first and second tab labels, used as the step for every tab
     * pair when the indicator slides.
     */
    private int pading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initUi();
        initLinstener();
        initData();
        // Positions are read after a delay because getLocationOnScreen reports zeros for views
        // that have not been laid out yet.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                tvBasic.getLocationOnScreen(location1);
                tvParra.getLocationOnScreen(location2);
                tvCharge.getLocationOnScreen(location3);
                tvBuy.getLocationOnScreen(location4);
                iv_bottom.setX(location1[0]);
                // Example: labels at x = 0 and x = 270 give pading = -270, so subtracting pading
                // times the scroll offset moves the indicator to the right.
                pading = location1[0] - location2[0];
            }
        }, 50);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish this activity; it only asks the manager to
        // disconnect.
        BLEManager.getInstance().disConnect();
    }

    private void initUi() {
        TextView textVersion = (TextView) findViewById(R.id.text_version);
        textVersion.setText(getString(R.string.version) + BaseUtil.getVersionName(this));

        tvBasic = (TextView) findViewById(R.id.tv_basic);
        tvParra = (TextView) findViewById(R.id.tv_parra);
        tvCharge = (TextView) findViewById(R.id.tv_charge);
        tvBuy = (TextView) findViewById(R.id.tv_buy);
        ivBattery = (ImageView) findViewById(R.id.iv_battery);
        ivPara = (ImageView) findViewById(R.id.iv_para);
        ivCharge = (ImageView) findViewById(R.id.iv_charge);
        ivBuy = (ImageView) findViewById(R.id.iv_buy);
        iv_bottom = findViewById(R.id.iv_bottom);
        // The indicator is one quarter of the window width, one slot per tab.
        iv_bottom.getLayoutParams().width = BaseUtil.getWindowMetrics(this).widthPixels / 4;
        viewpage = (ViewPager) findViewById(R.id.viewpage);
    }

    private void initData() {
        // This one entity object is updated in place by onNotification and handed to the
        // fragments.
        batteryEntity = getIntent().getParcelableExtra(DATA);
        mFragments = new ArrayList<>();
        mFragments.add(new BasicInfoFragment());
        mFragments.add(new UTCFragment());
        mFragments.add(new EventsFragment());
        mFragments.add(new BuyFragment());
        // A limit of 4 keeps every page in memory, so each fragment's instance survives page
        // changes.
        viewpage.setOffscreenPageLimit(4);
        setCurrentTab(0);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
        viewpage.setAdapter(adapter);
    }

    private void initLinstener() {
        ivBattery.setOnClickListener(this);
        ivCharge.setOnClickListener(this);
        ivPara.setOnClickListener(this);
        ivBuy.setOnClickListener(this);
        viewpage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                float x;
                switch (position) {
                    case 0:
                        // Example: with location1[0] = 0, pading = -270 and a half-way swipe
                        // (offset 0.5) from page 0, x = 0 + 135 = 135, midway to the second tab.
                        // Every case uses the same pading, so the motion assumes the tabs are
                        // evenly spaced.
                        x = location1[0] - pading * positionOffset;
                        break;
                    case 1:
                        x = location2[0] - pading * positionOffset;
                        break;
                    case 2:
                        x = location3[0] - pading * positionOffset;
                        break;
                    case 3:
                        x = location4[0] - pading * positionOffset;
                        break;
                    default:
                        x = location1[0];
                        break;
                }
                iv_bottom.setX(x);
            }

            @Override
            public void onPageSelected(int position) {
                ((BaseFragment) mFragments.get(viewpage.getCurrentItem())).activityNotifiDataChange(batteryEntity);
                setCurrentTab(position);

                float x;
                switch (position) {
                    case 0:
                        x = location1[0];
                        break;
                    case 1:
                        x = location2[0];
                        break;
                    case 2:
                        x = location3[0];
                        break;
                    case 3:
                        x = location4[0];
                        break;
                    default:
                        x = location1[0];
                        break;
                }
                iv_bottom.setX(x);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    @Override
    public void onClick(View v) {
        // Icon-to-page mapping: battery to 0, para to 1, charge to 2, buy to 3. setCurrentTab is
        // called directly as well as through onPageSelected.
        if (v == this.ivBattery) {
            viewpage.setCurrentItem(0);
            setCurrentTab(0);
        } else if (v == this.ivCharge) {
            viewpage.setCurrentItem(2);
            setCurrentTab(2);
        } else if (v == this.ivPara) {
            viewpage.setCurrentItem(1);
            setCurrentTab(1);
        } else if (v == this.ivBuy) {
            viewpage.setCurrentItem(3);
            setCurrentTab(3);
        }
    }


    /**
     * Every case gives all four icons the same background; only which label is visible changes. A
     * value outside 0 to 3 changes nothing.
     */
    private void setCurrentTab(int posi) {
        switch (posi) {
            case 0:
                ivBattery.setBackgroundResource(R.color.c_8d8d8d);
                ivCharge.setBackgroundResource(R.color.c_8d8d8d);
                ivPara.setBackgroundResource(R.color.c_8d8d8d);
                ivBuy.setBackgroundResource(R.color.c_8d8d8d);
                tvBasic.setVisibility(View.VISIBLE);
                tvParra.setVisibility(View.INVISIBLE);
                tvCharge.setVisibility(View.INVISIBLE);
                tvBuy.setVisibility(View.INVISIBLE);
                break;
            case 1:
                ivBattery.setBackgroundResource(R.color.c_8d8d8d);
                ivPara.setBackgroundResource(R.color.c_8d8d8d);
                ivCharge.setBackgroundResource(R.color.c_8d8d8d);
                ivBuy.setBackgroundResource(R.color.c_8d8d8d);
                tvBasic.setVisibility(View.INVISIBLE);
                tvParra.setVisibility(View.VISIBLE);
                tvCharge.setVisibility(View.INVISIBLE);
                tvBuy.setVisibility(View.INVISIBLE);
                break;
            case 2:
                ivBattery.setBackgroundResource(R.color.c_8d8d8d);
                ivCharge.setBackgroundResource(R.color.c_8d8d8d);
                ivPara.setBackgroundResource(R.color.c_8d8d8d);
                ivBuy.setBackgroundResource(R.color.c_8d8d8d);
                tvBasic.setVisibility(View.INVISIBLE);
                tvParra.setVisibility(View.INVISIBLE);
                tvCharge.setVisibility(View.VISIBLE);
                tvBuy.setVisibility(View.INVISIBLE);
                break;
            case 3:
                ivBattery.setBackgroundResource(R.color.c_8d8d8d);
                ivCharge.setBackgroundResource(R.color.c_8d8d8d);
                ivPara.setBackgroundResource(R.color.c_8d8d8d);
                ivBuy.setBackgroundResource(R.color.c_8d8d8d);
                tvBasic.setVisibility(View.INVISIBLE);
                tvParra.setVisibility(View.INVISIBLE);
                tvCharge.setVisibility(View.INVISIBLE);
                tvBuy.setVisibility(View.VISIBLE);
                break;
        }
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
        //得到了数据
        boolean isRefreshData = RallaTraUtil.handleMessage(RallaTraUtil.broadcastUpdate(data), batteryEntity);
        if (isRefreshData) {
            ((BaseFragment) mFragments.get(viewpage.getCurrentItem())).activityNotifiDataChange(batteryEntity);
        }

    }

    @Override
    public void onServicesDiscovered(int discovered) {
        super.onServicesDiscovered(discovered);
        // Code 3 enables notifications for this screen as well, and code 4 starts a new connection
        // to the same device.
        if (discovered == 3) {
            BLEManager.getInstance().setCharacteristicNotification(BLEManager.getInstance().getGattCharacteristic(Constant.UUID_SERVICE, Constant.UUID_NOTIFY), true);
        } else if (discovered == 4) {
            BLEManager.getInstance().connect(true, batteryEntity.getBluetoothDevice());
            //发现服务失败，重连试试看
        }
    }

    @Override
    public void onConnectedChanged(int status) {
        super.onConnectedChanged(status);
        if (status == 1) {

        } else if (status == 2) {
            playToast(getString(R.string.str_ble_disconnceted));
            BLEManager.getInstance().disConnect();
            Intent intent = new Intent(this, BleListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            start2NextActivity(intent);
        }
    }
}
