/*
 * Turns calendar events into TAB-separated text records for a serial transfer, and writes received
 * records back as calendar events. ReadSchedule starts at an offset into the event_entities rows
 * and builds one record per event until the accumulated bytes would pass MAX_TRANS_SIZE. It then
 * puts the item count, a TAB and a 16-bit CRC at the front of the list. WriteSchedule parses five
 * strings into one event in the first visible calendar, and getNumberOfSchedule reports how many
 * rows the Events table holds. The static TAB separator is set by the constructor, so records
 * carry it only once an instance has been built.
 */
package com.sec.android.app.dttsupport;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.util.Log;

import com.sec.android.app.dttsupport.util.CRC16;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*****
 *  BT Tool
 *  dttSchedule.java
 * *****/

public class dttSchedule
{
	// <COMMON>
	private final String TAG = "dttSchedule";
	private Context mContext;
	private ContentResolver mResolver;
	/**
	 * Byte budget per ReadSchedule call; only item records count toward it, not the count and CRC
	 * entries added afterwards.
	 */
	private final int MAX_TRANS_SIZE = 4000;
	/**
	 * ReadSchedule walks event_entities rows, while getNumberOfSchedule counts rows of the Events
	 * table below.
	 */
	private static final Uri CONTENT_URI_SCHEDULE_READ = Uri.parse("content://com.android.calendar/event_entities");
	private static final Uri  CONTENT_URI_SCHEDULE_CNT =  CalendarContract.Events.CONTENT_URI;

	private final ArrayList<ContentProviderOperation> mOperationList = new ArrayList<ContentProviderOperation>();
	/**
	 * Static, so every instance shares one separator, which each constructor writes again from
	 * hexStringToString.
	 */
	private static String TAB;
	
	public dttSchedule(Context context)
	{
		mContext = context;
		mResolver = mContext.getContentResolver();
		// Hex "09" is the TAB separator
		TAB = hexStringToString("09");
	}

