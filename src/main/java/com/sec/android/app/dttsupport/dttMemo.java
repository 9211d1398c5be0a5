/*
 * Reads memos from, and writes them to, whichever memo content provider on the device answers a
 * query, trying fixed provider URIs in a set order. ReadMemo pages through rows from a given start
 * position and formats each memo as a separator-delimited length-and-text record. It caps each
 * batch by byte size and prefixes a row count and a CRC-16 checksum. getNumberOfMemo counts rows
 * using the same fallback order, so its count lines up with ReadMemo's start positions. WriteMemo
 * rejects oversize notes, then inserts into the pen-memo provider if it exists, or else into one
 * of the two plain memo providers.
 */
package com.sec.android.app.dttsupport;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.sec.android.app.dttsupport.util.CRC16;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class dttMemo {

	private final String TAG = "dttMemo";

	private static final Uri CONTENT_URI_MEMO = Uri
			.parse("content://com.samsung.sec.android/memo");
	private static final Uri CONTENT_URI_MEMO_CONTENT = Uri
			.parse("content://com.samsung.sec.android/memo/all");
	private static final Uri CONTENT_URI_MEMO_GOOGLE = Uri
			.parse("content://com.sec.android.app/memo");
	private static final Uri CONTENT_URI_MEMO_GOOGLE_CONTENT = Uri
			.parse("content://com.sec.android.app/memo/all");
	private static final Uri CONTENT_URI_SMEMO = Uri
			.parse("content://com.sec.android.widgetapp.q1_penmemo/PenMemo");

	/**
	 * Field separator built in the constructor by hexStringToString("09"); it is static, so every
	 * instance shares it and each construction rewrites it.
	 */
	private static String TAB;
	/**
	 * Operations that insertIntoDB applies as one batch; they are cleared only after a successful
	 * apply.
	 */
	private final ArrayList<ContentProviderOperation> mOperationList = new ArrayList<ContentProviderOperation>();

	private ContentResolver mResolver;
	private Context mContext;

	/**
	 * Upper limit for the size argument of WriteMemo; the body text itself is never measured
	 * against it.
	 */
	private final int MAX_NOTE_SIZE = 1000;
	/**
	 * Byte cap on the summed records of one ReadMemo call, not counting the count, separator and
	 * checksum entries added afterwards.
	 */
	private final int MAX_TRANS_SIZE = 4000;
	
	public dttMemo(Context context) {
		mContext = context;
		mResolver = mContext.getContentResolver();
		TAB = hexStringToString("09");
	}

	/**
	 * Returns [checksum, TAB, count, record...] for rows from read_sum onward, or only ["21"] when
	 * no provider answers or the start is past the last row. A record is TAB, the memo's byte
	 * length, TAB, then the text, so "hello" gives 1+1+1+5 = 8 bytes.
	 */
	@SuppressWarnings("deprecation")
	public ArrayList<String> ReadMemo(ContentResolver resolver, int read_sum) {
		Log.e(TAG, "[ ***** ] ReadMemo() !!!!!");
		ArrayList<String> MemoItem;
		MemoItem = new ArrayList<String>();

		int Rx_dataSize = 0;
		int start_num;
		String readItem = "content";
		String item;
		byte[] dataStr;
		String lengthStr;
		String Rx_data;
		String HexTmp = "";
		byte[] RxTmp;
		byte[] buff;
		int item_Num = 0;
		CRC16 crc16 = new CRC16();

		start_num = read_sum;

		// The pen-memo provider, tried last, keeps its text in column "Text" rather than
		// "content".
		Cursor cursor = resolver.query(CONTENT_URI_MEMO_CONTENT, null, null,
				null, null);
		if (cursor == null) {
			cursor = resolver.query(CONTENT_URI_MEMO_GOOGLE_CONTENT, null,
					null, null, null);
			Log.i(TAG, "resolver.query CONTENT_URI_MEMO_GOOGLE_CONTENT");
		}
		if (cursor == null) {
			cursor = resolver.query(CONTENT_URI_SMEMO, null, null, null, null);
			readItem = "Text";
			Log.i(TAG, "resolver.query CONTENT_URI_SMEMO");
		}
		// The cursor starts before the first row, so move(read_sum) lands on row read_sum - 1. A
		// read_sum of 1 starts at the first row. With no memo provider there is nothing to read.
		if (cursor != null)
			cursor.move(start_num);
		if (cursor != null && !cursor.isAfterLast()) {
			while (cursor != null) {
				// A missing column or null text is recorded as an empty memo of length 0 instead
				// of ending the read.
				try {
					item = cursor.getString(cursor.getColumnIndex(readItem));
					dataStr = item.getBytes();
				} catch (Exception e) {
					e.printStackTrace();
					dataStr = new byte[0];
					item = "";
				}
				lengthStr = Integer.toString(dataStr.length);

				Rx_data = TAB + lengthStr + TAB + item;

				RxTmp = Rx_data.getBytes();
				Rx_dataSize = Rx_dataSize + RxTmp.length;

				// Stop once the transfer would exceed the maximum size
				if (MAX_TRANS_SIZE < Rx_dataSize) {
					break;
				}
				// A row that would push the total past MAX_TRANS_SIZE is left out; if the first
				// row alone exceeds it, no records are returned and the count is 0.
				item_Num = item_Num + 1;
				MemoItem.add(Rx_data);
				
				if (!cursor.moveToNext()) {
					break;
				}
			}
		} else {
			Log.e(TAG, "[ ***** ] Already read all Memo item !!!!!");
			MemoItem.add("21");
			if (cursor != null)
				cursor.close();
			return MemoItem;
		}
		// The checksum covers the count followed by every record, concatenated and encoded with
		// the platform default charset, before the CRC and TAB entries go in front.
		lengthStr = Integer.toString(item_Num);
		MemoItem.add(0, lengthStr);
		for (int i = 0; i < MemoItem.size(); i++) {
			HexTmp = HexTmp + MemoItem.get(i);
		}
		buff = HexTmp.getBytes();

		int crc16Result = crc16.crc16CCITT(buff);
		// Only the low 16 bits are kept, written in lower-case hex without leading zeros, so
		// 0x0A3F becomes "a3f".
		String CRC_Tmp = Integer.toString(crc16Result & 0xFFFF, 16);

		MemoItem.add(0, TAB);
		MemoItem.add(0, CRC_Tmp);

		cursor.close();
		return MemoItem;
	}

	/**
	 * Returns -1 and writes nothing when size exceeds MAX_NOTE_SIZE; otherwise it returns 1 once
	 * the write path has run.
	 */
	public int WriteMemo(int size, String body) {
		Log.e(TAG, "[ ***** ] WriteMemo() !!!!!");

		if (size > MAX_NOTE_SIZE) {
			Log.e(TAG, "[ ***** ] Note size too big !!!!!");
			return -1;
		} else {
			String note = body;
			Cursor cursor = mResolver.query(CONTENT_URI_SMEMO, null, null,
					null, null);

			// A non-null result only shows that the pen-memo provider exists; the cursor is closed
			// unread.
			if (cursor != null) {
				insertIntoSMemoDB(note);
				cursor.close();
			} else {
				insertIntoMemoDB(note);
				// The batch authority follows the same probe: com.samsung.sec.android if its
				// memo/all URI answers, otherwise com.sec.android.app.
				cursor = mResolver.query(CONTENT_URI_MEMO_CONTENT, null,
						null, null, null);
				if (cursor == null) {
					insertIntoDB("com.sec.android.app");
				} else {
					insertIntoDB("com.samsung.sec.android");
					cursor.close();
				}
			}
		}
		return 1;
	}

	/**
	 * Date and CreateDate come from separate Calendar calls, so they can differ slightly from each
	 * other and from the Title time.
	 */
	private void insertIntoSMemoDB(String strLine) {
		Log.e(TAG, "[ ***** ] insertIntoSMemoDB !!!!!");
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMd");

		long time = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		cv.put("Title", df.format(time));
		cv.put("Date", Calendar.getInstance().getTimeInMillis());
		cv.put("IsFavorite", false); // 즐겨찾기 설정
		cv.put("IsLock", false);
		cv.put("Text", strLine);
		cv.put("Tehme", 1);
		cv.put("Tag", "");
		cv.put("Content", "");
		cv.put("LastMode", 1);
		cv.put("HasVoice", 0);
		cv.put("CreateDate", Calendar.getInstance().getTimeInMillis());
		cv.put("isTemp", false);

		mContext.getContentResolver().insert(CONTENT_URI_SMEMO, cv);
		Log.i(TAG, "insert CONTENT_URI_SMEMO");
	}

	private void insertIntoMemoDB(String strLine) {
		Log.e(TAG, "[ ***** ] insertIntoMemoDB !!!!!");
		// The "d" pattern leaves the day unpadded, so single-digit days give a seven-character
		// title.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMd");
		Cursor cursor;
		long time = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		cv.put("title", df.format(time));
		cv.put("content", strLine);
		cv.put("color", 1);
		cv.put("modify_t", time);
		cv.put("create_t", time);
		cv.put("delete_flag", "false");
		cv.put("synch_t", 0);
		cv.put("locked", "false");
		// The target is CONTENT_URI_MEMO if it answers a query, otherwise CONTENT_URI_MEMO_GOOGLE;
		// one time value fills title, modify_t and create_t.
		cursor = mResolver.query(CONTENT_URI_MEMO, null, null, null, null);

		if (cursor == null) {
			mContext.getContentResolver().insert(CONTENT_URI_MEMO_GOOGLE, cv);
			Log.i(TAG, "insert CONTENT_URI_MEMO_GOOGLE");
		} else {
			mContext.getContentResolver().insert(CONTENT_URI_MEMO, cv);
			Log.i(TAG, "insert CONTENT_URI_MEMO");
			cursor.close();
		}
	}

	/**
	 * On RemoteException or OperationApplicationException the error is logged and the queued
	 * operations stay in mOperationList.
	 */
	private void insertIntoDB(String Url) {
		try {
			mResolver.applyBatch(Url, mOperationList);
			mOperationList.clear();
		} catch (RemoteException e) {
			Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
		} catch (OperationApplicationException e) {
			Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
		}

	}

	/**
	 * Counts the rows of the first provider that answers, in ReadMemo's order; returns 0 if none
	 * answers.
	 */
	public int getNumberOfMemo(ContentResolver resolver) {
		Log.e(TAG, "[ ***** ***** ] getNumberOfMemo() !!!!!");
		int cursorCount = 0;

		Cursor cursor = resolver.query(CONTENT_URI_MEMO_CONTENT, null, null,
				null, null);
		if (cursor == null) {
			cursor = resolver.query(CONTENT_URI_MEMO_GOOGLE_CONTENT, null,
					null, null, null);
		}
		if (cursor == null) {
			cursor = resolver.query(CONTENT_URI_SMEMO, null, null, null, null);
			Log.i(TAG, "resolver.query CONTENT_URI_SMEMO");
		}
		if (cursor == null) {
			cursorCount = 0;
		} else {
			cursorCount = cursor.getCount();
			cursor.close();
		}

		return cursorCount;
	}

	/**
	 * Hex String을 String으로 변환해준다.
	 * 
	 * @param hexString
	 * @return String
	 */
	private String hexStringToString(String hexString) {
		// Each big-endian byte becomes one char: "09" parses to 9, giving one byte and a
		// one-character string of code 9. Empty input returns "0".
		String str = "0";
		if (hexString.length() > 0) {
			StringBuffer mSb = new StringBuffer();
			BigInteger mBi = new BigInteger(hexString, 16);
			byte[] mData = mBi.toByteArray();
			for (int i = 0; i < mData.length; i++) {
				mSb.append((char) mData[i]);
			}

			str = mSb.toString();
		}
		return str;
	}

}
