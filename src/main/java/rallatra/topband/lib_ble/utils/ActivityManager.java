/*
 * Holds one process-wide list, reached through getManager, that activities are added to and
 * removed from in insertion order.
 */
package rallatra.topband.lib_ble.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that are alive, in the order they were created.
 */
public class ActivityManager {
    private static final ActivityManager manager = new ActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getManager() {
        return manager;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes the first equal entry; removing an activity that was never added changes
        // nothing.
        activities.remove(activity);
    }
}
