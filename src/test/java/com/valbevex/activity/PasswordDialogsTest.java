/*
 * Robolectric tests of the password dialog behind the dot on MainActivity. Password 1234 opens a
 * grid of cells with alarm lights that follow later readings, 5678 opens a rename box that writes
 * the new name to the battery, and any other password shows a wrong-password dialog. The last test
 * calls RallaTraUtil.getBatteryInfo directly to pin how many cells a message of a given length
 * yields.
 */
package com.valbevex.activity;

import static com.valbevex.activity.Phone.connect;
import static com.valbevex.activity.Phone.drawn;
import static com.valbevex.activity.Phone.idle;
import static com.valbevex.activity.Phone.openList;
import static com.valbevex.activity.Phone.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.valbevex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rallatra.topband.lib_ble.entity.BatteryInfoEntity;
import rallatra.topband.lib_ble.utils.RallaTraUtil;
import standin.StandInBattery;

@RunWith(RobolectricTestRunner.class)
public class PasswordDialogsTest {
    /**
     * light(info, n) reads the nth of these views; the tests expect HTC red for status 0x01 and HV
     * red for status 0x80.
     */
    private static final int[] LIGHTS = {R.id.HV, R.id.LV, R.id.OCC, R.id.OCD, R.id.LTD, R.id.LTC, R.id.HTD, R.id.HTC};
    private StandInBattery battery;
    private MainActivity main;

    @Before
    public void connectToTheBattery() {
        battery = new StandInBattery("C4:00:00:00:00:01", "Alpha");
        main = connect(openList(), battery);
    }

    /** Taps the dot, types the password and confirms; returns the dialog that follows. */
    private AlertDialog login(String password) {
        main.findViewById(R.id.dot).performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.PasswordEidtText)).setText(password);
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The login dialog must close on confirm whatever the password, so the latest dialog is
        // the one it opened next.
        assertFalse(login.isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void send() {
        battery.sendReadings();
        idle();
    }

    /** Waits for the write thread to hand the bytes to the battery. */
    private void awaitWritten(byte[] expected) throws InterruptedException {
        // Writes happen on another thread, so this polls up to 100 times at 20 ms, about two
        // seconds, before the final assert.
        for (int i = 0; i < 100 && !Arrays.equals(expected, battery.written()); i++) {
            Thread.sleep(20);
        }
        assertArrayEquals(expected, battery.written());
    }

    private static int light(Dialog info, int position) {
        ImageView light = info.findViewById(LIGHTS[position]);
        // Compares the resource the drawable was created from, because Drawable has no
        // content-based equals.
        return shadowOf(light.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void password1234ShowsTheCellsAndLightsAndFollowsNewReadingsWhileOpen() {
        // The zero cell is left out of the grid, so three readings give two rows and the second
        // row is named Cell 3.
        battery.cells = new int[]{3300, 0, 4200};
        battery.status = 0x01;
        send();
        AlertDialog info = login("1234");
        assertTrue(info.isShowing());
        GridView grid = info.findViewById(R.id.gv_batter);
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Cell 3", text(cell, R.id.tv_name));
        assertEquals("4200mV", text(cell, R.id.tv_mv));
        View bar = grid.getAdapter().getView(0, null, grid).findViewById(R.id.battery);
        // Rect 0 is the background and rect 1 the fill; 330 of 420 px matches 3300 of 4200.
        bar.layout(0, 0, 420, 16);
        ShadowCanvas drawn = drawn(bar);
        assertEquals(330f, drawn.getDrawnRect(1).right - drawn.getDrawnRect(1).left, 0.01f);
        assertEquals(R.drawable.batteryinfo_redlight, light(info, 7));
        assertEquals(R.drawable.batteryinfo_greenlight, light(info, 0));

        // While the dialog is open, a new reading must swap the two lights, and a reading sent
        // after dismissing it must not fail.
        battery.status = 0x80;
        send();
        assertEquals(R.drawable.batteryinfo_greenlight, light(info, 7));
        assertEquals(R.drawable.batteryinfo_redlight, light(info, 0));
        info.dismiss();
        idle();
        send();
    }

    @Test
    public void password5678RenamesTheBatteryByteForByteAndCancelWritesNothing() throws Exception {
        AlertDialog rename = login("5678");
        rename.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(rename.isShowing());
        // Cancel writes nothing: after a pause, the last bytes written are still the descriptor
        // value that enables notifications.
        Thread.sleep(300);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, battery.written());

        rename = login("5678");
        ((EditText) rename.findViewById(R.id.NameEidtText)).setText("ABCDEFGHIJKLMNO");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The bytes sent are the name, a space and the byte 0x10, and onWrite must then log them
        // back as hex under the tag test.
        awaitWritten("ABCDEFGHIJKLMNO \u0010".getBytes());
        Thread.sleep(300);
        idle();
        assertTrue(ShadowLog.getLogsForTag("test").stream().anyMatch(log -> log.msg.equals("onWrite==4142434445464748494A4B4C4D4E4F2010")));

        rename = login("5678");
        ((EditText) rename.findViewById(R.id.NameEidtText)).setText("B\u00e4tt");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The ä becomes two UTF-8 bytes, so the trailing count byte is 5, the byte length rather
        // than the 4 characters, and no space is added.
        awaitWritten(new byte[]{'B', (byte) 0xC3, (byte) 0xA4, 't', 't', 5});
    }

    @Test
    public void anyOtherPasswordIsWrongAndCancelCloses() {
        // An empty password and a wrong one both get the dialog showing password_wrong exactly
        // once.
        for (String password : new String[]{"", "4321"}) {
            AlertDialog fail = login(password);
            assertTrue(fail.isShowing());
            ArrayList<View> shown = new ArrayList<>();
            fail.getWindow().getDecorView().findViewsWithText(shown, main.getString(R.string.password_wrong), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, shown.size());
            fail.dismiss();
        }
        main.findViewById(R.id.dot).performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        login.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(login.isShowing());
    }

    @Test
    public void cellsFollowTheMessageLength() {
        // Each case puts 44 zero characters before the cell data, and E40C is read as 3300mV. The
        // 16-digit body keeps all four slots, zeros included, while the longer body drops its zero
        // slots yet names the second kept cell Cell 3; the prefix alone gives no cells.
        String head = new String(new char[44]).replace('\0', '0');
        List<BatteryInfoEntity> four = RallaTraUtil.getBatteryInfo(head + "E40C00000000E80C" + "000000");
        assertEquals(4, four.size());
        assertEquals("3300mV", four.get(0).mv);
        assertEquals("Cell 4", four.get(3).name);
        List<BatteryInfoEntity> eight = RallaTraUtil.getBatteryInfo(head + "E40C0000E80C0000000000000000000000000000" + "0000");
        assertEquals(2, eight.size());
        assertEquals("Cell 3", eight.get(1).name);
        assertEquals(0, RallaTraUtil.getBatteryInfo(head).size());
    }
}
