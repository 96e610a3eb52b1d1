package rallatra.topband.lib_ble.constant;

import java.util.UUID;

/**
 * All three are built on the Bluetooth base UUID, so they are the 16-bit ids FFE0, FFE1 and FFE2.
 */
public class Constant {
    /**
     * The battery's service, the characteristic it notifies its readings on, and the one that
     * takes a new name.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_RENAME = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
}
