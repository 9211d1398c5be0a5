/*
 * Runs a client that connects to a local TCP port, reads text commands of the form ID=fields
 * ending in CR, carries each out against phone data helpers and writes a text reply back.
 * onStartCommand starts the client thread only for the command extra "0000", and only while no
 * client thread runs; dttClient then loops through reading, splitCMD, parsingCMD, doDttCMDJob and
 * writing. Parsed fields are kept in mDBData and the reply is built in mData, both shared fields,
 * so commands are handled one at a time on the client thread. Paged reads keep per-domain counters
 * between commands, and nthRequestInit resets them when another kind of command arrives. Write
 * commands check a CRC over their fields first, and long writes or installs send periodic
 * keep-alive lines on the same stream from a Timer.
 */
package com.sec.android.app.dttsupport.dttcommandaction;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.sec.android.app.dttsupport.dttCallog;
import com.sec.android.app.dttsupport.dttDatastore;
import com.sec.android.app.dttsupport.dttEtc;
import com.sec.android.app.dttsupport.dttMemo;
import com.sec.android.app.dttsupport.dttMms;
import com.sec.android.app.dttsupport.dttMultimedia;
import com.sec.android.app.dttsupport.dttPhonebook;
import com.sec.android.app.dttsupport.dttSchedule;
import com.sec.android.app.dttsupport.dttSms;
import com.sec.android.app.dttsupport.util.CRC16;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started service with no binding. All command work runs on the one client thread started from
 * onStartCommand, plus short-lived Timer threads that write keep-alive lines to the same output
 * stream.
 */
public class DttActionService extends Service {
	/**
	 * Field separator inside a command's data part and inside replies; split treats it as a regex,
	 * which matches a literal tab.
	 */
	private static String TAB = "\t";
	/**
	 * CR ends a command in dttClient and marks where splitCMD cuts the line; replies end with CR
	 * followed by LF.
	 */
	private static String CR = "\r";
	private static String LF = "\n";
	/**
	 * Text after the first tab of the data part, which is what a write command's CRC covers; set
	 * by splitCMD and read by checkCRC.
	 */
	private String dttCmdCRCData;
	
	/**
	 * Page number sent with the current paged read command, compared against the domain's last
	 * accepted page.
	 */
	private int nth_request = 0;

	/**
	 * Last accepted page number per read domain; 0 means no paging is in progress, so the next
	 * request must be page 1.
	 */
	private int phonebook_nth_temp = 0;
	private int schedule_nth_temp = 0;
	private int memo_nth_temp = 0;
	private int sms_nth_temp = 0;
	private int mms_nth_temp = 0;
	private int datastore_nth_temp = 0;
	private int playlist_nth_temp = 0;
	private int callog_nth_temp = 0;
	
	/**
	 * Start position passed to the next read per domain; it starts at 1 and grows by the count
	 * that each served page reports.
	 */
	private int phonebook_read_sum = 1;
	private int schedule_read_sum = 1;
	private int memo_read_sum = 1;
	private int sms_read_sum = 1;
	private int mms_read_sum = 1;
	private int datastore_read_sum = 1;
	private int playlist_read_sum = 1;
	/**
	 * Start index into the internal Apps folder listing for the install command; nthRequestInit
	 * leaves it alone only for INSTALL_APP.
	 */
	private int installed_app_num = 0;
	private int callog_read_sum = 1;
	/**
	 * Name of the datastore whose pages are being read; a read for any other name restarts paging.
	 */
	private String dataStoreNameTmp = "";

	/**
	 * Keys for nthRequestInit: each one names the domain whose paging state is kept, and ALL_INIT
	 * clears every domain.
	 */
	private final int PHONEBOOK_CMD = 1;
	private final int SCHEDULE_CMD = 2;
	private final int MEMO_CMD = 3;
	private final int SMS_CMD = 4;
	private final int DATASTORE_CMD = 5;
	private final int ALL_INIT = 6;
	private final int PLAYLIST_CMD = 7;
	private final int INSTALL_APP = 8;
	private final int CALLOG_CMD = 9;
	private final int MMS_CMD = 10;
	
	/**
	 * Received CRC of the current write command, parsed as hex from its first field and narrowed
	 * to 16 bits.
	 */
	private short sCRC = 0;

	/**
	 * Internal command IDs that parsingCMD produces and doDttCMDJob switches on; 0 stands for an
	 * unknown command.
	 */
	private final int DTT_CMD_PHONEBOOK_ITEM_READ = 1;
	private final int DTT_CMD_PHONEBOOK_ITEM_WRITE = 2;
	private final int DTT_CMD_PHONEBOOK_ITEM_COUNT = 3;
	private final int DTT_CMD_PHONEBOOK_GROUP_ITEM = 4;
	private final int DTT_CMD_SCHEDULE_ITEM_READ = 5;
	private final int DTT_CMD_SCHEDULE_ITEM_WRITE = 6;
	private final int DTT_CMD_SCHEDULE_ITEM_COUNT = 7;
	private final int DTT_CMD_TASK_ITEM_READ = 8;
	private final int DTT_CMD_TASK_ITEM_WRITE = 9;
	private final int DTT_CMD_TASK_ITEM_COUNT = 10;
	private final int DTT_CMD_MEMO_ITEM_READ = 11;
	private final int DTT_CMD_MEMO_ITEM_WRITE = 12;
	private final int DTT_CMD_MEMO_ITEM_COUNT = 13;
	private final int DTT_CMD_DDAY_ITEM_READ = 14;
	private final int DTT_CMD_DDAY_ITEM_WRITE = 15;
	private final int DTT_CMD_DDAY_ITEM_COUNT = 16;
	private final int DTT_CMD_SMS_ITEM_READ = 17;
	private final int DTT_CMD_SMS_ITEM_WRITE = 18;
	private final int DTT_CMD_SMS_ITEM_COUNT = 19;
	private final int DTT_CMD_SMS_DB_INFO = 20;
	private final int DTT_CMD_MMS_ITEM_READ = 21;
	private final int DTT_CMD_MMS_ITEM_WRITE = 22;
	private final int DTT_CMD_MMS_ITEM_COUNT = 23;
	private final int DTT_CMD_CALLOG_ITEM_READ = 24;
	private final int DTT_CMD_CALLOG_ITEM_WRITE = 25;
	private final int DTT_CMD_CALLOG_ITEM_COUNT = 26;
	private final int DTT_CMD_MULTI_FS_INFO = 27;
	private final int DTT_CMD_MULTI_FILE_WRITE = 28;
	private final int DTT_CMD_MULTI_FILETYPE_COUNT = 29;
	private final int DTT_CMD_MULTI_FS_COUNT = 30;
	private final int DTT_CMD_MULTI_UMS_ENABLE = 31;
	private final int DTT_CMD_DATASTORE_FIELD_INFO = 32;
	private final int DTT_CMD_DATASTORE_ITEM_READ = 33;
	private final int DTT_CMD_DATASTORE_ITEM_COUNT = 34;
	private final int DTT_CMD_ETC_USERSETTING_INFO = 35;
	private final int DTT_CMD_ETC_INSTALL_APP = 36;
	private final int DTT_CMD_ETC_MUSIC_COUNT = 37;
	private final int DTT_CMD_ETC_PLAYER_INFO = 38;
	private final int DTT_CMD_ETC_DOWNLOAD_APP = 39;
	private final int DTT_CMD_ETC_STOP_CMD_ACK = 40;
	/**
	 * No text command maps to this ID in parsingCMD; dttClient runs it itself after answering the
	 * stop acknowledgement.
	 */
	private final int DTT_CMD_ETC_STOP_CMD = 41;
	private final int DTT_CMD_ETC_FACTORY_RESET = 255;
	
	/**
	 * Resolver captured in onCreate and handed to the helpers that query content providers.
	 */
	private ContentResolver mResolver;

	public DttActionService () {	
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The resolver is fetched here, before any command can run; the client thread is started
		// only later, from onStartCommand.
		mResolver = getContentResolver();
		AlarmManager alarms = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("DTT_SERVICE_ACTION");
		// Setting the alarm again with an equal PendingIntent replaces the earlier alarm, so a
		// recreated service does not stack alarms.
		PendingIntent elapsedIntent = PendingIntent.getBroadcast(this, 0, intent, 1);	
        // First trigger 10 minutes after boot, then repeated about every 24 hours
		alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 600*1000L, AlarmManager.INTERVAL_DAY, elapsedIntent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only through start
		// intents.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent gives a null command, which matches nothing below, so no client is
		// started.
		String mRcvCMD = (intent != null) ? intent.getStringExtra("COMMAND") : null;

		Log.e("DttActionService", "[ ***** ] Get Starting Socket creation Command from DataRouter !!!!!");
	    Log.e("DttActionService", "[ ***** ] mRcvCMD : "+mRcvCMD + " !!!!!");
		
		// Only "0000" starts the client. threadFlag stops a second start from opening another
		// connection while one is open, and dttClient clears it when its connection ends, so a
		// later "0000" reconnects.
		if("0000".equals(mRcvCMD)) {
			if(threadFlag == false) {
				threadFlag = true;
				mainProcessing();
			}
		}
		
		// START_STICKY_COMPATIBILITY asks the system to recreate the service after it is killed,
		// without promising a new onStartCommand call.
		return START_STICKY_COMPATIBILITY;
	}
	
