package com.sec.android.app.dttsupport.util;

/**
 * CRC-16/CCITT (polynomial 0x1021, initial value 0xFFFF, no final XOR) over the frames that the
 * PC tool and this service exchange.
 */
public class CRC16 {

	private static final int POLYNOMIAL = 0x1021;

	public int crc16CCITT(byte[] data) {
		int crc = 0xFFFF;
		for (byte b : data) {
			crc ^= (b & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = ((crc & 0x8000) != 0) ? (crc << 1) ^ POLYNOMIAL : crc << 1;
			}
			crc &= 0xFFFF;
		}
		return crc;
	}

	/**
	 * data is a frame followed by its CRC, high byte first; running the CRC over both gives 0
	 * exactly when the frame is intact.
	 */
	public boolean confirmCRC(byte[] data) {
		return crc16CCITT(data) == 0;
	}
}
