package rallatra.topband.lib_ble.entity;

/**
 * One cell of the info grid: its name, its voltage text and the voltage its bar shows.
 */
public class BatteryInfoEntity {
    public String name;
    public String mv;
    /**
     * Raw value for Battery.setProgress; the bar caps it at its Batterymax.
     */
    public int progressbar;
}
