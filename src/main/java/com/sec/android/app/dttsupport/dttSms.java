/*
 * Exports SMS rows as TAB-separated records for a serial transfer, writes a received message into
 * one SMS box, and reports box counts and the date range of inbox and sent messages. ReadSms reads
 * from an offset into all messages and inserts each record at the front of the list while the
 * accumulated bytes stay within MAX_TRANS_SIZE. It then puts the count, a TAB and a 16-bit CRC
 * ahead of them. WriteSms first queues one insert in mOperationList through insertIntoSmsDB, then
 * applies and empties that queue in insertIntoDB, so the two calls must run in that order. The
 * static TAB separator is set by the constructor.
 */
package com.sec.android.app.dttsupport;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.format.DateFormat;
import android.util.Log;

import com.sec.android.app.dttsupport.util.CRC16;

import java.math.BigInteger;
import java.util.ArrayList;

/*****
 *  BT Tool
 *  dttSms.java
 * *****/

public class dttSms
{
	private final String TAG = "dttSms";
	private Context mContext;
	private ContentResolver mResolver;
	private final int MAX_TRANS_SIZE = 4000;
	private final int MAX_SMS_SIZE = 80;
	private static final Uri CONTENT_URI_SMS = Uri.parse("content://sms/");
	private static final Uri CONTENT_URI_SMS_INBOX = Uri.parse("content://sms/inbox");
	private static final Uri CONTENT_URI_SMS_SENTBOX = Uri.parse("content://sms/sent");
	private static final Uri CONTENT_URI_SMS_DRAFTBOX = Uri.parse("content://sms/draft");
	/**
	 * Used only for counting; ReadSms reads from CONTENT_URI_SMS instead.
	 */
	private static final Uri CONTENT_URI_SMS_QUEUED = Uri.parse("content://sms/queued");

	/**
	 * Shared between insertIntoSmsDB, which adds one operation, and insertIntoDB, which applies
	 * and clears the list.
	 */
	private final ArrayList<ContentProviderOperation> mOperationList = new ArrayList<ContentProviderOperation>();
	/**
	 * Holds the builder from the latest insertIntoSmsDB call; each call replaces it.
	 */
	private ContentProviderOperation.Builder mBuilder;
	private static String TAB;
	
	public dttSms(Context context)
	{
		mContext = context;
		mResolver = mContext.getContentResolver();
		// Hex "09" is the TAB separator
		TAB = hexStringToString("09");
	}

