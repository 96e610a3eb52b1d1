/*
 * Runs the app under Robolectric and prints what it shows. It finds the launcher from the
 * manifest's launch intent and lets a StandInBattery with readings from system properties
 * advertise. It prints each row of the device list and taps the first. It then builds the activity
 * the tap started, sends one frame of readings and prints the Basic tab. The main looper is
 * drained after each step because the battery brings its link up there and posted work runs only
 * when the looper is idled.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInBattery;

/**
 * Starts the app in its host: Robolectric is a phone with Bluetooth LE, which boots MyApp and opens
 * the manifest's launcher; the stand-in battery comes in range; the run prints the rows the list
 * shows, taps the battery and prints what the Basic tab then shows.
 * mvn -q test -Dtest=StartApp [-Dbattery.name=Pack-01 -Dbattery.soc=80 -Dbattery.voltage=12850
 * -Dbattery.current=0 -Dbattery.capacity=50000 -Dbattery.cycles=10 -Dbattery.rssi=-60]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This runs before the launcher is built so the app sees LE support when it starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the intent's component, so the run follows whatever the
        // manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity list = Robolectric.buildActivity(launcher, launch).setup().get();

        StandInBattery battery = new StandInBattery("C4:7F:51:00:00:01", System.getProperty("battery.name", "Pack-01"));
        // Integer.getInteger keeps the default when the property is missing or not a number.
        battery.soc = Integer.getInteger("battery.soc", battery.soc);
        battery.voltage = Integer.getInteger("battery.voltage", battery.voltage);
        battery.current = Integer.getInteger("battery.current", battery.current);
        battery.capacity = Integer.getInteger("battery.capacity", battery.capacity);
        battery.cycles = Integer.getInteger("battery.cycles", battery.cycles);
        // The list activity is already set up, so its scan is running and receives this
        // advertisement.
        battery.advertise(Integer.getInteger("battery.rssi", -60));
        shadowOf(Looper.getMainLooper()).idle();

        ListView rows = list.findViewById(R.id.list_ble);
        ListAdapter adapter = rows.getAdapter();
        System.out.println("Device list:");
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, rows);
            System.out.println("  " + text(row, R.id.text_name) + "  " + text(row, R.id.text_mac));
        }

        // Row 0 is the first battery listed; getView fails if the list is empty.
        rows.performItemClick(adapter.getView(0, null, rows), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not start the next activity itself, so the intent is read here and the
        // activity is built by hand.
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The looper was idled first so the battery's link is up; the frame then arrives as
        // 20-byte notifications.
        battery.sendReadings();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Basic tab:");
        // The SOC is drawn as text instead of shown in a TextView, so the view draws onto a
        // shadowed canvas and the first text drawn is read.
        Canvas ring = new Canvas();
        main.findViewById(R.id.roundProgressBar1).draw(ring);
        System.out.println("  SOC      " + shadowOf(ring).getDrawnTextEvent(0).text);
        System.out.println("  Voltage  " + text(main, R.id.Voltage_basic));
        System.out.println("  Capacity " + text(main, R.id.capacity));
        System.out.println("  Status   " + text(main, R.id.status));
        System.out.println("  Health   " + text(main, R.id.health));
    }

    private static String text(Object parent, int id) {
        // Works for a row view as well as an activity; the view must be a TextView.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
