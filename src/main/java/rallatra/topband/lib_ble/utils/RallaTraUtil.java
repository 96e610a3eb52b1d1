/*
 * Decodes the ASCII-hex battery protocol received over BLE. broadcastUpdate feeds raw notification
 * bytes into a byte-by-byte frame state machine held in static fields, so a frame may span several
 * calls and all callers share one parser. When a frame's checksum matches, it returns the frame
 * text without its head byte. handleMessage turns that text into readings on a BatteryEntity, and
 * getBatteryInfo turns it into per-cell voltage entries chosen by text length. Asciitochar
 * underlies all three, turning each pair of hex characters into one byte value.
 */
package rallatra.topband.lib_ble.utils;

import android.util.Log;

import com.velrivik.lib_ble.R;

import java.util.ArrayList;
import java.util.List;

import rallatra.topband.lib_ble.BleApplication;
import rallatra.topband.lib_ble.entity.BatteryEntity;
import rallatra.topband.lib_ble.entity.BatteryInfoEntity;

public class RallaTraUtil {

    private static final String TAG = "RallaTraUtil";
    /**
     * broadcastUpdate assigns soc, Current and Status from each frame whose checksum matches, so
     * they hold the last valid frame's values.
     */
    static int soc = 0, soc_pre = 0;
    static int Current = 0;
    static int Status = 0, Status_Pre = 0;
    /**
     * Parser state shared by every call: Revindex is the next write position in RevBuf, end is the
     * position just past an end byte and is updated only while below 110, and RecvDataType is the
     * current step (SOI, INFO, EOI).
     */
    static int Revindex = 0;
    static int end = 0;
    static byte RecvDataType = 1;
    /**
     * 122 slots make index 121 the last writable one; the largest frame, 121 bytes, fills indices
     * 0..120.
     */
    static byte[] RevBuf = new byte[122];
    private final static byte SOI = 0x01;
    private final static byte INFO = 0x02;
    private final static byte EOI = 0x03;
    /**
     * Defaults for the frame head and end bytes; configProtocol replaces both for every later byte
     * parsed.
     */
    static int mProtocolHead = 94;
    static int mProtocolEnd = 0;

    public static void configProtocol(int head, int end) {
        mProtocolHead = head;
        mProtocolEnd = end;
    }

    /**
     * Runs each byte of data through the SOI, INFO and EOI steps and returns the text of the last
     * frame verified during this call, or an empty string if none was. Bytes seen before an
     * accepted head are dropped.
     */
    public static String broadcastUpdate(byte[] data) {
        String cmdData = "";
        if (data != null && data.length > 0) {
            for (int j = 0; j < data.length; j++) {

                // Once Revindex passes 121, the partial frame is discarded and the parser waits
                // for a new head, so RevBuf is never written past its end.
                if (Revindex > 121) {
                    Revindex = 0;
                    end = 0;
                    RecvDataType = SOI;
                }
                switch (RecvDataType) {
                    case SOI:
                        if (((j == 0 || data[j - 1] == mProtocolEnd) &&  // 第一个字符或上一个字符为 mProtocolEnd
                                (data[j] & 0xFF) == mProtocolHead)) {         // 且当前字符是 mProtocolHead
                            RecvDataType = INFO;
                            RevBuf[Revindex++] = data[j];
                        }
                        break;
                    case INFO:
                        RevBuf[Revindex++] = data[j];
                        // A frame is complete only when an end byte lands at total length 66, 88
                        // or 121; an end byte at any other position is stored as data and reading
                        // goes on.
                        if (data[j] == mProtocolEnd) {
                            if (end < 110) end = Revindex;
                            if (Revindex == 121 || Revindex == 66 || Revindex == 88) {
                                // The checksum runs when the next byte arrives, and EOI consumes
                                // that byte without storing it, so a complete frame stays pending
                                // until one more byte comes in.
                                RecvDataType = EOI;
                            }
                        }
                        break;
                    case EOI:
                        // Chksum is a short, so the sum of decoded bytes wraps at 16 bits.
                        short Chksum = 0;
                        // A 121-byte frame keeps its checksum in the 114-byte layout; a 66- or
                        // 88-byte frame has it just before its end byte.
                        if (Revindex == 121) end = 114;
                        // Sums each decoded byte from index 1 up to the four checksum characters.
                        // For a 66-byte frame, end=66: pairs start at 1,3,...,59 and cover indices
                        // 1..60, the checksum is read big-endian from 61..64, and the end byte
                        // sits at 65.
                        for (int i = 1; i < end - 5; i += 2) {
                            Chksum += Asciitochar(RevBuf[i], RevBuf[i + 1]);
                        }
                        for (int i = 0; i < RevBuf.length; i++) {
                            LogHelper.i("test", "broadcastUpdate==" + i + ":" + RevBuf[i]);
                        }
                        Log.d(TAG, "broadcastUpdate: Chksum==" + Chksum);
                        Log.d(TAG, "broadcastUpdate: " + ((Asciitochar(RevBuf[end - 5], RevBuf[end - 4]) << 8) + Asciitochar(RevBuf[end - 3], RevBuf[end - 2])));
                        Log.d(TAG, "broadcastUpdate: end==" + end);
                        if (Chksum == (Asciitochar(RevBuf[end - 5], RevBuf[end - 4]) << 8) + Asciitochar(RevBuf[end - 3], RevBuf[end - 2])) {
                            // The text starts after the head byte, so handleMessage's offsets are
                            // one lower than the RevBuf indices below: soc is read from 29..32
                            // here and from 28..31 there.
                            cmdData = new String(RevBuf, 1, Revindex);
                            // Multi-byte fields are little-endian: the pair at the highest index
                            // is the most significant byte, as in handleMessage.
                            Status = Asciitochar(RevBuf[37], RevBuf[38]);

                            soc = Asciitochar(RevBuf[31], RevBuf[32]);
                            soc = soc << 8;
                            soc += Asciitochar(RevBuf[29], RevBuf[30]);

                            Current = Asciitochar(RevBuf[15], RevBuf[16]);
                            Current = Current << 8;
                            Current += Asciitochar(RevBuf[13], RevBuf[14]);
                            Current = Current << 8;
                            Current += Asciitochar(RevBuf[11], RevBuf[12]);
                            Current = Current << 8;
                            Current += Asciitochar(RevBuf[9], RevBuf[10]);
                        }
                        // The parser restarts at SOI whether or not the checksum matched.
                        Revindex = 0;
                        end = 0;
                        RecvDataType = SOI;
                        break;
                }
            }
        }
        return cmdData;
    }

