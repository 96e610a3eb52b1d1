/*
 * Robolectric tests of MainActivity, run once Phone has opened the device list and tapped a
 * battery that notifies reading frames. They cover icon and swipe navigation, the values on the
 * basic and UTC tabs, rejection of bad frames and capacity jumps, the event log, the buy page,
 * leaving with back, and reconnecting after a failed discovery. Each reading is followed by
 * draining the main looper so posted UI updates land before asserting.
 */
package com.valbevex.activity;

import static com.valbevex.activity.Phone.connect;
import static com.valbevex.activity.Phone.drawn;
import static com.valbevex.activity.Phone.idle;
import static com.valbevex.activity.Phone.openList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import rallatra.topband.lib_ble.BLEManager;
import standin.StandInBattery;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInBattery battery;
    private MainActivity main;

    /**
     * Each test gets a fresh battery and connection; openList also resets BLEManager, so no link
     * or scan carries over from earlier tests.
     */
    @Before
    public void connectToTheBattery() {
        battery = new StandInBattery("C4:00:00:00:00:01", "Alpha");
        main = connect(openList(), battery);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Readings reach the views through main-looper messages, so the looper is drained before any
     * view is read.
     */
    private void send() {
        battery.sendReadings();
        idle();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    @Test
    public void iconsOpenTheirPagesShowOnlyTheSelectedLabelAndRefreshIt() {
        ViewPager pager = main.findViewById(R.id.viewpage);
        int[] labels = {R.id.tv_basic, R.id.tv_parra, R.id.tv_charge, R.id.tv_buy};
        // Each pair is an icon and the page it must select; after every tap only that page's label
        // is VISIBLE and the other three are INVISIBLE.
        int[][] taps = {{R.id.iv_charge, 2}, {R.id.iv_para, 1}, {R.id.iv_buy, 3}, {R.id.iv_battery, 0}};
        for (int[] icon : taps) {
            tap(icon[0]);
            assertEquals(icon[1], pager.getCurrentItem());
            for (int page = 0; page < 4; page++) {
                assertEquals(page == icon[1] ? View.VISIBLE : View.INVISIBLE, main.findViewById(labels[page]).getVisibility());
            }
        }
        // Swiping to page 1 without an icon must still raise its label and show the latest
        // reading's 12.9V.
        send();
        pager.setCurrentItem(1);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_parra).getVisibility());
        assertEquals("12.9V", text(R.id.text_voltage));
    }

    @Test
    public void basicTabShowsSocVoltageCapacityStatusAndHealth() {
        battery.soc = 75;
        battery.current = 21;
        battery.cycles = 2000;
        send();
        ShadowCanvas ring = drawn(main.findViewById(R.id.roundProgressBar1));
        assertEquals("75%", ring.getDrawnTextEvent(0).text);
        // 75 of the ring's 100 sweeps 360 * 75 / 100 = 270 degrees.
        assertEquals(270f, ring.getDrawnArc(0).sweepAngle, 0.01f);
        assertEquals("12.9V", text(R.id.Voltage_basic));
        assertEquals("50.0AH", text(R.id.capacity));
        assertEquals("Charging", text(R.id.status));
        assertEquals("Perfect", text(R.id.health));

        battery.current = -21;
        battery.cycles = 2001;
        send();
        assertEquals("Discharging", text(R.id.status));
        assertEquals("Good", text(R.id.health));
        // Current 20 reads Standby while 21 and -21 do not, placing the charging threshold between
        // 20 and 21; cycles 2001 has already lowered health to Good.
        battery.current = 20;
        send();
        assertEquals("Standby", text(R.id.status));
    }

    @Test
    public void badChecksumAndCapacityJumpsAreIgnored() {
        send();
        // A capacity of 60000 is rejected as a jump and 50.0AH stays, while 59999 is taken and
        // shows as 60.0AH.
        battery.capacity = 60000;
        send();
        assertEquals("50.0AH", text(R.id.capacity));
        battery.capacity = 59999;
        send();
        assertEquals("60.0AH", text(R.id.capacity));

        battery.voltage = 13500;
        byte[] frame = battery.frame();
        // A changed second byte must fail the checksum and a one-byte notification is too short,
        // so neither frame may replace the shown 12.9V.
        frame[1] = 'F';
        battery.notifyBytes(frame);
        battery.notifyBytes(new byte[]{11});
        idle();
        assertEquals("12.9V", text(R.id.Voltage_basic));
    }

    @Test
    public void utcTabShowsNeedlesTextsAndThermometers() {
        tap(R.id.iv_para);
        battery.voltage = 13000;
        battery.current = -250000;
        battery.temperature = 2981;
        battery.cycles = 6000;
        send();
        assertEquals("13.0V", text(R.id.text_voltage));
        // The voltage needle turns voltage / 15000 * 50 degrees, and -250000 on the current needle
        // gives 200 degrees.
        assertEquals(13000 / 15000f * 50, main.findViewById(R.id.dialView1).getRotation(), 0.01f);
        assertEquals("-250.0A", text(R.id.text_current));
        assertEquals(200f, main.findViewById(R.id.dialView2).getRotation(), 0.01f);
        ShadowCanvas temperature = drawn(main.findViewById(R.id.Thermometer1));
        assertEquals("Temperature", temperature.getDrawnTextEvent(0).text);
        // Temperature 2981 prints 25.0 and fills 45% of the column; temperature 0 prints null and
        // 2000 prints -40.
        assertEquals("25.0", temperature.getDrawnTextEvent(1).text);
        float column = temperature.getDrawnRect(0).bottom - temperature.getDrawnRect(0).top;
        assertEquals(0.45f, (temperature.getDrawnRect(1).bottom - temperature.getDrawnRect(1).top) / column, 0.001f);
        assertEquals("5000", drawn(main.findViewById(R.id.Thermometer2)).getDrawnTextEvent(1).text);

        battery.current = 20;
        battery.temperature = 0;
        send();
        // Current 20 shows 0.0A and leaves the current needle at 0 degrees.
        assertEquals("0.0A", text(R.id.text_current));
        assertEquals(0f, main.findViewById(R.id.dialView2).getRotation(), 0.01f);
        assertEquals("null", drawn(main.findViewById(R.id.Thermometer1)).getDrawnTextEvent(1).text);
        battery.temperature = 2000;
        send();
        assertEquals("-40", drawn(main.findViewById(R.id.Thermometer1)).getDrawnTextEvent(1).text);
    }

    @Test
    public void eventsTabLogsEachAlarmOnceWhenItRisesAndOnceWhenItFalls() {
        tap(R.id.iv_charge);
        // Sending 0x81 twice must log its two rises only once; next, one bit clears while AFE bit
        // 5 raises a short circuit, and clearing everything logs three returns. The list reads
        // newest first, with six entries in all.
        battery.status = 0x81;
        send();
        send();
        battery.status = 0x01;
        battery.afeStatus = 1 << 5;
        send();
        battery.status = 0;
        battery.afeStatus = 0;
        send();
        ListView events = main.findViewById(R.id.list_evens);
        String[] expected = {"Temperature returned to normal", "Short circuit returned to normal",
                "Voltage returned to normal", "Short circuit", "High voltage", "High temperature when charging"};
        assertEquals(expected.length, events.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            View row = events.getAdapter().getView(i, null, events);
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.text_event)).getText().toString());
            assertTrue(((TextView) row.findViewById(R.id.text_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
    }

    @Test
    public void buyTabOpensAndIgnoresReadings() {
        // The buy page is a plain TextView of buy_text, and a reading must not move the pager off
        // it.
        tap(R.id.iv_buy);
        send();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpage)).getCurrentItem());
        TextView page = (TextView) main.getSupportFragmentManager().getFragments().get(3).getView();
        assertEquals(main.getString(R.string.buy_text), page.getText().toString());
    }

    @Test
    public void backDropsTheLinkAndOpensTheListAsAFreshTask() {
        // Back drops the link with the disconnected toast and restarts the list screen as the root
        // of a new task.
        main.onBackPressed();
        idle();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.str_ble_disconnceted)));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BleListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void servicesDiscoveryFailureConnectsAgain() {
        BluetoothGatt gatt = battery.gatt();
        // A discovery status of 129 instead of GATT_SUCCESS must open a second GATT on the same
        // device, and the state must read 1 afterwards.
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, 129);
        idle();
        assertEquals(2, shadowOf(battery.device).getBluetoothGatts().size());
        assertEquals(1, BLEManager.getInstance().getConnectionState());
    }
}
