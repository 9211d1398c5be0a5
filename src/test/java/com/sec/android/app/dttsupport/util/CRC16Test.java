/*
 * Checks CRC16 against the fixed value 0x29B1 for the ASCII digits 1 to 9. It also checks that
 * confirmCRC accepts a frame that ends in its own CRC and rejects the frame once one bit changes.
 */
package com.sec.android.app.dttsupport.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class CRC16Test {

    @Test
    public void checkValueOfTheStandardString() {
        assertEquals(0x29B1, new CRC16().crc16CCITT("123456789".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void confirmsAFrameWithItsCrcAndRefusesADamagedOne() {
        byte[] frame = "1\t5\tfirst".getBytes(StandardCharsets.US_ASCII);
        int crc = new CRC16().crc16CCITT(frame);
        byte[] sent = Arrays.copyOf(frame, frame.length + 2);
        // The CRC goes on high byte first, then low byte; the byte cast keeps only the low eight
        // bits of each shift.
        sent[frame.length] = (byte) (crc >> 8);
        sent[frame.length + 1] = (byte) crc;
        assertTrue(new CRC16().confirmCRC(sent));

        // Index 2 is the '5' of the frame, so flipping its low bit damages the covered data and
        // must fail the check.
        sent[2] ^= 0x01;
        assertFalse(new CRC16().confirmCRC(sent));
    }
}