    /**
     * Turns two ASCII hex digits into a value from 0 to 255, high digit first. Only 0-9 and
     * uppercase A-F count; any other character adds 0 for its nibble. Example: '3','C' gives
     * (3<<4)+12 = 60, while '3','c' gives 48.
     */
    public static int Asciitochar(byte high, byte low) {
        int x = 0;
        if ((high >= '0') && (high <= '9'))
            x = high - '0';
        else if ((high >= 'A') && (high <= 'F'))
            x = high - 'A' + 10;

        x <<= 4;
        if ((low >= '0') && (low <= '9'))
            x += low - '0';
        else if ((low >= 'A') && (low <= 'F'))
            x += low - 'A' + 10;


        return x;
    }


    /**
     * Returns false without touching the entity for null or empty text or for text shorter than 42
     * characters. Otherwise it decodes every field from fixed character offsets, stores them and
     * returns true.
     */
    public static boolean handleMessage(String message, BatteryEntity batteryEntity) {
        if (batteryEntity == null || message == null || "".equals(message)) {
            return false;
        }
        LogHelper.i("test", "handleMessage==" + message);
        byte[] RevBuf = message.getBytes();

        if (!(RevBuf.length >= 42)) return false;

        // Four bytes, low byte first: the text "10270000" gives bytes 0x10,0x27,0x00,0x00 and a
        // voltage of 0x2710 = 10000.
        int voltage = Asciitochar(RevBuf[6], RevBuf[7]);
        voltage = voltage << 8;
        voltage += Asciitochar(RevBuf[4], RevBuf[5]);
        voltage = voltage << 8;
        voltage += Asciitochar(RevBuf[2], RevBuf[3]);
        voltage = voltage << 8;
        voltage += Asciitochar(RevBuf[0], RevBuf[1]);

        // Same four-byte layout; if the top byte is 0x80 or more, the shifts leave a negative int.
        int current = Asciitochar(RevBuf[14], RevBuf[15]);
        current = current << 8;
        current += Asciitochar(RevBuf[12], RevBuf[13]);
        current = current << 8;
        current += Asciitochar(RevBuf[10], RevBuf[11]);
        current = current << 8;
        current += Asciitochar(RevBuf[8], RevBuf[9]);

        int capacity = Asciitochar(RevBuf[22], RevBuf[23]);
        capacity = capacity << 8;
        capacity += Asciitochar(RevBuf[20], RevBuf[21]);
        capacity = capacity << 8;
        capacity += Asciitochar(RevBuf[18], RevBuf[19]);
        capacity = capacity << 8;
        capacity += Asciitochar(RevBuf[16], RevBuf[17]);

        int cycles = Asciitochar(RevBuf[26], RevBuf[27]);
        cycles = cycles << 8;
        cycles += Asciitochar(RevBuf[24], RevBuf[25]);

        int soc = Asciitochar(RevBuf[30], RevBuf[31]);
        soc = soc << 8;
        soc += Asciitochar(RevBuf[28], RevBuf[29]);

        int temperature = Asciitochar(RevBuf[34], RevBuf[35]);
        temperature = temperature << 8;
        temperature += Asciitochar(RevBuf[32], RevBuf[33]);

        // Characters 38 and 39 are not read; AFE status comes from 40 and 41, the last pair that
        // the 42-character minimum guarantees.
        int status = Asciitochar(RevBuf[36], RevBuf[37]);
        Log.e(TAG, "status: " + status);
        int afe_status = Asciitochar(RevBuf[40], RevBuf[41]);
        batteryEntity.setAfeStatus(afe_status);

        batteryEntity.setmVoltage(voltage);
        batteryEntity.setmCurrent(current);
        batteryEntity.setmSoc(soc);

        // 与上次容量相差过大时忽略本次容量
        if (batteryEntity.getmCapacityOld1() > 0) {
            if (Math.abs(capacity - batteryEntity.getmCapacityOld1()) < (100 * 100)) {
                batteryEntity.setmCapacity(capacity);
            }
        } else {
            batteryEntity.setmCapacity(capacity);
        }

        batteryEntity.setmCycles(cycles);
        batteryEntity.setmStatus(status);

        batteryEntity.setmTemperature(temperature);
        // The text length is stored as the battery type; getBatteryInfo picks 4, 8 or 16 cells
        // from lengths 66, 88 and 121.
        batteryEntity.setmBatteryType(message.length());
        batteryEntity.setMsg(message);

        LogHelper.i("test", "voltage==" + voltage + "==current==" + current + "==soc==" + soc + "==capacity==" + capacity + "==cycles==" + cycles + "==status==" + status + "==temperature==" + temperature + "==str.length()==" + message.length());
        return true;
    }