	// Read Schedule ////////////////////////////////////////////////////////////////////////////////////////////////////
	public ArrayList<String> ReadSchedule(ContentResolver res, int read_sum)
	{
		Log.e(TAG, "[ ***** ] ReadSchedule() !!!!!");

		int start_num = read_sum;
		int Rx_dataSize = 0;
		ArrayList<String> scheduleItem = new ArrayList<String>();

		// For time
		String fromTimeStr = "";
		String toTimeStr = "";

		int item_count = 0;

		// For time format and CRC
		DateFormat dateFormat = new DateFormat();
		CRC16 crc16 = new CRC16();
		String hexTemp = "";

		Cursor cursorRCs = res.query(CONTENT_URI_SCHEDULE_READ, null,null,null,null);
		// Cursor.move is relative to the current position, which starts before the first row, so
		// read_sum is an offset from there; once it lands past the last row, the else branch
		// answers with "21" alone.
		cursorRCs.move(start_num);

		if (!cursorRCs.isAfterLast())
		{
			while (cursorRCs != null)
			{
				// Payload size of this item: the byte lengths, in the platform default charset, of
				// location, subject, details and both time strings, plus a fixed 4; e.g. "Room"
				// (4) + "Sync" (4) + no details (0) + two 12-byte times + 4 = 36.
				int itemSizeInt = 0;

				// A field that the event does not have is sent empty
				fromTimeStr = "";
				toTimeStr = "";

				// Set Schedule location
				String location = cursorRCs.getString(cursorRCs.getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
				if(location != null)
				{
					byte[] tmpL = location.getBytes();
					itemSizeInt += tmpL.length;
				}
				else
					location = "";

				// Set Schedule subject
				String subject = cursorRCs.getString(cursorRCs.getColumnIndex(CalendarContract.Events.TITLE));
				if(subject != null)
				{
					byte[] tmpS = subject.getBytes();
					itemSizeInt += tmpS.length;
				}
				else
					subject = "";

				// Set Schedule details
				String details = cursorRCs.getString(cursorRCs.getColumnIndex(CalendarContract.Events.DESCRIPTION));
				if(details != null)
				{
					byte[] tmpD = details.getBytes();
					itemSizeInt += tmpD.length;
				}
				else
					details = "";

				// Set Schedule from time
				long fromTime = cursorRCs.getLong(cursorRCs.getColumnIndex(CalendarContract.Events.DTSTART));
				if(fromTime != 0)
				{
					// A zero start or end time leaves its field empty; otherwise the yyyyMMddHHmm
					// form is always 12 digits.
					fromTimeStr = dateFormat.format("yyyyMMddHHmm", fromTime).toString();
					byte[] tmpFT = fromTimeStr.getBytes();
					itemSizeInt += tmpFT.length;
				}

				// Set Schedule to time
				long toTime = cursorRCs.getLong(cursorRCs.getColumnIndex(CalendarContract.Events.DTEND));
				if(toTime != 0)
				{
					toTimeStr = dateFormat.format("yyyyMMddHHmm", toTime).toString();
					byte[] tmpTT = toTimeStr.getBytes();
					itemSizeInt += tmpTT.length;
				}

				// Fixed extra size per item
				itemSizeInt += 4;

				// Total size calculate
				String itemSize = Integer.toString(itemSizeInt);

				// Joining data
				String Rx_data = TAB + itemSize + TAB + location + TAB + subject + TAB + details + TAB + fromTimeStr + TAB + toTimeStr;
				// The record reads TAB, size, TAB, location, TAB, subject, TAB, details, TAB,
				// from, TAB, to, and its full byte length, tabs included, counts toward the
				// budget.
				byte[] RxTmp = Rx_data.getBytes();

				// <SPP_STRING> max size check
				// because we must be divide data.
				Rx_dataSize = Rx_dataSize + RxTmp.length;
				// An item that would push the total past 4000 bytes is neither counted nor added,
				// and the loop stops there.
				if( MAX_TRANS_SIZE < Rx_dataSize )
				{
					break;
				}

				// Add Item
				item_count++;
				scheduleItem.add(Rx_data);

				// Move next data
				if(cursorRCs.moveToNext())
				{
					continue;
				}
				break;
			}

			// Prepend the item count
			String itemCountStr = Integer.toString(item_count);
			// After the loop the list is [count, item1, item2, ...]; if not even the first item
			// fits, the count is "0".
			scheduleItem.add(0, itemCountStr);

			// Making CRC
			for (int i=0; i<scheduleItem.size(); i++)
			{
				hexTemp = hexTemp + scheduleItem.get(i);
			}

			byte[] buff = hexTemp.getBytes();
			// The CRC covers count and items concatenated as text, and is written in lowercase hex
			// without leading zeros, so 0x0abc becomes "abc".
			String crcStr = Integer.toString(0xffff & crc16.crc16CCITT(buff), 16);
			// Set to 1'st TAB index
			scheduleItem.add(0, TAB);
			// Final list order is [crc, TAB, count, item1, ...]; the two inserts at index 0 must
			// run in this order to put the CRC first.
			scheduleItem.add(0, crcStr);

			// cursor close.
			cursorRCs.close();
		}
		else
		{
			Log.e(TAG, "[ ***** ] Already read all Schedule item !!!!!");
			scheduleItem.add("21");
			cursorRCs.close();
		}

		return scheduleItem;
	}
	// Read Schedule ////////////////////////////////////////////////////////////////////////////////////////////////////

	
	// Write Schedule ///////////////////////////////////////////////////////////////////////////////////////////////////
	public int WriteSchedule ( int size, String[] scheduleData )
	{
		Log.e(TAG, "[ ***** ] WriteSchedule() !!!!!");

		// 1 after an insert, -1 when no visible calendar exists or a time does not parse;
		// scheduleData needs at least five entries.
		int  insertOk = 0;
		String location		= scheduleData[0];	// Schedule location
		String subject		= scheduleData[1];	// Schedule subject
		String details		= scheduleData[2];	// Schedule details
		String fromTime		= scheduleData[3];	// Schedule from time
		String toTime		= scheduleData[4];	// Schedule to time
		
		Uri url = Uri.parse("content://com.android.calendar/calendars");

		Cursor cursor = mContext.getContentResolver().query( url,
		                              new String[]{"_id"}, // Column Names
		                              "visible=?", // Selection
		                              new String[]{"1"}, // Selection Value
		                              null

		); // Sort Order

		// Only the first visible calendar is used, taken in the provider's row order.
		if (cursor != null && cursor.moveToFirst())
		{
		    int id = cursor.getInt(cursor.getColumnIndex("_id"));

		    // Data from SPP to Date
		    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmm");

		    // Create Date Class
		    Date dateFrom = new Date();
		    Date dateTo = new Date();
		    try
		    {
		    	// A time that does not parse fails the write; no event is inserted.
		    	dateFrom = timeFormat.parse(fromTime);
		    	// Both strings are read as yyyyMMddHHmm in the device's default time zone.
		    	dateTo = timeFormat.parse(toTime);
			}
		    catch (ParseException e)
		    {
				e.printStackTrace();
				cursor.close();
				return -1;
			}

		    // Get Date
		    long startMillis = dateFrom.getTime(); 
		    long endMillis = dateTo.getTime(); 

		    // ContentValues
		    ContentValues cv = new ContentValues();
		    cv.put(CalendarContract.Events.CALENDAR_ID, id);
		    cv.put(CalendarContract.Events.EVENT_LOCATION, location);
		    cv.put(CalendarContract.Events.TITLE, subject);
		    cv.put(CalendarContract.Events.DESCRIPTION, details);
		    cv.put(CalendarContract.Events.DTSTART, startMillis); 
		    cv.put(CalendarContract.Events.DTEND, endMillis); 
		    cv.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");

		    mContext.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), cv);

		    // Close cursor
			cursor.close();
		    insertOk = 1;
		}
		else
		{
		    Log.e(TAG, "ERROR : Create Calendar data is not applicable.");
			if (cursor != null)
				cursor.close();
			insertOk = -1;
		}

