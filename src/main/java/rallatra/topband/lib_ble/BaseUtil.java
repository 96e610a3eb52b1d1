package rallatra.topband.lib_ble;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class BaseUtil {

    /**
     * Turns the phone's Bluetooth on; called once the user agreed to it.
     */
    public static void setBluetoothAdapter(Activity activity) {
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        // enable() only starts turning the radio on and returns before it is on.
        bluetoothManager.getAdapter().enable();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty name instead of throwing, so a version label shows only its prefix.
            return "";
        }
    }

    public static DisplayMetrics getWindowMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Two upper-case hex digits per byte: {0x41, 0x0B} gives "410B".
     */
    public static String bytes2HexString(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Masking keeps a negative byte to two digits: (byte) 0xF0 gives "F0" rather than a
            // sign-extended value.
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * The hex text that decode reads back.
     */
    public static String bytes2HexString2(byte[] data) {
        return bytes2HexString(data);
    }

    /**
     * Hex text to bytes, two digits a byte in either case: "410b" gives {0x41, 0x0B}.
     */
    public static byte[] getHexData(String hex) {
        // An odd length drops the last digit: "410" gives {0x41}.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // A character that is not a hex digit throws NumberFormatException.
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /**
     * The text whose bytes the hex stands for.
     */
    public static String decode(String hex) {
        // Uses the platform default charset, which is UTF-8 on Android.
        return new String(getHexData(hex));
    }
}