	/**
	 * Reply for the current command: doDttCMDJob writes it and dttClient sends it. The keep-alive
	 * timers build their own lines and never touch it.
	 */
	private String mData; // Send String 
	private String mCRC; // Send String CRC
	/**
	 * Tab-separated fields of the current command's data part, filled by splitCMD.
	 */
	private String[] mDBData;
	/**
	 * Item count of the current write command, taken from its second field.
	 */
	private int mItemCount;
	
	/**
	 * True while a client thread is running or about to run.
	 */
	private boolean threadFlag = false;
	
	/**
	 * dttClient blocks on socket reads, so it runs on its own thread rather than the service's
	 * main thread.
	 */
	private void mainProcessing() {
		Thread background = new Thread(null, doBackgroundThreadProcessing, "Background");
		background.start();
	}
	
	private Runnable doBackgroundThreadProcessing = new Runnable() {
		public void run() {
			if(threadFlag == true) {
				backgroundThreadProcessing();
			}
		}
	};
	
	private void backgroundThreadProcessing() {
		dttClient();
	}
	
	/**
	 * Returns the command ID and, as side effects, fills mDBData and dttCmdCRCData; any malformed
	 * line yields "Wrong_DTT_CMD", which parsingCMD maps to 0. Only text before the first CR is
	 * used, and the ID is whatever comes before the first '='. For example
	 * "AT+TMEW=1A2B\t1\t5\thello\r\n" gives ID "AT+TMEW", mDBData {"1A2B","1","5","hello"} and CRC
	 * data "1\t5\thello".
	 */
	private String splitCMD(String dttCmdStr) {

		String dttCmdId;
		// Limit -1 keeps empty pieces, so a line that ends right at its CR still splits into two
		// parts; a line without any CR is rejected.
		String[] delBuf = dttCmdStr.split(CR, -1);
		
		if(delBuf.length > 1) {
			// Limit 2 keeps any later '=' inside the data part; a line with no '=' at all, even a
			// count command, is rejected.
			String[] splitEqual = delBuf[0].split("=",2);
			dttCmdId = splitEqual[0];
			if(splitEqual.length > 1) {
				// split without a limit drops trailing empty fields, so a line ending in tabs
				// yields fewer fields than it has tabs.
				mDBData = splitEqual[1].split(TAB);
				String[] splitCRC = splitEqual[1].split(TAB,2);
				dttCmdCRCData = (splitCRC.length > 1) ? splitCRC[1] : "";
				// With three or more fields, the first must be all hex digits, since write
				// commands carry their CRC there; Character.digit returns -1 for any other
				// character, which fails the check.
				if(mDBData.length > 2) {
		    		for(int i=0; i<mDBData[0].length(); i++) {
		    			int tmp = Character.digit(mDBData[0].charAt(i), 16);
		    			Log.e("DttActionService", "[ ***** ] tmp = "+tmp + " !!!!!");
		    			if(tmp < 0x0 || tmp > 0xF) {
		    				Log.e("DttActionService", "[ ***** ] Wrong DTT Command 333 !!!!!");
		    				return "Wrong_DTT_CMD";
		    			}
		    		}
		    	}
			} else {
				Log.e("DttActionService", "[ ***** ] Wrong DTT Command 222 !!!!!");
				return "Wrong_DTT_CMD";
			}
		} else {
			Log.e("DttActionService", "[ ***** ] Wrong DTT Command 111 !!!!!");
			return "Wrong_DTT_CMD";
		}
		
		return dttCmdId;
	}

	/**
	 * Maps a command ID to its internal code by exact match. Only AT+FACTORST ignores case, and an
	 * unknown ID, including "Wrong_DTT_CMD", gives 0.
	 */
	private int parsingCMD(String dttCmdId) {
		int parsedCMD = 0;

				if(dttCmdId.equals("AT+TPBR")) {
					parsedCMD = DTT_CMD_PHONEBOOK_ITEM_READ;
				} else if(dttCmdId.equals("AT+TPBW")) {
					parsedCMD = DTT_CMD_PHONEBOOK_ITEM_WRITE;
				} else if(dttCmdId.equals("AT+TPBC")) {
					parsedCMD = DTT_CMD_PHONEBOOK_ITEM_COUNT;
				} else if(dttCmdId.equals("AT+TPBGR")) {
					parsedCMD = DTT_CMD_PHONEBOOK_GROUP_ITEM;
				} else if(dttCmdId.equals("AT+TSHR")) {
					parsedCMD = DTT_CMD_SCHEDULE_ITEM_READ;
				} else if(dttCmdId.equals("AT+TSHW")) {
					parsedCMD = DTT_CMD_SCHEDULE_ITEM_WRITE;
				} else if(dttCmdId.equals("AT+TSHC")) {
					parsedCMD = DTT_CMD_SCHEDULE_ITEM_COUNT;
				} else if(dttCmdId.equals("AT+TTAR")) {
					parsedCMD = DTT_CMD_TASK_ITEM_READ;
				} else if(dttCmdId.equals("AT+TTAW")) {
					parsedCMD = DTT_CMD_TASK_ITEM_WRITE;
				} else if(dttCmdId.equals("AT+TTAC")) {
					parsedCMD = DTT_CMD_TASK_ITEM_COUNT;
				} else if(dttCmdId.equals("AT+TMER")) {
					parsedCMD = DTT_CMD_MEMO_ITEM_READ;
				} else if(dttCmdId.equals("AT+TMEW")) {
					parsedCMD = DTT_CMD_MEMO_ITEM_WRITE;
				} else if(dttCmdId.equals("AT+TMEC")) {
					parsedCMD = DTT_CMD_MEMO_ITEM_COUNT;
				} else if(dttCmdId.equals("AT+TDDR")) {
					parsedCMD = DTT_CMD_DDAY_ITEM_READ;
				} else if(dttCmdId.equals("AT+TDDW")) {
					parsedCMD = DTT_CMD_DDAY_ITEM_WRITE;
				} else if(dttCmdId.equals("AT+TDDC")) {
					parsedCMD = DTT_CMD_DDAY_ITEM_COUNT;
				} else if(dttCmdId.equals("AT+TSMR")) {
					parsedCMD = DTT_CMD_SMS_ITEM_READ;
				} else if(dttCmdId.equals("AT+TSMW")) {
					parsedCMD = DTT_CMD_SMS_ITEM_WRITE;
				} else if(dttCmdId.equals("AT+TSMC")) {
					parsedCMD = DTT_CMD_SMS_ITEM_COUNT;
				} else if(dttCmdId.equals("AT+TSMI")) {
					parsedCMD = DTT_CMD_SMS_DB_INFO;
				} else if(dttCmdId.equals("AT+TMMR")) {
					parsedCMD = DTT_CMD_MMS_ITEM_READ;
				} else if(dttCmdId.equals("AT+TMMW")) {
					parsedCMD = DTT_CMD_MMS_ITEM_WRITE;
				} else if(dttCmdId.equals("AT+TMMC")) {
					parsedCMD = DTT_CMD_MMS_ITEM_COUNT;
				} else if(dttCmdId.equals("AT+TCLR")) {
					parsedCMD = DTT_CMD_CALLOG_ITEM_READ;
				} else if(dttCmdId.equals("AT+TCLW")) {
					parsedCMD = DTT_CMD_CALLOG_ITEM_WRITE;
				} else if(dttCmdId.equals("AT+TCLC")) {
					parsedCMD = DTT_CMD_CALLOG_ITEM_COUNT;
				} else if(dttCmdId.equals("AT+TFSINFO")) {
					parsedCMD = DTT_CMD_MULTI_FS_INFO;
				} else if(dttCmdId.equals("AT+TMFW")) {
					parsedCMD = DTT_CMD_MULTI_FILE_WRITE;
				} else if(dttCmdId.equals("AT+TMFCS")) {
					parsedCMD = DTT_CMD_MULTI_FILETYPE_COUNT;
				} else if(dttCmdId.equals("AT+TFSC")) {
					parsedCMD = DTT_CMD_MULTI_FS_COUNT;
				} else if(dttCmdId.equals("AT+TUMSEN")) {
					parsedCMD = DTT_CMD_MULTI_UMS_ENABLE;
				} else if(dttCmdId.equals("AT+TDSFI")) {
					parsedCMD = DTT_CMD_DATASTORE_FIELD_INFO;
				} else if(dttCmdId.equals("AT+TDSR")) {
					parsedCMD = DTT_CMD_DATASTORE_ITEM_READ;
				} else if(dttCmdId.equals("AT+TDSC")) {
					parsedCMD = DTT_CMD_DATASTORE_ITEM_COUNT;
				} else if(dttCmdId.equals("AT+TCFGR")) {
					parsedCMD = DTT_CMD_ETC_USERSETTING_INFO;
				} else if(dttCmdId.equals("AT+TETCIA")) {
					parsedCMD = DTT_CMD_ETC_INSTALL_APP;
				} else if(dttCmdId.equals("AT+TAUDC")) {
					parsedCMD = DTT_CMD_ETC_MUSIC_COUNT;
				} else if(dttCmdId.equals("AT+TMUPR")) {
					parsedCMD = DTT_CMD_ETC_PLAYER_INFO;
				} else if(dttCmdId.equals("AT+TDGC")) {
					parsedCMD = DTT_CMD_ETC_DOWNLOAD_APP;
				} else if(dttCmdId.equals("AT+TETCSC")) {
					parsedCMD = DTT_CMD_ETC_STOP_CMD_ACK;
				} else if(dttCmdId.equalsIgnoreCase("AT+FACTORST")) {
					parsedCMD = DTT_CMD_ETC_FACTORY_RESET;
				}
	  		
		return parsedCMD;
	}
	
