package com.sec.android.app.dttsupport;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.format.DateFormat;
import android.util.Log;

import com.sec.android.app.dttsupport.util.CRC16;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/*****
 *  BT Tool
 *  dttCallog.java
 * *****/

public class dttCallog
{
	private final String TAG = "dttCallog";
	private Context mContext;
	private ContentResolver mResolver;
	private final int MAX_TRANS_SIZE = 4000;
	private static final Uri CONTENT_URI_CALLOG = CallLog.Calls.CONTENT_URI;
	private static String TAB;

	public dttCallog(Context context)
	{
		mContext = context;
		mResolver = mContext.getContentResolver();
		TAB = "\t";
	}

	/**
	 * Same page layout as the SMS reader: CRC hex, TAB, count, records of at most 4000 bytes in
	 * all. A record is TAB size TAB number TAB type TAB date TAB duration, size being the bytes of
	 * the four fields plus their 3 TABs. Returns just "21" when read_sum is past the last call.
	 */
	public ArrayList<String> ReadCallog(int read_sum)
	{
		Log.e(TAG, "[ ***** ] ReadCallog() !!!!!");

		ArrayList<String> callogItem = new ArrayList<String>();
		int Rx_dataSize = 0;
		int item_count = 0;
		String hexTemp = "";

		Cursor cursor = mResolver.query(CONTENT_URI_CALLOG, null, null, null, null);
		// The cursor starts before the first row, so move(read_sum) lands on row read_sum - 1.
		if (cursor == null || !cursor.move(read_sum))
		{
			Log.e(TAG, "[ ***** ] Already read all Call log item !!!!!");
			callogItem.add("21");
			return callogItem;
		}
		do
		{
			String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
			if (number == null)
				number = "";
			String type = Integer.toString(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)));
			String date = DateFormat.format("yyyyMMddHHmm", cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE))).toString();
			String duration = Long.toString(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)));

			int itemSizeInt = number.getBytes().length + type.getBytes().length
					+ date.getBytes().length + duration.getBytes().length + 3;
			String Rx_data = TAB + itemSizeInt + TAB + number + TAB + type + TAB + date + TAB + duration;

			// The record that pushes the running byte total past 4000 waits for the next page.
			Rx_dataSize += Rx_data.getBytes().length;
			if (MAX_TRANS_SIZE < Rx_dataSize)
				break;
			item_count++;
			callogItem.add(Rx_data);
		} while (cursor.moveToNext());
		cursor.close();

		// The CRC covers the count and the records, not itself or the TAB after it.
		callogItem.add(0, Integer.toString(item_count));
		for (int i = 0; i < callogItem.size(); i++)
			hexTemp = hexTemp + callogItem.get(i);
		String crcStr = Integer.toString(0xffff & new CRC16().crc16CCITT(hexTemp.getBytes()), 16);
		callogItem.add(0, TAB);
		callogItem.add(0, crcStr);

		return callogItem;
	}

	/**
	 * data is {number, type, date yyyyMMddHHmm, duration in seconds}. Returns 1 when the call is
	 * stored, -1 when nothing is.
	 */
	public int WriteCallog(int id, String[] data)
	{
		Log.e(TAG, "[ ***** ] WriteCallog() !!!!!");

		ContentValues cv = new ContentValues();
		try
		{
			cv.put(CallLog.Calls.NUMBER, data[0]);
			cv.put(CallLog.Calls.TYPE, Integer.parseInt(data[1]));
			cv.put(CallLog.Calls.DATE, new SimpleDateFormat("yyyyMMddHHmm").parse(data[2]).getTime());
			cv.put(CallLog.Calls.DURATION, Long.parseLong(data[3]));
		}
		catch (Exception e)
		{
			Log.e(TAG, "Wrong call log data: " + e);
			return -1;
		}
		return (mResolver.insert(CONTENT_URI_CALLOG, cv) != null) ? 1 : -1;
	}

	public int getNumberOfCallog()
	{
		Cursor cursor = mResolver.query(CONTENT_URI_CALLOG, null, null, null, null);
		if (cursor == null)
			return 0;
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
