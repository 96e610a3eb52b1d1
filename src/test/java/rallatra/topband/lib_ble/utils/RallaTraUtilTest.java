/*
 * Tests the frame parser broadcastUpdate and the reader handleMessage with frames built by
 * StandInBattery. broadcastUpdate receives bytes as they arrive and returns "" until a frame is
 * complete, then the frame's text. The parser keeps state between calls: the split-frame case
 * relies on this, and each case depends on the calls before it.
 */
package rallatra.topband.lib_ble.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import rallatra.topband.lib_ble.entity.BatteryEntity;
import standin.StandInBattery;

@RunWith(RobolectricTestRunner.class)
public class RallaTraUtilTest {

    @Test
    public void frameParserSkipsStrayBytesResetsEndlessFramesAndJoinsSplitOnes() {
        byte[] frame = new StandInBattery("C4:00:00:00:00:01", "Alpha").frame();
        // A second copy of the end byte follows the frame, as in sendReadings; the whole 121-byte
        // frame then comes back as 121 characters.
        byte[] closed = Arrays.copyOf(frame, frame.length + 1);
        closed[frame.length] = frame[frame.length - 1];
        // Bytes with no head byte are dropped.
        assertEquals("", RallaTraUtil.broadcastUpdate("0123456789".getBytes()));

        // 140 bytes that start with the head but never end give "", and the parser must reset,
        // since the next full frame still returns 121.
        byte[] endless = new byte[140];
        Arrays.fill(endless, (byte) '0');
        endless[0] = frame[0];
        assertEquals("", RallaTraUtil.broadcastUpdate(endless));
        assertEquals(121, RallaTraUtil.broadcastUpdate(closed).length());

        // The first 50 bytes give "", and the rest completes the frame; handleMessage then reads
        // the default readings, voltage 12850 and SOC 80.
        assertEquals("", RallaTraUtil.broadcastUpdate(Arrays.copyOfRange(closed, 0, 50)));
        String message = RallaTraUtil.broadcastUpdate(Arrays.copyOfRange(closed, 50, closed.length));
        BatteryEntity battery = new BatteryEntity(null, 0);
        RallaTraUtil.handleMessage(message, battery);
        assertEquals(12850, battery.getmVoltage());
        assertEquals(80, battery.getmSoc());
    }

    @Test
    public void framesOf66And88BytesAfterOneOf121PassTheirChecksum() {
        StandInBattery battery = new StandInBattery("C4:00:00:00:00:01", "Alpha");
        // 121 comes first, then 66 and 88; each closed frame comes back whole, so its checksum
        // passed.
        for (int length : new int[]{121, 66, 88}) {
            battery.frameLength = length;
            byte[] frame = battery.frame();
            byte[] closed = Arrays.copyOf(frame, length + 1);
            closed[length] = frame[length - 1];
            assertEquals(length, RallaTraUtil.broadcastUpdate(closed).length());
        }
    }

    @Test
    public void messagesUnder42CharactersAreNotRead() {
        BatteryEntity battery = new BatteryEntity(null, 0);
        // 41 characters are refused and the voltage stays 0, so a message needs at least 42.
        assertFalse(RallaTraUtil.handleMessage(new String(new char[41]).replace('\0', '1'), battery));
        assertFalse(RallaTraUtil.handleMessage("", battery));
        assertEquals(0, battery.getmVoltage());
    }
}