	/**
	 * Runs one command, reading its arguments from mDBData and leaving the reply in mData. Replies
	 * are "+<ID>:<payload>" followed by CMESUCCESS, or "+CME ERROR:<code>" followed by CR LF. A
	 * non-numeric field or too few fields throws a RuntimeException, which dttClient turns into
	 * error 100.
	 */
	private void doDttCMDJob(int cmd) {
		
		// Holds the list a helper returns. Paged reads treat a list of at most one element as an
		// error whose element 0 is the code; otherwise element 2 must parse as an int.
		ArrayList retVal = new ArrayList();		
		// The success trailer begins with CR LF, so it ends the payload line before OK.
		final String CMESUCCESS = CR+LF+"OK"+CR+LF;
		final String LASTCRLF = CR+LF;

		switch (cmd) {

		/********************************** Phonebook ****************************/
		case DTT_CMD_PHONEBOOK_ITEM_READ:
			dttPhonebook phonebook0 = new dttPhonebook(this);
			mData = "";
			
			// Clears the paging state of every other domain, so interleaving a read of another
			// domain makes that domain restart at page 1.
			nthRequestInit(PHONEBOOK_CMD);
			nth_request = Integer.parseInt(mDBData[0]);
			// Pages must arrive as 1, 2, 3 and so on. With phonebook_nth_temp at 0, page 1 is
			// served; a repeat or a skip, say page 3 after page 1, resets the state and replies
			// error 21.
			if(nth_request == (phonebook_nth_temp+1)) {
				phonebook_nth_temp = nth_request;
				// phonebook_read_sum is the start position handed to the reader; after a page
				// whose element 2 is "50", a start of 1 becomes 51 for the next page.
				retVal = phonebook0.ReadPhonebook(mResolver, phonebook_read_sum);
				if(retVal.size() <= 1) // Error case
				{
					// Clearing the counters here means the next request has to start again at page
					// 1.
					nth_request = 0;
					phonebook_nth_temp = 0;
					phonebook_read_sum = 1;
					mData = (String) retVal.get(0);
					mData = "+CME ERROR:"+mData+LASTCRLF;
				} else {
					phonebook_read_sum += Integer.parseInt((String) retVal.get(2));
					for(int i = 0; i < retVal.size(); i++)
						mData += (String) retVal.get(i);
					// List elements are joined with no separator, so any separators in the payload
					// must already be inside the elements.
					mData = "+TPBR:"+mData+CMESUCCESS;
				}
			} else {
				nth_request = 0;
				phonebook_nth_temp = 0;
				phonebook_read_sum = 1;
				mData = "21";
				mData = "+CME ERROR:"+mData+LASTCRLF;
			}
			break;

		case DTT_CMD_PHONEBOOK_ITEM_WRITE:
			dttPhonebook phonebook1 = new dttPhonebook(this);
			mData = "";
			int result_sum = 0;
			// Reused for every item; each pass overwrites all 30 slots before the write.
			String[] WriteData = new String[30];

			// Writes clear all paging state, so a read that was in progress must restart from page
			// 1 afterwards.
			nthRequestInit(ALL_INIT);
			mCRC = mDBData[0];
			// The first field is the CRC in hex: "FFFF" parses to 65535 and is cast to the short
			// -1. A non-hex field throws and leads to error 100.
			sCRC = (short) Integer.parseInt(mCRC, 16);
			// A CRC mismatch replies 2017 before any item is written.
			if(!checkCRC(sCRC))
			{
				mData = "2017";
				mData = "+CME ERROR:"+mData+LASTCRLF;
			} else {
				// After the CRC and the count, each item is an object ID followed by 30 fields, so
				// item i starts at index 2 + 31*i.
				mItemCount = Integer.parseInt(mDBData[1]);
				int m=2;
				for(int i = 0; i < mItemCount; i++)
				{
					int objID = Integer.parseInt(mDBData[m++]);
					WriteData[0] = mDBData[m++];
					WriteData[1] = mDBData[m++];
					WriteData[2] = mDBData[m++];
					WriteData[3] = mDBData[m++];
					WriteData[4] = mDBData[m++];
					WriteData[5] = mDBData[m++];
					WriteData[6] = mDBData[m++];
					WriteData[7] = mDBData[m++];
					WriteData[8] = mDBData[m++];
					WriteData[9] = mDBData[m++];
					WriteData[10] = mDBData[m++];
					WriteData[11] = mDBData[m++];
					WriteData[12] = mDBData[m++];
					WriteData[13] = mDBData[m++];
					WriteData[14] = mDBData[m++];
					WriteData[15] = mDBData[m++];
					WriteData[16] = mDBData[m++];
					WriteData[17] = mDBData[m++];
					WriteData[18] = mDBData[m++];
					WriteData[19] = mDBData[m++];
					WriteData[20] = mDBData[m++];
					WriteData[21] = mDBData[m++];
					WriteData[22] = mDBData[m++];
					WriteData[23] = mDBData[m++];
					WriteData[24] = mDBData[m++];
					WriteData[25] = mDBData[m++];
					WriteData[26] = mDBData[m++];
					WriteData[27] = mDBData[m++];
					WriteData[28] = mDBData[m++];
					WriteData[29] = mDBData[m++];
					
					// Success means the summed results equal the item count; with 3 items the
					// results must add up to exactly 3, otherwise the reply is error 1003.
					result_sum += phonebook1.WritePhonebook(objID, WriteData);
				}
				if(result_sum == mItemCount)
					mData = CMESUCCESS;
				else {
					mData = "1003";
					mData = "+CME ERROR:"+mData+LASTCRLF;
				}
			      
			}
			
			break;

		case DTT_CMD_PHONEBOOK_ITEM_COUNT:
			dttPhonebook phonebook2 = new dttPhonebook(this);
			mData = "";
			
			nthRequestInit(ALL_INIT);
			int[] numberOfPhonebook;
			
			numberOfPhonebook = phonebook2.getNumberOfPhonebook(mResolver);
			
			// Three counts from the helper, tab-separated in the order it returns them.
			mData = String.valueOf(numberOfPhonebook[0])+TAB+String.valueOf(numberOfPhonebook[1])+TAB+String.valueOf(numberOfPhonebook[2]);
			mData = "+TPBC:"+mData+CMESUCCESS;
			break;

		case DTT_CMD_PHONEBOOK_GROUP_ITEM:
			dttPhonebook phonebook3 = new dttPhonebook(this);
			mData = "";
			
			nthRequestInit(ALL_INIT);
			// The group list is not paged: only page 1 is served, and any other page gets error
			// 21.
			nth_request = Integer.parseInt(mDBData[0]);
			if(nth_request == 1) {
   			      retVal = phonebook3.ReadPhonebookGroup(mResolver);
				for(int i = 0; i < retVal.size(); i++)
					mData += (String) retVal.get(i);
				mData = "+TPBGR:"+mData+CMESUCCESS;
			} else {
				mData = "21";
				mData = "+CME ERROR:"+mData+LASTCRLF;
			}
			break;


	/********************************** Schedule ****************************/
		case DTT_CMD_SCHEDULE_ITEM_READ:
			dttSchedule schedule0 = new dttSchedule(this);
			mData = "";
			
			nthRequestInit(SCHEDULE_CMD);
			nth_request = Integer.parseInt(mDBData[0]);
			// Same page rule as the phonebook read, using the schedule counters.
			if(nth_request == (schedule_nth_temp+1)) {
				schedule_nth_temp = nth_request;
				retVal = schedule0.ReadSchedule(mResolver, schedule_read_sum);
				if(retVal.size() <= 1) // Error case
				{
					nth_request = 0;
					schedule_nth_temp = 0;
					schedule_read_sum = 1;
					mData = (String) retVal.get(0);
					mData = "+CME ERROR:"+mData+LASTCRLF;
				} else {
					schedule_read_sum += Integer.parseInt((String) retVal.get(2));
					for(int i = 0; i < retVal.size(); i++)
						mData += (String) retVal.get(i);
					mData = "+TSHR:"+mData+CMESUCCESS;
				}
			} else {
				nth_request = 0;
				schedule_nth_temp = 0;
				schedule_read_sum = 1;
				mData = "21";
				mData = "+CME ERROR:"+mData+LASTCRLF;
			}
			break;

		case DTT_CMD_SCHEDULE_ITEM_WRITE:
			dttSchedule schedule1 = new dttSchedule(this);
			mData = "";
			result_sum = 0;
			// Each schedule item is an object ID followed by 5 fields, so item i starts at index 2
			// + 6*i.
			String[] SCHEDULE_WriteData = new String[5];

			nthRequestInit(ALL_INIT);
			mCRC = mDBData[0];
			sCRC = (short) Integer.parseInt(mCRC, 16);
			if(!checkCRC(sCRC))
			{
				mData = "2017";
				mData = "+CME ERROR:"+mData+LASTCRLF;
			} else {
				mItemCount = Integer.parseInt(mDBData[1]);
				int m=2;
				for(int i = 0; i < mItemCount; i++)
				{
					int objID = Integer.parseInt(mDBData[m++]);
					SCHEDULE_WriteData[0] = mDBData[m++];
					SCHEDULE_WriteData[1] = mDBData[m++];
					SCHEDULE_WriteData[2] = mDBData[m++];
					SCHEDULE_WriteData[3] = mDBData[m++];
					SCHEDULE_WriteData[4] = mDBData[m++];
					result_sum += schedule1.WriteSchedule(objID, SCHEDULE_WriteData);
				}
				if(result_sum == mItemCount)
					mData = CMESUCCESS;
				else {
					mData = "1003";
					mData = "+CME ERROR:"+mData+LASTCRLF;
				}
			      
			}
			
			break;

		case DTT_CMD_SCHEDULE_ITEM_COUNT:
			dttSchedule schedule2 = new dttSchedule(this);
			mData = "";
			
			nthRequestInit(ALL_INIT);
			int numberOfSchedule;
			
			numberOfSchedule = schedule2.getNumberOfSchedule(mResolver);
			mData = String.valueOf(numberOfSchedule);
			mData = "+TSHC:"+mData+CMESUCCESS;
			break;

		// Task commands, like the D-day, file system info, file write, UMS and download commands,
		// are recognised but always answer error 4.
		case DTT_CMD_TASK_ITEM_READ:
			nthRequestInit(ALL_INIT);
			mData = "";
			mData = "+CME ERROR:"+4+LASTCRLF;
			break;

		case DTT_CMD_TASK_ITEM_WRITE:
			nthRequestInit(ALL_INIT);
			mData = "";
			mData = "+CME ERROR:"+4+LASTCRLF;
			break;

		case DTT_CMD_TASK_ITEM_COUNT:
			nthRequestInit(ALL_INIT);
			mData = "";
			mData = "+CME ERROR:"+4+LASTCRLF;
			break;

	/********************************** Memo ****************************/
		case DTT_CMD_MEMO_ITEM_READ:
			dttMemo memo0 = new dttMemo(this);
			mData = "";
			
			nthRequestInit(MEMO_CMD);
			nth_request = Integer.parseInt(mDBData[0]);
			// Same page rule as the phonebook read, using the memo counters.
			if(nth_request == memo_nth_temp+1) {
				memo_nth_temp = nth_request;
				retVal = memo0.ReadMemo(mResolver, memo_read_sum);
				if(retVal.size() <= 1) // Error case
				{
					nth_request = 0;
					memo_nth_temp = 0;
					memo_read_sum = 1;
					mData = (String) retVal.get(0);
					mData = "+CME ERROR:"+mData+LASTCRLF;
				} else {
					memo_read_sum += Integer.parseInt((String) retVal.get(2));
					for(int i = 0; i < retVal.size(); i++)
						mData += (String) retVal.get(i);
					mData = "+TMER:"+mData+CMESUCCESS;
				}
			} else {
				nth_request = 0;
				memo_nth_temp = 0;
				memo_read_sum = 1;
				mData = "21";
				mData = "+CME ERROR:"+mData+LASTCRLF;
			}
			break;

		case DTT_CMD_MEMO_ITEM_WRITE:
			dttMemo memo1 = new dttMemo(this);
			mData = "";
			result_sum = 0;

			nthRequestInit(ALL_INIT);
			mCRC = mDBData[0];
			sCRC = (short) Integer.parseInt(mCRC, 16);
			if(!checkCRC(sCRC))
			{
				mData = "2017";
				mData = "+CME ERROR:"+mData+LASTCRLF;
			} else {
				mItemCount = Integer.parseInt(mDBData[1]);
				int m=2;
				// Each memo item is an object ID and one text field, so item i starts at index 2 +
				// 2*i; a shortfall in the summed results replies error 24.
				for(int i = 0; i < mItemCount; i++)
				{
					int objID = Integer.parseInt(mDBData[m++]);
					result_sum += memo1.WriteMemo(objID, mDBData[m++]);
				}
				if(result_sum == mItemCount)
					mData = CMESUCCESS;
				else {
					mData = "24";
					mData = "+CME ERROR:"+mData+LASTCRLF;
				}
			      
			}
			
			break;

		case DTT_CMD_MEMO_ITEM_COUNT:
			dttMemo memo2 = new dttMemo(this);
			mData = "";
			
			nthRequestInit(ALL_INIT);
			int numberOfMemo;
			
			numberOfMemo = memo2.getNumberOfMemo(mResolver);
			mData = String.valueOf(numberOfMemo);
			mData = "+TMEC:"+mData+CMESUCCESS;
			break;

		case DTT_CMD_DDAY_ITEM_READ:
			nthRequestInit(ALL_INIT);
			mData = "";
			mData = "+CME ERROR:"+4+LASTCRLF;
			break;

		case DTT_CMD_DDAY_ITEM_WRITE:
			nthRequestInit(ALL_INIT);
			mData = "";
			mData = "+CME ERROR:"+4+LASTCRLF;
			break;

		case DTT_CMD_DDAY_ITEM_COUNT:
			nthRequestInit(ALL_INIT);
			mData = "";
			mData = "+CME ERROR:"+4+LASTCRLF;
			break;

	/********************************** SMS ****************************/
		case DTT_CMD_SMS_ITEM_READ:
			dttSms sms0 = new dttSms(this);
			mData = "";
			
			nthRequestInit(SMS_CMD);
			nth_request = Integer.parseInt(mDBData[0]);
			// Same page rule as the phonebook read, using the SMS counters.
			if(nth_request == (sms_nth_temp+1)) {
				sms_nth_temp = nth_request;
				retVal = sms0.ReadSms(mResolver, sms_read_sum);
				if(retVal.size() <= 1) // Error case
				{
					nth_request = 0;
					sms_nth_temp = 0;
					sms_read_sum = 1;
					mData = (String) retVal.get(0);
					mData = "+CME ERROR:"+mData+LASTCRLF;
				} else {
					sms_read_sum += Integer.parseInt((String) retVal.get(2));
					for(int i = 0; i < retVal.size(); i++)
						mData += (String) retVal.get(i);
					mData = "+TSMR:"+mData+CMESUCCESS;
				}
			} else {
				nth_request = 0;
				sms_nth_temp = 0;
				sms_read_sum = 1;
				mData = "21";
				mData = "+CME ERROR:"+mData+LASTCRLF;
			}
			break;

		case DTT_CMD_SMS_ITEM_WRITE:
			dttSms sms1 = new dttSms(this);
			mData = "";			
			// Reused for each message: three fields per item after its object ID.
			String[] SmsData = new String[3];
			
			nthRequestInit(ALL_INIT);
			mCRC = mDBData[0];
			sCRC = (short) Integer.parseInt(mCRC, 16);
			if(!checkCRC(sCRC)) {
				mData = "2017";
				mData = "+CME ERROR:"+mData+LASTCRLF;
				
			} else {
				// Keep-alive notification while the write is in progress
				Timer smsWriteTimer = new Timer();
				// Fires first after 22 seconds and then every 22 seconds on the Timer's own
				// thread, writing to dos while this thread is still busy with the writes; a write
				// that finishes sooner sends no keep-alive at all.
				smsWriteTimer.schedule(new TimerTask() {
					public void run() {
						String keepAlive = "+TSMW:#AND#"+CR+LF;
				        byte[] keepAliveBytes = keepAlive.getBytes();
				        try {
				        	dos.write(keepAliveBytes);
				        	dos.flush();
				        	Log.d("DttActionService", "Send +TSMW:#AND#<CR><LF>");
				        } catch ( Exception e ) {
				        	e.printStackTrace();
				        }					  
					}
				}, 22*1000L , 22*1000L); 
				// The try/finally cancels the timer even when a parse throws, so no keep-alive
				// line follows the reply.
				try {
				mItemCount = Integer.parseInt(mDBData[1]);
				int m=2;
				int smsResult = 0;
				for(int i = 0; i < mItemCount; i++)
				{
					// The object ID has no fallback, but each of the three fields does: when the
					// field list runs out, the index exception is caught and a default value is
					// used.
					int objID = Integer.parseInt(mDBData[m++]);
					try {
						SmsData[0] = mDBData[m++];
					}
					catch(Exception e) {
						e.printStackTrace();
						SmsData[0] = "body";
					}
					try {
						SmsData[1] = mDBData[m++];
					}
					catch(Exception e) {
						e.printStackTrace();
						SmsData[1] = "0";
					}
						
					try {
						SmsData[2] = mDBData[m++];
					}
					catch(Exception e) {
						e.printStackTrace();
						SmsData[2] = "000";   
					}							  
					smsResult += sms1.WriteSms(objID, SmsData);
				}
				if(smsResult == mItemCount)
					mData = CMESUCCESS;
				else {
					mData = "24";
					mData = "+CME ERROR:"+mData+LASTCRLF;
				}
				} finally {
				smsWriteTimer.cancel();
				}
			}
			
			break;

		case DTT_CMD_SMS_ITEM_COUNT:
			dttSms sms2 = new dttSms(this);
			mData = "";
			
			nthRequestInit(ALL_INIT);
			int[] numOfSms;
			
			numOfSms = sms2.getNumberOfSms(mResolver);
			// Nine tab-separated fields: helper slots 0, 4, 1 and 2, then N/A, slot 3 and three
			// more N/A.
			mData = String.valueOf(numOfSms[0])+TAB+String.valueOf(numOfSms[4])+TAB+String.valueOf(numOfSms[1])+TAB+String.valueOf(numOfSms[2])+TAB+"N/A"+TAB+String.valueOf(numOfSms[3])+TAB+"N/A"+TAB+"N/A"+TAB+"N/A";
			mData = "+TSMC:"+mData+CMESUCCESS;
			break;
			
		case DTT_CMD_SMS_DB_INFO:
			nthRequestInit(ALL_INIT);
			mData = "";
			dttSms smsInfo = new dttSms(this);
			mData = smsInfo.getSmsInfo(mResolver);
			// The helper's string "21" is treated as failure and sent as an error code; any other
			// string becomes the payload.
			if(mData.equals("21")) {
				mData = "+CME ERROR:"+mData+LASTCRLF;
			} else {
				mData = "+TSMI:"+mData+CMESUCCESS;
			}
			break;
			

		/********************************** MMS ****************************/
		case DTT_CMD_MMS_ITEM_READ:
			Log.e("DttActionService", "[ ***** ] MMS Request Read !!!!!");
			
			dttMms mms0 = new dttMms(this);
			mData = "";
			
			nthRequestInit(MMS_CMD);
			nth_request = Integer.parseInt(mDBData[0]);
			// Same page rule as the phonebook read, using the MMS counters.
			if(nth_request == (mms_nth_temp+1)) {
				mms_nth_temp = nth_request;
				retVal = mms0.ReadMms(mResolver, mms_read_sum);
				if(retVal.size() <= 1)  // Error case
				{
					nth_request = 0;
					mms_nth_temp = 0;
					mms_read_sum = 1;
					mData = (String) retVal.get(0);
					mData = "+CME ERROR:"+mData+LASTCRLF;
				} else {
					mms_read_sum += Integer.parseInt((String) retVal.get(2));
					for(int i = 0; i < retVal.size(); i++)
						mData += (String) retVal.get(i);
					mData = "+TMMR:"+mData+CMESUCCESS;
				}
			} else {
				nth_request = 0;
				mms_nth_temp = 0;
				mms_read_sum = 1;
				mData = "21";
				mData = "+CME ERROR:"+mData+LASTCRLF;
			}
			break;

		case DTT_CMD_MMS_ITEM_WRITE:
			Log.e("DttActionService", "[ ***** ] MMS Request Write !!!!!");
			dttMms mms1 = new dttMms(this);
			String[] MmsData = new String[5];
			int mmsResult = 0;
			nthRequestInit(ALL_INIT);
			mCRC = mDBData[0];
			sCRC = (short) Integer.parseInt(mCRC, 16);
			if(!checkCRC(sCRC)) {
				mData = "2017";
				mData = "+CME ERROR:"+mData+LASTCRLF;
			} else {
				// Keep-alive notification while the write is in progress
				Timer mmsWriteTimer = new Timer();
				// Same 22-second keep-alive as the SMS write, with the MMS reply prefix; it is
				// cancelled in the finally below.
				mmsWriteTimer.schedule(new TimerTask() {
				public void run() {
					String keepAlive = "+TMMW:#AND#"+CR+LF;
				        byte[] keepAliveBytes = keepAlive.getBytes();
				        try {
				        	dos.write(keepAliveBytes);
				        	dos.flush();
				        	Log.d("DttActionService", "Send +TMMW:#AND#<CR><LF>");
				        } catch ( Exception e ) {
				        	e.printStackTrace();
				        }					    
				}
				}, 22*1000L , 22*1000L);
				try {
					mItemCount = Integer.parseInt(mDBData[1]);
					int m=2;
					for(int i = 0; i < mItemCount; i++) {
						// Five fields follow each object ID, each with a default when the field
						// list runs out, so while fields last item i starts at index 2 + 6*i.
						int objID = Integer.parseInt(mDBData[m++]);
						try {
							MmsData[0] = mDBData[m++];
						}
						catch(Exception e) {
							e.printStackTrace();
							MmsData[0] = "subject";
						}
									
						try {
							MmsData[1] = mDBData[m++];
						}
						catch(Exception e) {
							e.printStackTrace();
							MmsData[1] = "000";
						}
							
						try {
							MmsData[2] = mDBData[m++];
						}
						catch(Exception e) {
							e.printStackTrace();
							MmsData[2] = "0";
						}
							
						try {
							MmsData[3] = mDBData[m++];
						}
						catch(Exception e) {
							e.printStackTrace();
							MmsData[3] = "body";

						}
							
						try {
							MmsData[4] = mDBData[m++];
						}
						catch(Exception e) {
							e.printStackTrace();
							MmsData[4] = "";
						}
							
						Log.e("DttActionService", "[ ***** ] subject = "+ MmsData[0] + " !!!!!");
						Log.e("DttActionService", "[ ***** ] Phone-number = "+ MmsData[1] + " !!!!!");
						Log.e("DttActionService", "[ ***** ] type = "+ MmsData[2] + " !!!!!");
						Log.e("DttActionService", "[ ***** ] body = "+ MmsData[3] + " !!!!!");
						Log.e("DttActionService", "[ ***** ] attached_file = "+ MmsData[4] + " !!!!!");
								              
						mmsResult += mms1.WriteMms(objID, MmsData);
					}
					Log.e("DttActionService", "[ ***** ] result_sum = "+ mmsResult + " mItemCount = "+ mItemCount);
					if(mmsResult == mItemCount)
						mData = CMESUCCESS;
					else {
						mData = "24";
						mData = "+CME ERROR:"+mData+LASTCRLF;
					}
				} finally {
					mmsWriteTimer.cancel();
				}
				}
				
			break;

		case DTT_CMD_MMS_ITEM_COUNT:
			dttMms mms2 = new dttMms(this);
			mData = "";
			
			nthRequestInit(ALL_INIT);
			int[] numOfMms;
			
			numOfMms = mms2.getNumberOfMms(mResolver);
			
			// Nine fields: slot 0, N/A, slots 1 to 4, then three N/A.
			mData = String.valueOf(numOfMms[0])+TAB+"N/A"+TAB+String.valueOf(numOfMms[1])+TAB+String.valueOf(numOfMms[2])+TAB+String.valueOf(numOfMms[3])+TAB+String.valueOf(numOfMms[4])+TAB+"N/A"+TAB+"N/A"+TAB+"N/A";
			mData = "+TMMC:"+mData+CMESUCCESS;
			break;
			
		/********************************** Call Log ****************************/
		case DTT_CMD_CALLOG_ITEM_READ:
			Log.e("DttActionService", "[ ***** ] Call Log Request Read !!!!!");
			
			dttCallog callog0 = new dttCallog(this);
			mData = "";
			
			nthRequestInit(CALLOG_CMD);
			nth_request = Integer.parseInt(mDBData[0]);
			if(nth_request == (callog_nth_temp+1)) {
				callog_nth_temp = nth_request;
				// Unlike the other paged reads, the call log reader takes no resolver.
				retVal = callog0.ReadCallog(callog_read_sum);
				if(retVal.size() <= 1)  // Error case
				{
					nth_request = 0;
					callog_nth_temp = 0;
					callog_read_sum = 1;
					mData = (String) retVal.get(0);
					mData = "+CME ERROR:"+mData+LASTCRLF;
				} else {
					callog_read_sum += Integer.parseInt((String) retVal.get(2));
					for(int i = 0; i < retVal.size(); i++)
						mData += (String) retVal.get(i);
					mData = "+TCLR:"+mData+CMESUCCESS;
				}
			} else {
				nth_request = 0;
				callog_nth_temp = 0;
				callog_read_sum = 1;
				mData = "21";
				mData = "+CME ERROR:"+mData+LASTCRLF;
			}
			break;

		case DTT_CMD_CALLOG_ITEM_WRITE:
			dttCallog callog1 = new dttCallog(this);
			int callogResult = 0;
			mData = "";
			
			nthRequestInit(ALL_INIT);
			mCRC = mDBData[0];
			sCRC = (short) Integer.parseInt(mCRC, 16);
			if(!checkCRC(sCRC))
			{
				Log.e("DttActionService", "CRC Error");
				mData = "2017";
				mData = "+CME ERROR:"+mData+LASTCRLF;
			} else {
				mItemCount = Integer.parseInt(mDBData[1]);
				int m=2;
				for(int i = 0; i < mItemCount; i++)
				{
					int objID = Integer.parseInt(mDBData[m++]);
					// Array initializer elements are evaluated left to right, so the four fields
					// are taken in order; each item is an object ID plus four fields.
					String[] callogData = {mDBData[m++], mDBData[m++], mDBData[m++], mDBData[m++]};
					callogResult += callog1.WriteCallog(objID, callogData);
				}
				if(callogResult == mItemCount)
					mData = CMESUCCESS;
				else {
					mData = "24";
					mData = "+CME ERROR:"+mData+LASTCRLF;
				}
			}
			break;

		case DTT_CMD_CALLOG_ITEM_COUNT:
			Log.e("DttActionService", "[ ***** ***** ] Callog Request Count !!!!!");
			dttCallog callog2 = new dttCallog(this);
			mData = "";
			
			nthRequestInit(ALL_INIT);
			int numOfCallog = callog2.getNumberOfCallog();
			mData = String.valueOf(numOfCallog);
			mData = "+TCLC:"+mData+CMESUCCESS;
			break;

		/********************************** mServiceFile ****************************/
		case DTT_CMD_MULTI_FS_INFO:
			nthRequestInit(ALL_INIT);
			mData = "";
			mData = "+CME ERROR:"+4+LASTCRLF;
			break;

		case DTT_CMD_MULTI_FILE_WRITE:
			nthRequestInit(ALL_INIT);
			mData = "";
			mData = "+CME ERROR:"+4+LASTCRLF;
			break;

		case DTT_CMD_MULTI_FILETYPE_COUNT:
			dttMultimedia mediaFiles = new dttMultimedia(this);	
			mData = "";
			
			nthRequestInit(ALL_INIT);
			// The first field is passed through as the file type, and "2002" from the helper is
			// treated as the error case.
			mData = mediaFiles.getMediaFileCountSize(mDBData[0]);
			if(mData.equals("2002")) {
				mData = "+CME ERROR:"+mData+LASTCRLF;
			} else {
			      mData = "+TMFCS:"+mData+CMESUCCESS;
			}			
			break;
			

		case DTT_CMD_MULTI_FS_COUNT:
			dttMultimedia sdFiles = new dttMultimedia(this);	
			mData = "";
			
			nthRequestInit(ALL_INIT);
			int internalCount = sdFiles.getInternalSDFileCount();
			int externalCount = sdFiles.getExternalSDFileCount();			
			// An external count of -1 means no external storage, so total and internal are both
			// the internal count and external is N/A. With 10 internal and 5 external files the
			// payload is "15\t10\t5".
			if(externalCount == (-1))
			{
				mData = String.valueOf(internalCount)+TAB+String.valueOf(internalCount)+TAB+"N/A";
			} else {
				mData = String.valueOf(internalCount+externalCount)+TAB+String.valueOf(internalCount)+TAB+String.valueOf(externalCount);
			}
			mData = "+TFSC:"+mData+CMESUCCESS;
			break;

		/********************************** Etc ****************************/
		case DTT_CMD_MULTI_UMS_ENABLE:
			nthRequestInit(ALL_INIT);
			mData = "";
			mData = "+CME ERROR:"+4+LASTCRLF;
			break;

		/********************************** Datastore ****************************/
		case DTT_CMD_DATASTORE_FIELD_INFO:
			nthRequestInit(ALL_INIT);
			mData = "";
			dttDatastore dataStoreInfo = new dttDatastore(this);
			// The first field names the datastore; a "2002" reply from the helper becomes an
			// error.
			mData = dataStoreInfo.FieldInfo(mDBData[0]);
			if(mData.equals("2002")) {
				mData = "+CME ERROR:"+mData+LASTCRLF;
			} else {
				mData = "+TDSFI:"+mData+CMESUCCESS;
			}
			break;
			
		case DTT_CMD_DATASTORE_ITEM_READ:
			dttDatastore datastore0 = new dttDatastore(this);
			mData = "";
			String dataStoreName;
			
			// Keeps only the datastore paging state; the name check below may clear that too.
			nthRequestInit(DATASTORE_CMD);
			dataStoreName = mDBData[0];
			
			// Reading store A and then store B resets the counters, so B must start at page 1;
			// consecutive reads of the same store keep paging.
			if(!dataStoreNameTmp.equals(dataStoreName)) {
				Log.e("DttActionService", "[ ***** ] In ALL INIT !!!!!");
				nthRequestInit(ALL_INIT);
				// A different datastore was requested, so remember it and restart paging
				dataStoreNameTmp = dataStoreName;
			}

			
			// Here the page number is the second field, after the store name.
			nth_request = Integer.parseInt(mDBData[1]);
			if(nth_request == (datastore_nth_temp+1)) {
				datastore_nth_temp = nth_request;
				retVal = datastore0.ReadDataStoreItem(mResolver, dataStoreName, datastore_read_sum);
				if(retVal.size() <= 1) {
					nth_request = 0;
					datastore_nth_temp = 0;
					datastore_read_sum = 1;
					mData = (String) retVal.get(0);
					mData = "+CME ERROR:"+mData+LASTCRLF;
				} else {
					datastore_read_sum += Integer.parseInt((String) retVal.get(2));
					for(int i = 0; i < retVal.size(); i++)
						mData += (String) retVal.get(i);
					mData = "+TDSR:"+mData+CMESUCCESS;
				}
			} else {
				nth_request = 0;
				datastore_nth_temp = 0;
				datastore_read_sum = 1;
				mData = "21";
				mData = "+CME ERROR:"+mData+LASTCRLF;
			}
			break;
		case DTT_CMD_DATASTORE_ITEM_COUNT:
			nthRequestInit(ALL_INIT);
			mData = "";
			dttDatastore dataStoreCount = new dttDatastore(this);
			String dataStore;
			dataStore = mDBData[0];
			// The helper's count string is passed through with no error check.
			mData = dataStoreCount.dataStoreCount(mResolver, dataStore);
			mData = "+TDSC:"+mData+CMESUCCESS;
			break;

		/********************************** User Setting****************************/
		case DTT_CMD_ETC_USERSETTING_INFO:
			nthRequestInit(ALL_INIT);
			mData = "";
			dttEtc etcInfo = new dttEtc(this);
			mData = etcInfo.userSetting(mResolver);
			mData = "+TCFGR:"+mData+CMESUCCESS;
			break;

		/********************************** Install App****************************/
		case DTT_CMD_ETC_INSTALL_APP:
			// INSTALL_APP keeps installed_app_num, so a repeated call after a keep-alive reply
			// starts from that index in the internal folder.
			nthRequestInit(INSTALL_APP);
			mData = "";
			String installResult = "";
			String dirPath = "/mnt/sdcard/Apps/";
			File appDir = new File(dirPath);

			// list() returns null when the folder is missing or unreadable; the empty array makes
			// the loop skip it.
			String []appFiles = appDir.list();
			if(appFiles == null)
				appFiles = new String[0];
			dttEtc installPkg = new dttEtc(this);
			
			// Keep-alive notification while the install is in progress
			Timer installAppTimer = new Timer();
			installAppTimer.schedule(new TimerTask() {
			public void run() {
				String keepAlive = "+TETCIA:#AND#"+CR+LF;
			        byte[] keepAliveBytes = keepAlive.getBytes();
			        try {
			        	dos.write(keepAliveBytes);
			        	dos.flush();
			        	Log.d("DttActionService", "Send +TETCIA:#AND#<CR><LF>");
			        } catch ( Exception e ) {
			        	e.printStackTrace();
			        }
			}
			}, 22*1000L , 22*1000L);
			
			// installResult stays "" until an .apk is found, and non-apk entries keep the previous
			// result; a "false" result stops the loop at that file.
			for(int i=installed_app_num; i < appFiles.length ; i++) {
				
				// The path is quoted because it becomes part of a pm install command line.
				String appName = shellQuote(appDir.getAbsolutePath() + "/" + appFiles[i]);
				Log.e("DttActionService", "[ ***** ]  replace appName= "+appName);
				
				if(appFiles[i].endsWith(".apk")) {
					String installCommand = "pm install "+appName;				
					installed_app_num++;	// Saved so that a repeated install request resumes from this index
					Log.e("DttActionService", "[ ***** ] installed_app_num = "+installed_app_num + " !!!!!");
					
					installResult = installPkg.installApp(installCommand);
				}
				if(installResult.equals("false"))
					break;

			}
			
			// Also install apps from the external SD card
			String dirPathExt = "/mnt/extSdCard/Apps/";
			File extAppDir = new File(dirPathExt);

			String []extAppFiles = extAppDir.list();
			if(extAppFiles == null)
				extAppFiles = new String[0];
			
			// Reset before the external folder, which is always scanned from its first entry;
			// after this loop the counter holds the number of external apks tried.
			installed_app_num = 0;
			
			if(extAppFiles.length != 0) {
				for(int i=installed_app_num; i < extAppFiles.length ; i++) {
			            
				String extAppName = shellQuote(extAppDir.getAbsolutePath() + "/" + extAppFiles[i]);
				Log.e("DttActionService", "[ ***** ]  replace appName= "+extAppName);
					
				if(extAppFiles[i].endsWith(".apk")) {
					String extInstallCommand = "pm install "+extAppName;				
					installed_app_num++;														
					Log.e("DttActionService", "[ ***** ] installed_app_num = "+installed_app_num + " !!!!!");
						
					installResult = installPkg.installApp(extInstallCommand);
				}
				if(installResult.equals("false"))
					break;
				}
			}

			// The timer is cancelled before the reply is chosen, so no keep-alive line follows the
			// final reply.
			installAppTimer.cancel();

			// The reply depends only on the last result: "AND" makes dttClient send the keep-alive
			// line and call this case again, "false" gives 2042, "" gives 2000, and "true" gives a
			// plain OK line without the CMESUCCESS trailer. Any other value leaves mData empty.
			if(installResult.equals("AND")) {
				mData = "+TETCIA:#AND#"+CR+LF;
			} else if(installResult.equals("false")) {
				Log.e("DttActionService", "[ ***** ] Install FAIL !!!!!");
				mData = "2042";
				mData = "+CME ERROR:"+mData+LASTCRLF;
			} else if(installResult.equals("")) { // neither folder held an apk
				Log.e("DttActionService", "[ ***** ] Install FAIL !!!!!");
				mData = "2000";
				mData = "+CME ERROR:"+mData+LASTCRLF;
			} else if(installResult.equals("true")) {
				Log.e("DttActionService", "[ ***** ] Install SUCCESS !!!!!");
				mData = "+TETCIA:OK"+CR+LF;
			}
			break;

		/********************************** Music Audio ****************************/
		case DTT_CMD_ETC_MUSIC_COUNT:
			nthRequestInit(ALL_INIT);
			mData = "";
			dttMultimedia multimedia = new dttMultimedia(this);
			dttEtc playlists = new dttEtc(this);
			
			// The audio total adds the counts for the media types "ADO" and "VOM"; the playlist
			// count follows after a tab.
			int musicCount = multimedia.getMediaFileCount("ADO");
			int voiceCount = multimedia.getMediaFileCount("VOM");
			int audioTotal = musicCount + voiceCount;
			int playlistTotal = playlists.getPlaylistCount(mResolver);
			mData = String.valueOf(audioTotal)+TAB+String.valueOf(playlistTotal);
			
			mData = "+TAUDC:"+mData+CMESUCCESS;
			break;

		/********************************** Media PlayList ****************************/
		case DTT_CMD_ETC_PLAYER_INFO:
			dttEtc playlist0 = new dttEtc(this);
			mData = "";
			
			nthRequestInit(PLAYLIST_CMD);
			nth_request = Integer.parseInt(mDBData[0]);
			// Same page rule as the phonebook read, using the playlist counters.
			if(nth_request == (playlist_nth_temp+1)) {
				playlist_nth_temp = nth_request;
				retVal = playlist0.getPlaylistInfo(mResolver, playlist_read_sum);
				if(retVal.size() <= 1) // Error case
				{
					nth_request = 0;
					playlist_nth_temp = 0;
					playlist_read_sum = 1;
					mData = (String) retVal.get(0);
					mData = "+CME ERROR:"+mData+LASTCRLF;
				} else {
					playlist_read_sum += Integer.parseInt((String) retVal.get(2));
					for(int i = 0; i < retVal.size(); i++)
						mData += (String) retVal.get(i);
					mData = "+TMUPR:"+mData+CMESUCCESS;
				}
			} else {
				nth_request = 0;
				playlist_nth_temp = 0;
				playlist_read_sum = 1;
				mData = "21";
				mData = "+CME ERROR:"+mData+LASTCRLF;
			}
			break;

		/********************************** Download Application ****************************/
		case DTT_CMD_ETC_DOWNLOAD_APP:
			nthRequestInit(ALL_INIT);
			mData = "";
			mData = "+CME ERROR:"+4+LASTCRLF;
			break;

		/********************************** Stop Command Acknowledgement ****************************/
		case DTT_CMD_ETC_STOP_CMD_ACK:
			nthRequestInit(ALL_INIT);
			// Not a text reply: dttClient matches this marker, sends three raw bytes instead and
			// then runs the stop command.
			mData = "A00003";
			break;

		case DTT_CMD_ETC_STOP_CMD:
			nthRequestInit(ALL_INIT);
			try
			{
				// Closing the socket ends the client: the next read in dttClient throws, and its
				// finally clears threadFlag.
				if (socket != null)
				{
					socket.close();
					
					in.close();
					din.close();
					out.close();
					dos.close();
					
					Log.e("DttActionService", "[ ***** ] AT+TETCSC CMD Socket closed !!!!!");
				}
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			ActivityManager restartService = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			// Asks ActivityManager to restart this package once the socket has been closed.
			restartService.restartPackage(getPackageName());
			
			break;

		/********************************** Factory Reset ****************************/
		case DTT_CMD_ETC_FACTORY_RESET:
			// The reply is stored before the reset broadcast, but dttClient sends it only after
			// this method returns, so the broadcast goes out first.
			mData = "+FACTORST:0";
			mData += CMESUCCESS;
			Intent intent = new Intent("android.intent.action.SEC_FACTORY_RESET");
			intent.putExtra("factory", true);
			sendBroadcast(intent);

			break;

		default:
			break;
		}

	}
	
	/**
	 * Wraps s in single quotes and turns each ' into '\'' (close, escaped quote, reopen), so a
	 * name like a'b.apk stays one shell word: 'a'\''b.apk'.
	 */
	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}
	
