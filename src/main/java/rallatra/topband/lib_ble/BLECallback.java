package rallatra.topband.lib_ble;

/**
 * Link events that BLEManager hands to the screen that registered last, on the handler's thread.
 */
public interface BLECallback {
    /**
     * 1: connected, 2: disconnected.
     */
    void onConnectedChanged(int status);

    /**
     * 3: services found, 4: discovery failed.
     */
    void onServicesDiscovered(int discovered);

    /**
     * Raw bytes of a characteristic read.
     */
    void onRead(byte[] data);

    /**
     * data is the hex text of what was written; status 7 for success, 8 for failure.
     */
    void onWrite(String data, int status);

    /**
     * Raw bytes of each notification, one call per notification.
     */
    void onNotification(byte[] data);
}
