/*
 * Holds one BLE battery device with its signal strength and its latest decoded readings, and
 * passes them between Android components as a Parcelable. Readings arrive through the setters. The
 * current, voltage, capacity, cycles, soc and temperature setters also shift a two-step history
 * kept in the Old1/Old2 fields. Only the device, the current readings, rssi, type, msg, info
 * status and AFE status cross a Parcel, so the history fields read zero after createFromParcel.
 */
package rallatra.topband.lib_ble.entity;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class BatteryEntity implements Parcelable {

    private BluetoothDevice bluetoothDevice;
    private int mCurrent = 0;
    private int mVoltage = 0;
    private int mCapacity = 0;
    private int mCycles = 0;
    private int mStatus = 0;
    private int mSoc = 0;
    private int mTemperature = 0;
    private int rssi = 0;
    /**
     * RallaTraUtil.handleMessage sets this to the length of the decoded text, which is the same
     * length getBatteryInfo uses to choose 4, 8 or 16 cells.
     */
    private int mBatteryType;//类型
    private String msg;
    /**
     * Only the matching setters write these history fields, and the Parcel leaves them out, so
     * they start from zero both on construction and after unparcelling.
     */
    private int mCurrentOld1 =0;
    private int mVoltageOld1 =0;
    private int mCapacityOld1 =0;
    private int mCyclesOld1 =0;
    private int mSocOld1;
    private int mTemperatureOld1 =0;
    private int mCurrentOld2 =0;
    private int mVoltageOld2 =0;
    private int mCapacityOld2 =0;
    private int mCyclesOld2 =0;
    private int mSocOld2;
    private int mTemperatureOld2 =0;
    private int afeStatus = 0;
    /**
     * Starts at 1 and changes only through its setter; it is carried through the Parcel.
     */
    private int mGetInfoStatus = 1;

    public BatteryEntity(BluetoothDevice bluetoothDevice, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one side but
     * not at the same position in the other shifts every later read.
     */
    protected BatteryEntity(Parcel in) {
        bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        mCurrent = in.readInt();
        mVoltage = in.readInt();
        mCapacity = in.readInt();
        mCycles = in.readInt();
        mStatus = in.readInt();
        mSoc = in.readInt();
        mTemperature = in.readInt();
        rssi = in.readInt();
        mBatteryType = in.readInt();
        msg = in.readString();
        mGetInfoStatus = in.readInt();
        afeStatus = in.readInt();
    }

    public static final Creator<BatteryEntity> CREATOR = new Creator<BatteryEntity>() {
        @Override
        public BatteryEntity createFromParcel(Parcel in) {
            return new BatteryEntity(in);
        }

        @Override
        public BatteryEntity[] newArray(int size) {
            return new BatteryEntity[size];
        }
    };

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public int getmCurrent() {
        return mCurrent;
    }

    /**
     * After this call mCurrentOld1 equals the new value and mCurrentOld2 holds the previous call's
     * value: setting 5 then 7 leaves Old1=7, Old2=5. The voltage, capacity, cycles and temperature
     * setters follow the same pattern.
     */
    public void setmCurrent(int mCurrent) {
        mCurrentOld2 = mCurrentOld1;
        mCurrentOld1 = mCurrent;
        this.mCurrent = mCurrent;
    }

    public int getmVoltage() {
        return mVoltage;
    }

    public void setmVoltage(int mVoltage) {
        mVoltageOld2 = mVoltageOld1;
        mVoltageOld1 = mVoltage;
        this.mVoltage = mVoltage;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getmCapacity() {
        return mCapacity;
    }

    /**
     * handleMessage reads mCapacityOld1 before calling this, to decide whether to accept a new
     * capacity, so Old1 is always the last accepted capacity.
     */
    public void setmCapacity(int mCapacity) {
        mCapacityOld2 = mCapacityOld1;
        mCapacityOld1 = mCapacity;
        this.mCapacity = mCapacity;
    }

    public int getmCycles() {
        return mCycles;
    }

    public void setmCycles(int mCycles) {
        mCyclesOld2 = mCyclesOld1;
        mCyclesOld1 = mCycles;
        this.mCycles = mCycles;
    }

    public int getmStatus() {
        return mStatus;
    }

    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public int getmSoc() {
        return mSoc;
    }

    /**
     * Here Old1 takes the value being replaced, not the new one: starting from 0, setting 40 then
     * 45 leaves mSoc=45, Old1=40, Old2=0.
     */
    public void setmSoc(int mSoc) {
        mSocOld2 = mSocOld1;
        mSocOld1 = this.mSoc;
        this.mSoc = mSoc;
    }

    public int getmTemperature() {
        return mTemperature;
    }

    public void setmTemperature(int mTemperature) {
        mTemperatureOld2 = mTemperatureOld1;
        mTemperatureOld1 = mTemperature;
        this.mTemperature = mTemperature;
    }

    public int getmBatteryType() {
        return mBatteryType;
    }

    public void setmBatteryType(int mBatteryType) {
        this.mBatteryType = mBatteryType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getmGetInfoStatus() {
        return mGetInfoStatus;
    }

    public void setmGetInfoStatus(int mGetInfoStatus) {
        this.mGetInfoStatus = mGetInfoStatus;
    }

    public int getmCapacityOld1() {
        return mCapacityOld1;
    }

    public int getmCapacityOld2() {
        return mCapacityOld2;
    }

    public int getmCurrentOld1() {
        return mCurrentOld1;
    }

    public int getmCurrentOld2() {
        return mCurrentOld2;
    }

    public int getmCyclesOld1() {
        return mCyclesOld1;
    }

    public int getmCyclesOld2() {
        return mCyclesOld2;
    }

    public int getmSocOld1() {
        return mSocOld1;
    }

    public int getmSocOld2() {
        return mSocOld2;
    }

    public int getmTemperatureOld1() {
        return mTemperatureOld1;
    }

    public int getmTemperatureOld2() {
        return mTemperatureOld2;
    }

    public int getmVoltageOld1() {
        return mVoltageOld1;
    }

    public int getmVoltageOld2() {
        return mVoltageOld2;
    }
    public int getAfeStatus() {
        return afeStatus;
    }

    public void setAfeStatus(int afeStatus) {
        this.afeStatus = afeStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor; flags are passed on to
        // the device's own writeToParcel.
        dest.writeParcelable(bluetoothDevice, flags);
        dest.writeInt(mCurrent);
        dest.writeInt(mVoltage);
        dest.writeInt(mCapacity);
        dest.writeInt(mCycles);
        dest.writeInt(mStatus);
        dest.writeInt(mSoc);
        dest.writeInt(mTemperature);
        dest.writeInt(rssi);
        dest.writeInt(mBatteryType);
        dest.writeString(msg);
        dest.writeInt(mGetInfoStatus);
        dest.writeInt(afeStatus);

    }
}