	/**
	 * Rebuilds the bytes the sender covered, namely the CRC data from splitCMD in the platform
	 * default charset followed by the received CRC, and lets CRC16.confirmCRC judge the whole
	 * buffer. It relies on splitCMD having run for the same command.
	 */
	private boolean checkCRC(short receivedCRC) {
		boolean crcCheckResult = false;
		ArrayList<Byte> arrayListCRCData = new ArrayList<Byte>();
		CRC16 crc = new CRC16();
				
		byte[] byteArr0 = dttCmdCRCData.getBytes();
		for(int k=0; k<byteArr0.length; k++)
		{
			arrayListCRCData.add(byteArr0[k]);
		}
		// Append the received CRC, high byte first
		arrayListCRCData.add((byte)((receivedCRC & 0xFF00) >> 8));
		arrayListCRCData.add((byte)((receivedCRC & 0x00FF)));
		
		byte[] byteArr = new byte[arrayListCRCData.size()];
		for(int k=0; k<arrayListCRCData.size(); k++)
		{
			byteArr[k] = arrayListCRCData.get(k);
		}
		
		crcCheckResult = crc.confirmCRC(byteArr);
		
		return crcCheckResult;
		        
	}
	
	/**
	 * Resets every paging counter except those of the given domain, setting read sums to 1 and
	 * page numbers to 0. installed_app_num is reset for every key except INSTALL_APP, ALL_INIT
	 * clears everything, and an unknown key changes nothing.
	 */
	private void nthRequestInit(int cmd_type) {
		switch(cmd_type) {
		case PHONEBOOK_CMD:
			schedule_read_sum = 1;
			memo_read_sum = 1;
			sms_read_sum = 1;
			datastore_read_sum = 1;
			playlist_read_sum = 1;
			installed_app_num = 0;
			callog_read_sum = 1;
			mms_read_sum = 1;
			schedule_nth_temp = 0;
			memo_nth_temp = 0;
			sms_nth_temp = 0;
			datastore_nth_temp = 0;
			playlist_nth_temp = 0;
			callog_nth_temp = 0;
			mms_nth_temp = 0;
			break;
		case SCHEDULE_CMD:
			phonebook_read_sum = 1;
			memo_read_sum = 1;
			sms_read_sum = 1;
			datastore_read_sum = 1;
			playlist_read_sum = 1;
			installed_app_num = 0;
			callog_read_sum = 1;
			mms_read_sum = 1;
			phonebook_nth_temp = 0;
			memo_nth_temp = 0;
			sms_nth_temp = 0;
			datastore_nth_temp = 0;
			playlist_nth_temp = 0;
			callog_nth_temp = 0;
			mms_nth_temp = 0;
			break;
		case MEMO_CMD:
			phonebook_read_sum = 1;
			schedule_read_sum = 1;
			sms_read_sum = 1;
			datastore_read_sum = 1;
			playlist_read_sum = 1;
			installed_app_num = 0;
			callog_read_sum = 1;
			mms_read_sum = 1;
			phonebook_nth_temp = 0;
			schedule_nth_temp = 0;
			sms_nth_temp = 0;
			datastore_nth_temp = 0;
			playlist_nth_temp = 0;
			callog_nth_temp = 0;
			mms_nth_temp = 0;
			break;
		case SMS_CMD:
			phonebook_read_sum = 1;
			schedule_read_sum = 1;
			memo_read_sum = 1;
			datastore_read_sum = 1;
			playlist_read_sum = 1;
			installed_app_num = 0;
			callog_read_sum = 1;
			mms_read_sum = 1;
			phonebook_nth_temp = 0;
			schedule_nth_temp = 0;
			memo_nth_temp = 0;
			datastore_nth_temp = 0;
			playlist_nth_temp = 0;
			callog_nth_temp = 0;
			mms_nth_temp = 0;
			break;
		case DATASTORE_CMD:
			phonebook_read_sum = 1;
			schedule_read_sum = 1;
			memo_read_sum = 1;
			sms_read_sum = 1;
			playlist_read_sum = 1;
			installed_app_num = 0;
			callog_read_sum = 1;
			mms_read_sum = 1;
			phonebook_nth_temp = 0;
			schedule_nth_temp = 0;
			memo_nth_temp = 0;
			sms_nth_temp = 0;
			playlist_nth_temp = 0;
			callog_nth_temp = 0;
			mms_nth_temp = 0;
			break;
		case ALL_INIT:
			phonebook_read_sum = 1;
			schedule_read_sum = 1;
			memo_read_sum = 1;
			sms_read_sum = 1;
			datastore_read_sum = 1;
			playlist_read_sum = 1;
			installed_app_num = 0;
			callog_read_sum = 1;
			mms_read_sum = 1;
			phonebook_nth_temp = 0;
			schedule_nth_temp = 0;
			memo_nth_temp = 0;
			sms_nth_temp = 0;
			datastore_nth_temp = 0;
			playlist_nth_temp = 0;
			callog_nth_temp = 0;
			mms_nth_temp = 0;
			break;
		case PLAYLIST_CMD:
			phonebook_read_sum = 1;
			schedule_read_sum = 1;
			memo_read_sum = 1;
			sms_read_sum = 1;
			datastore_read_sum = 1;
			installed_app_num = 0;
			callog_read_sum = 1;
			mms_read_sum = 1;
			phonebook_nth_temp = 0;
			schedule_nth_temp = 0;
			memo_nth_temp = 0;
			sms_nth_temp = 0;
			datastore_nth_temp = 0;
			callog_nth_temp = 0;
			mms_nth_temp = 0;
			break;
		case INSTALL_APP:
			phonebook_read_sum = 1;
			schedule_read_sum = 1;
			memo_read_sum = 1;
			sms_read_sum = 1;
			datastore_read_sum = 1;
			playlist_read_sum = 1;
			callog_read_sum = 1;
			mms_read_sum = 1;
			phonebook_nth_temp = 0;
			schedule_nth_temp = 0;
			memo_nth_temp = 0;
			sms_nth_temp = 0;
			datastore_nth_temp = 0;
			playlist_nth_temp = 0;
			callog_nth_temp = 0;
			mms_nth_temp = 0;
			break;
		case CALLOG_CMD:
			phonebook_read_sum = 1;
			schedule_read_sum = 1;
			memo_read_sum = 1;
			sms_read_sum = 1;
			datastore_read_sum = 1;
			playlist_read_sum = 1;
			installed_app_num = 0;
			mms_read_sum = 1;
			phonebook_nth_temp = 0;
			schedule_nth_temp = 0;
			memo_nth_temp = 0;
			sms_nth_temp = 0;
			datastore_nth_temp = 0;
			playlist_nth_temp = 0;
			mms_nth_temp = 0;
			break;
		case MMS_CMD:
			phonebook_read_sum = 1;
			schedule_read_sum = 1;
			memo_read_sum = 1;
			sms_read_sum = 1;
			datastore_read_sum = 1;
			playlist_read_sum = 1;
			installed_app_num = 0;
			callog_read_sum = 1;
			phonebook_nth_temp = 0;
			schedule_nth_temp = 0;
			memo_nth_temp = 0;
			sms_nth_temp = 0;
			datastore_nth_temp = 0;
			playlist_nth_temp = 0;
			callog_nth_temp = 0;
			break;
		default:
			break;
		}
		
	}
	