    /**
     * Returns one entry per cell, named by the cell string resource plus a 1-based number. Null
     * text, or any length other than 66, 88 or 121, gives an empty list. Cell j is two bytes, low
     * byte first, at characters 44+4j..47+4j.
     */
    public static List<BatteryInfoEntity> getBatteryInfo(String info) {
        List<BatteryInfoEntity> data = new ArrayList<>();
        if (info == null) return data;

        byte[] RevBuf = info.getBytes();

        if (info.length() == 66) {
            int[] Voltages = new int[4];
            for (int j = 0; j < 4; j++) {
                // Example: the characters "E40C" at 44..47 give 0x0CE4 = 3300 mV for cell 1.
                Voltages[j] = Asciitochar(RevBuf[j * 4 + 46], RevBuf[j * 4 + 47]);
                Voltages[j] = Voltages[j] << 8;
                Voltages[j] += Asciitochar(RevBuf[j * 4 + 44], RevBuf[j * 4 + 45]);

                BatteryInfoEntity batteryBean = new BatteryInfoEntity();
                batteryBean.name = BleApplication.context.getString(R.string.cell) + (j + 1);
                batteryBean.mv = Integer.toString(Voltages[j]) + "mV";
                batteryBean.progressbar = Voltages[j];

                // A value built from two decoded bytes is never negative, so all four cells are
                // listed, zero included; the 8- and 16-cell branches drop cells that read 0.
                if (Voltages[j] >= 0) {
                    data.add(batteryBean);
                }
            }
        } else if (info.length() == 88) {
            int[] Voltages = new int[8];
            for (int j = 0; j < 8; j++) {
                Voltages[j] = Asciitochar(RevBuf[j * 4 + 46], RevBuf[j * 4 + 47]);
                Voltages[j] = Voltages[j] << 8;
                Voltages[j] += Asciitochar(RevBuf[j * 4 + 44], RevBuf[j * 4 + 45]);
                BatteryInfoEntity batteryBean = new BatteryInfoEntity();
                batteryBean.name = BleApplication.context.getString(R.string.cell) + (j + 1);
                batteryBean.mv = Integer.toString(Voltages[j]) + "mV";
                batteryBean.progressbar = Voltages[j];

                if (Voltages[j] > 0) {
                    data.add(batteryBean);
                }
            }
        } else if (info.length() == 121) {
            // The 16th cell ends at character 107, inside the 121-character text.
            int[] Voltages = new int[16];
            for (int j = 0; j < 16; j++) {
                Voltages[j] = Asciitochar(RevBuf[j * 4 + 46], RevBuf[j * 4 + 47]);
                Voltages[j] = Voltages[j] << 8;
                Voltages[j] += Asciitochar(RevBuf[j * 4 + 44], RevBuf[j * 4 + 45]);
                BatteryInfoEntity batteryBean = new BatteryInfoEntity();
                batteryBean.name = BleApplication.context.getString(R.string.cell) + (j + 1);
                batteryBean.mv = Integer.toString(Voltages[j]) + "mV";
                batteryBean.progressbar = Voltages[j];

                if (Voltages[j] > 0) {
                    data.add(batteryBean);
                }
            }
        }

        return data;
    }
}
