package rallatra.topband.lib_ble;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the library's static helpers (BLEManager, RallaTraUtil).
 */
public class BleApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until onCreate runs, which happens before any of the app's activities are created.
        context = this;
    }
}