		return insertOk;
	}
	// Write Schedule ///////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	// SPP for DTT
	// Get Number Of Schedule ///////////////////////////////////////////////////////////////////
	public int getNumberOfSchedule(ContentResolver res)
	{
		Log.e(TAG, "[ ***** ] getNumberOfSchedule() !!!!!");

		// Returns the Events row count, or 0 when the query yields no cursor.
		Cursor cursorSchedule = res.query(CONTENT_URI_SCHEDULE_CNT, null,null,null,null);
		
		if (cursorSchedule != null)
		{
			int count = cursorSchedule.getCount();
			cursorSchedule.close();
			return count;
		}

		return 0;
	}
	// Get Number Of Schedule ///////////////////////////////////////////////////////////////////
	
	private String hexStringToString(String hex)
	{
		String hexToString;
		
		if(hex.length() > 0)
		{
			StringBuffer mSb;
			mSb = new StringBuffer();	
			// toByteArray gives big-endian two's-complement bytes, so "09" becomes one byte and
			// one char, while a value with its high bit set, such as "80", gains a leading zero
			// byte.
			byte[] data = new BigInteger(hex, 16).toByteArray();
			for(int i = 0; i < data.length; i++)
			{
				// Each byte becomes a char through sign extension, so bytes above 0x7f map to
				// chars near 0xff80 rather than 0x80 to 0xff.
				mSb.append((char)data[i]);
			}
			hexToString = mSb.toString();
		}
		else
		{
			// An empty hex string yields "0", not an empty string.
			hexToString = "0";
		}
		return hexToString;
	}
}