	public ArrayList<String> ReadSms(ContentResolver res, int read_sum)
	{
		Log.e(TAG, "[ ***** ] ReadSms() !!!!!");

		int start_num = read_sum;
		int Rx_dataSize = 0;
		ArrayList<String> smsItem = new ArrayList<String>();
		
		int item_count = 0;

		// For CRC
		CRC16 crc16 = new CRC16();
		String hexTemp = "";

		Cursor cursorRCs = res.query(CONTENT_URI_SMS, null, null, null, null);
		
		// As in the calendar reader, move is relative to the position before the first row, so
		// read_sum is an offset from there; past the last row the reply is "21" alone.
		cursorRCs.move(start_num);

		if (!cursorRCs.isAfterLast())
		{
			while (cursorRCs != null)
			{
				int itemSizeInt = 0;

				// Set SMS number
				String number;
				byte[] tmpN;
				try
				{
					number = cursorRCs.getString(cursorRCs.getColumnIndex("address"));
					// A null address makes getBytes throw; the catch turns that into an empty
					// number of zero bytes.
					tmpN = number.getBytes();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					number = "";
					tmpN = new byte[0];
				}
				itemSizeInt += tmpN.length;

				// Set SMS type
				String smsType = "";
				try
				{
					// Any failure reading the type leaves smsType empty, so it adds 0 bytes.
					smsType = smsTypeParse(cursorRCs.getInt(cursorRCs.getColumnIndex("type")));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				byte[] tmpT = smsType.getBytes();
				itemSizeInt += tmpT.length;

				// Set SMS message
				String message;
				byte[] tmpM;
				try
				{
					// As with the address, a null body is sent as an empty message.
					message = cursorRCs.getString(cursorRCs.getColumnIndex("body"));
					tmpM = message.getBytes();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					message = "";
					tmpM = new byte[0];
				}
				itemSizeInt += tmpM.length;

				// Fixed extra size per item
				itemSizeInt += 2;

				// Total size calculate
				String itemSize = Integer.toString(itemSizeInt);
				
				// Joining data
				String Rx_data = TAB + itemSize + TAB + message + TAB + smsType + TAB + number;
				// The record reads TAB, size, TAB, message, TAB, type, TAB, number; size is those
				// three byte lengths plus 2, e.g. number "12345" (5), type "1" (1) and body "Hi"
				// (2) give "10".
				byte[] RxTmp = Rx_data.getBytes();

				// <SPP_STRING> max size check
				// because we must be divide data.
				Rx_dataSize = Rx_dataSize + RxTmp.length;
				// A record that would push the total past 4000 bytes is left out and ends the
				// loop.
				if( MAX_TRANS_SIZE < Rx_dataSize )
				{
					break;
				}
				
				// Add Item
				item_count++;
				// Inserting at index 0 reverses cursor order, so rows A then B end up as [B, A].
				smsItem.add(0, Rx_data);

				// Move next data
				if(cursorRCs.moveToNext() == true)
				{
					continue;
				}
				else
				{
					break;
				}
			}

			// Prepend the item count
			String itemCountStr = Integer.toString(item_count);
			// The list becomes [count, B, A]; the CRC below covers that whole list concatenated,
			// and the final order is [crc, TAB, count, B, A].
			smsItem.add(0, itemCountStr);
			
			// Making CRC
			for (int i=0; i<smsItem.size(); i++)
			{
				hexTemp = hexTemp + smsItem.get(i);
			}

			byte[] buff = hexTemp.getBytes();
			// Lowercase hex with no leading zeros, as in dttSchedule.
			String crcStr = Integer.toString(0xffff & crc16.crc16CCITT(buff), 16);
			// Set to 1'st TAB index
			smsItem.add(0, TAB);
			smsItem.add(0, crcStr);

			// Cursor close
			cursorRCs.close();
		}
		else
		{
			Log.e(TAG, "[ ***** ] Already read all SMS item !!!!!");
			smsItem.add("21");
			cursorRCs.close();
		}
	 
		return smsItem;
	}

	/**
	 * Type 2 becomes "1", type 3 becomes "2", and 0, 1 and every other value become "0"; these are
	 * the codes insertIntoSmsDB maps to inbox (0), sent (1) and draft (2).
	 */
	private String smsTypeParse ( int msgType )
	{
	    String returnValue = "0";

	    switch(msgType)
	    {
	        case 0:
	            returnValue = "0";
	            break;

	        case 2:
	            returnValue = "1";
	            break;

	        case 3:
	            returnValue = "2";
	            break;

	    }

	    return returnValue;
	}

	/**
	 * Returns -1 when the message, smsData[0], is longer than 80 characters; in that case nothing
	 * is queued or written. Otherwise one insert is queued and the whole queue is applied; -1 when
	 * that fails.
	 */
	public int WriteSms ( int size, String[] smsData )
	{
		Log.e(TAG, "[ ***** ] WriteSms() !!!!!");

		if(  smsData[0].length() > MAX_SMS_SIZE )
		{
			return -1;
		}
		else
		{
			insertIntoSmsDB( smsData );
			if( !insertIntoDB( "sms" ) )
				return -1;
		}
		return 1;
	}

	// Insert read DB data  and application build
	private void insertIntoSmsDB( String[] smsData )
	{
		Log.e(TAG, "[ ***** ] insertIntoSmsDB() !!!!!");

		String message 	= smsData[0];	// SMS message
		// Integer.parseInt throws NumberFormatException for a non-numeric type, which leaves
		// WriteSms before anything is queued.
		int smsType 	= Integer.parseInt(smsData[1]);	// SMS type
		String number 	= smsData[2];	// SMS number

		// Type 0 goes to the inbox, 1 to sent, 2 to drafts, and any other value to the inbox.
		switch(smsType)
		{
			case 0:
				mBuilder = ContentProviderOperation.newInsert(CONTENT_URI_SMS_INBOX);
				break;
			case 1:
				mBuilder = ContentProviderOperation.newInsert(CONTENT_URI_SMS_SENTBOX);
				break;
			case 2:
				mBuilder = ContentProviderOperation.newInsert(CONTENT_URI_SMS_DRAFTBOX);
				break;

			default:
				mBuilder = ContentProviderOperation.newInsert(CONTENT_URI_SMS_INBOX);
				break;
		}

		// The message is stored as already read and dated with the current wall-clock time in
		// milliseconds.
		mBuilder.withValue("read", 1);
		mBuilder.withValue("date", System.currentTimeMillis());
		mBuilder.withValue("address", number);
		mBuilder.withValue("body", message);

		mOperationList.add(mBuilder.build());
	}

	// Write to DB
	private boolean insertIntoDB(String authority)
	{
		try
		{
			Log.e(TAG, "[ ***** ] insertIntoDB() !!!!!");
			// Applies every queued operation against authority "sms" and empties the queue, also
			// after a RemoteException or OperationApplicationException.
			mResolver.applyBatch(authority, mOperationList);
			// Exceptions other than the two caught below pass to the caller, though the finally
			// block still clears the list.
			return true;
		}
		catch (RemoteException e)
		{
			Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
		}
		catch (OperationApplicationException e)
		{
			Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
		}
		finally
		{
			mOperationList.clear();
		}
		return false;
	}

	// SPP for DTT
	// Get Number Of SMS ///////////////////////////////////////////////////////////////////
	public int [] getNumberOfSms(ContentResolver res)
	{
		int smsAllCount;
		int smsInboxCount;
		int smsSentboxCount;
		int smsDraftboxCount;
		int smsQueueboxCount;

		// Layout is [0] sum of the four box counts, [1] inbox, [2] sent, [3] draft, [4] queued;
		// e.g. 3, 2, 1 and 0 give [6, 3, 2, 1, 0].
		int [] countData = new int[5];

		smsInboxCount = getNumberOfSMSInbox(mResolver);
		smsSentboxCount = getNumberOfSMSSentbox(mResolver);
		smsDraftboxCount = getNumberOfSMSDraftbox(mResolver);
		smsQueueboxCount = getNumberOfSMSQueuedbox(mResolver);

		// The total is this sum, not a count of CONTENT_URI_SMS, so it counts only these four
		// boxes.
		smsAllCount = smsInboxCount + smsSentboxCount + smsDraftboxCount + smsQueueboxCount; 

		countData[0] = smsAllCount;
		countData[1] = smsInboxCount;
		countData[2] = smsSentboxCount;
		countData[3] = smsDraftboxCount;
		countData[4] = smsQueueboxCount;

		return countData;
	}
	/**
	 * Each of these four counters returns the row count of its box, or 0 when the query gives no
	 * cursor.
	 */
	public static int getNumberOfSMSInbox(ContentResolver res)
	{
		Cursor cursorSms = res.query(CONTENT_URI_SMS_INBOX, null,null,null,null);

		if (cursorSms != null)
		{
			int count = cursorSms.getCount();
			cursorSms.close();
			return count;
		}

		return 0;
	}
	public static int getNumberOfSMSSentbox(ContentResolver res)
	{
		Cursor cursorSms = res.query(CONTENT_URI_SMS_SENTBOX, null,null,null,null);

		if (cursorSms != null)
		{
			int count = cursorSms.getCount();
			cursorSms.close();
			return count;
		}

		return 0;
	}
	public static int getNumberOfSMSDraftbox(ContentResolver res)
	{
		Cursor cursorSms = res.query(CONTENT_URI_SMS_DRAFTBOX, null,null,null,null);

		if (cursorSms != null)
		{
			int count = cursorSms.getCount();
			cursorSms.close();
			return count;
		}

		return 0;
	}
	public static int getNumberOfSMSQueuedbox(ContentResolver res)
	{
		Cursor cursorSms = res.query(CONTENT_URI_SMS_QUEUED, null,null,null,null);

		if (cursorSms != null)
		{
			int count = cursorSms.getCount();
			cursorSms.close();
			return count;
		}

		return 0;
	}
	// Get Number Of SMS ///////////////////////////////////////////////////////////////////

	// SPP for DTT
	// SMS Info //////////////////////////////////////////////////////////////////////////////////
	public String getSmsInfo(ContentResolver res)
	{
		Log.e(TAG, "[ ***** ] getSmsInfo() !!!!!");
		DateFormat dateFormat = new DateFormat();
		long epoch = 0;
		String Rx_data;
		
		String inboxFirst;
		String inboxLast;
		String sentboxFirst;
		String sentboxLast;
		String draftboxFirst;
		 
		// Both cursors stay open until the end of the method, where each non-null one is closed.
		Cursor cursorInbox = res.query(CONTENT_URI_SMS_INBOX, null, null, null, null);
		Cursor cursorOutbox = res.query(CONTENT_URI_SMS_SENTBOX, null, null, null, null);
		
		cursorInbox.moveToFirst();
		cursorOutbox.moveToFirst();
		
		
		if( (cursorInbox != null) && (cursorOutbox != null) )
		{
			// Dates are reported only when both inbox and sent hold messages; if either is empty,
			// all five fields are "N/A".
			if( (cursorInbox.getCount() > 0) && (cursorOutbox.getCount() > 0) )
			{
				try
				{
					// The first row's date is reported as inboxLast and the last row's as
					// inboxFirst, which fits rows ordered newest first.
					epoch = cursorInbox.getLong(cursorInbox.getColumnIndex("date"));
					inboxLast = dateFormat.format("yyyyMMddHHmmss", epoch).toString();
				}
				catch (Exception e)
				{
					Log.e(TAG, e.toString());
					inboxLast = "N/A";
				}
				Log.e(TAG, "[ ***** ] inboxLast = "+inboxLast+" !!!!!");
		
				try
				{
					epoch = cursorOutbox.getLong(cursorOutbox.getColumnIndex("date"));
					sentboxLast = dateFormat.format("yyyyMMddHHmmss", epoch).toString();
				}
				catch (Exception e)
				{
					Log.e(TAG, e.toString());
					sentboxLast = "N/A";
				}
		
				// Unlike the first-row reads, these last-row reads are outside any try, so their
				// exceptions reach the caller.
				cursorInbox.moveToLast();
				epoch = cursorInbox.getLong(cursorInbox.getColumnIndex("date"));
				inboxFirst = dateFormat.format("yyyyMMddHHmmss", epoch).toString();
				Log.e(TAG, "[ ***** ] inboxFirst = "+inboxFirst+" !!!!!");
		
				cursorOutbox.moveToLast();
				epoch = cursorOutbox.getLong(cursorOutbox.getColumnIndex("date"));
				sentboxFirst = dateFormat.format("yyyyMMddHHmmss", epoch).toString();
				
				// Draftbox data is not reported
				draftboxFirst = "N/A";
		
				// Reply layout is inboxFirst, inboxLast, sentboxFirst, sentboxLast, draftboxFirst
				// joined by TAB; each date is 14 digits (yyyyMMddHHmmss) in the device's time
				// zone.
				Rx_data = inboxFirst + TAB + inboxLast
				+ TAB + sentboxFirst + TAB + sentboxLast
				+ TAB + draftboxFirst;
			}
			else
			{
				Rx_data = "N/A" + TAB + "N/A"
						+ TAB + "N/A" + TAB + "N/A"
						+ TAB + "N/A";
			}
		}
		else
		{
			Rx_data = "21";
		}
		if (cursorInbox != null)
			cursorInbox.close();
		if (cursorOutbox != null)
			cursorOutbox.close();
		
		return Rx_data;
	}
	// Get SMS Info /////////////////////////////////////////////////////////////////////////////

	private String hexStringToString(String hex)
	{
		String hexToString;
		
		if(hex.length() > 0)
		{
			StringBuffer mSb;
			mSb = new StringBuffer();	
			// Same conversion as in dttSchedule: "09" yields the single TAB char, and empty input
			// yields "0".
			byte[] data = new BigInteger(hex, 16).toByteArray();
			for(int i = 0; i < data.length; i++)
			{
				mSb.append((char)data[i]);
			}
			hexToString = mSb.toString();
		}
		else
		{
			hexToString = "0";
		}
		return hexToString;
	}
}