    /**
     * Connection and streams shared by dttClient, the stop command and the keep-alive timers; all
     * stay null until dttClient connects.
     */
    Socket socket = null;
    InputStream in = null;
    DataInputStream din = null;
    OutputStream out = null;
    DataOutputStream dos = null;
    
    /**
     * Connects to port 7654 on localhost and serves commands until the peer closes, a read or
     * write fails, or the stop command closes the socket. On each pass it either reads until a
     * chunk holding CR completes a command and runs it, or writes the pending reply; readReadyFlag
     * switches between the two phases.
     */
    public void dttClient() {
        
        try {
	        socket = new Socket("localhost", 7654);
	        Log.e("DttActionService", "[ ***** ***** ] Socket = "+ socket);
			in = socket.getInputStream();
	        din = new  DataInputStream(in);
			out = socket.getOutputStream();
			dos = new DataOutputStream(out);
			
			boolean readReadyFlag = true;
			boolean infoReadReadyFlag = false;
			
			String rcvDttCmd;
			int readSize = 0;
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			  
			while(true)  {
				if(readReadyFlag == true)  {
					// A fresh 4096-byte buffer for each read; longer commands arrive over several
					// reads and gather in received.
					byte[] byteMsg = new byte[4096];
					Log.e("DttActionService", "[ ***** ] before din.read(byteMsg) !!!!!");
					// Blocks until bytes arrive, so the thread waits here between commands.
					readSize = din.read(byteMsg);
					if(readSize != (-1))
						Log.i("DttActionService", "[ ***** ] readSize = "+ readSize + " !!!!!");
					// The peer closed the connection
					if(readSize == (-1))
						break;
					if(readSize > 0)  {
						received.write(byteMsg, 0, readSize);
						// A command ends with CR; a long one may come in several reads, and only the
						// newest can hold it
						infoReadReadyFlag = new String(byteMsg, 0, readSize).contains(CR);
					}
					if(infoReadReadyFlag == true) {
						rcvDttCmd = received.toString();
						// Reset so the next command starts from an empty buffer; any bytes after
						// the CR in this read stay in this command's string, and splitCMD ignores
						// them.
						received.reset();
						Log.i("DttActionService", "[ ***** ] rcvDttCmd = "+ rcvDttCmd + " !!!!!");
						
						// An unknown or malformed line becomes error 100 without running anything.
						int parsedCMD = parsingCMD(splitCMD(rcvDttCmd));
						
						if(parsedCMD == 0) // Error case
						{
							mData = "+CME ERROR:"+100+CR+LF;
							Log.e("DttActionService", "[ ***** ] mData = "+ mData + " !!!!!");
						} else {
							try {
								doDttCMDJob(parsedCMD);
							} catch (RuntimeException e) {
								e.printStackTrace();
								mData = "+CME ERROR:"+100+CR+LF;
							}
						}
						
						infoReadReadyFlag = false;
						// Switches to the write phase for the reply.
						readReadyFlag = false;
					}
				}
						
				if(readReadyFlag == false)  {
					// Stop acknowledgement: three raw bytes go out, then the socket is closed and
					// the package restart is requested, so the next read fails and ends the loop.
					if(mData.equals("A00003")) {
						byte[] byteSTOP = {(byte)0xA0, 0X00, 0X03};
						
						dos.write(byteSTOP);
						dos.flush();
						doDttCMDJob(DTT_CMD_ETC_STOP_CMD);
						
						readReadyFlag = true;
						
					} else if(mData.equals("+TETCIA:#AND#"+CR+LF)) {
						byte[] byteReply = mData.getBytes();
						
						dos.write(byteReply);
						dos.flush();
						// readReadyFlag stays false, so the loop sends the new mData next without
						// reading; the install repeats this way until its result is no longer
						// "AND".
						doDttCMDJob(DTT_CMD_ETC_INSTALL_APP);
					}
					else {
						// Default case: send mData as bytes in the platform charset and go back to
						// reading.
						byte[] byteReply = mData.getBytes();
						
						dos.write(byteReply);
						dos.flush();
						
						readReadyFlag = true;
					}
				} 
			}
		} catch (UnknownHostException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	    	// Any failure while closing is caught, so the flag reset below still runs.
	    	try {
	    	      if (socket != null)
	    	      {
	    	        socket.close();
	    	        Log.e("DttActionService", "[ ***** ] finally Socket closed !!!!!");
	    	        in.close();
	    	        din.close();
	    	        out.close();
	    	        dos.close();
	    	      }
	    	    } catch ( Exception e ) {
	    	      e.printStackTrace();
	    	    }
	    	// Clearing the flag lets the next "0000" start intent open a new connection.
	    	threadFlag = false;
			}
    }
    
}
