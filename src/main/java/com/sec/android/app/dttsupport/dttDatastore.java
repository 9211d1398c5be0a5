package com.sec.android.app.dttsupport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.util.Log;

import com.sec.android.app.dttsupport.util.CRC16;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Builds tab-separated replies for named data stores: the field layout, the item count, and one
 * size-limited page of items. An unknown store name gives "2002", and read paths with nothing left
 * to return put "21" in the reply.
 */
public class dttDatastore {
	private final String TAG = "dttDatastore";
	private Context mContext;
	private ContentResolver mResolver;
	private static final Uri CONTENT_URI_BOOKMARK = Uri.parse("content://com.android.browser/bookmarks");
	/**
	 * Static and non-final so the constructor can repoint them for certain models.
	 */
	private static Uri CONTENT_URI_ALARM = Uri.parse("content://com.samsung.sec.android.clockpackage/alarm");
	private static Uri CONTENT_URI_WORLDCLOCK = Uri.parse("content://com.sec.android.provider.stri_s1_worldclock/HOMEZONE");
	/**
	 * Set by every constructor. Each length prefix adds TAB.length() once per separator, so it
	 * must stay a single character.
	 */
	private static String TAB;
	/**
	 * Limit on the summed byte length of the items in one page. The CRC, tab and count header are
	 * not counted.
	 */
	private final int MAX_TRANS_SIZE = 4000;
	
	public dttDatastore(Context context)			//dttDatastore Constructor
	{
		mContext = context;
		mResolver = mContext.getContentResolver();
		// "09" parses to the single byte 9, so TAB is one tab character.
		TAB = hexStringToString("09");
		
		String mProduct = SystemProperties.get("ro.product.model","Unknown");
		Log.e(TAG, "[ ***** ] ro.product.model =" + mProduct);
		// These model prefixes use other providers, columns and record layouts. The same prefix
		// test appears in FieldInfo, the ARM and WC reads and dataStoreCount, and all of them must
		// agree. Once repointed, the static URIs stay that way for every later instance in the
		// process.
		if(mProduct.startsWith("GT-P31") || mProduct.startsWith("GT-P51") || mProduct.startsWith("SCH-i705"))
		{
			CONTENT_URI_ALARM = Uri.parse("content://com.android.deskclock/alarm");
			CONTENT_URI_WORLDCLOCK = Uri.parse("content://com.sec.android.provider.worldclock/city_info");
		}
	
	}
	
	/**
	 * Returns field names with their maximum lengths, tab-separated, for example "APP_NAME\t30".
	 * Names not listed give "2002". The field order must match the records built in
	 * ReadDataStoreItem.
	 */
	public String FieldInfo(String datastoreName)
	{
		String Rx_data;
		
		if(datastoreName.equals("APP")) 
			Rx_data = "APP_NAME" + TAB + "30";
		else if(datastoreName.equals("IEB")) 
			Rx_data = "TITLE" + TAB + "50" + TAB 
				+ "URL" + TAB + "100";
		else if(datastoreName.equals("ARM"))
		{
			String mProduct = SystemProperties.get("ro.product.model","Unknown");
			Log.e(TAG, "[ ***** ] ro.product.model =" + mProduct);
			// The two ARM layouts match the two record shapes built in the ARM read, field for
			// field.
			if(mProduct.startsWith("GT-P31") || mProduct.startsWith("GT-P51") || mProduct.startsWith("SCH-i705"))
			{
				Rx_data = "HOUR" + TAB + "2" + TAB 
						+ "MINUTES" + TAB + "2" + TAB
						+ "MESSAGE" + TAB + "120" + TAB
						+ "ENABLED" + TAB + "30" + TAB
						+ "SNOOZE" + TAB + "30";
			}
			else
			{
				Rx_data = "HOUR" + TAB + "2" + TAB 
						+ "MINUTES" + TAB + "2" + TAB
						+ "ARMREPEAT" + TAB + "10" + TAB
						+ "ARMTYPE" + TAB + "30" + TAB
						+ "ARMTONE" + TAB + "20" + TAB
						+ "SNOOZE" + TAB + "30" + TAB
						+ "SMARTARM" + TAB + "30" + TAB
						+ "NAME" + TAB + "120";
			}
		}
		else if(datastoreName.equals("WC")) 
		{
			Rx_data = "CITY_NAME" + TAB + "50" + TAB
					+ "COUNTRY_NAME" + TAB + "50" + TAB 
					+ "TIME_ZONE" + TAB + "50";
		}
		else if(datastoreName.equals("MA")) 
			Rx_data = "ACCOUNT_NAME" + TAB + "50";
		else if(datastoreName.equals("EMIB")) 
			Rx_data = "DISPLAY_NAME" + TAB + "100" + TAB 
				+ "SUBJECT" + TAB + "100" + TAB 
				+ "MAIL_BODY" + TAB + "1000";
		else if(datastoreName.equals("EMOB")) 
			Rx_data = "DISPLAY_NAME" + TAB + "100" + TAB 
				+ "SUBJECT" + TAB + "100" + TAB 
				+ "MAIL_BODY" + TAB + "1000";
		else if(datastoreName.equals("EMSB")) 
			Rx_data = "DISPLAY_NAME" + TAB + "100" + TAB 
				+ "SUBJECT" + TAB + "100" + TAB 
				+ "MAIL_BODY" + TAB + "1000";
		else if(datastoreName.equals("EMDR")) 
			Rx_data = "DISPLAY_NAME" + TAB + "100" + TAB 
				+ "SUBJECT" + TAB + "100" + TAB 
				+ "MAIL_BODY" + TAB + "1000";
		else
			Rx_data = "2002";
		
		return Rx_data;
	}
	
	/**
	 * Returns one page of items for the named store, starting at read_sum. Joined in order, the
	 * list is the reply: CRC, TAB, item count, then items. Each item is TAB, the field byte
	 * length, TAB, then the fields separated by TAB. Unknown names give only "2002".
	 */
	public ArrayList<String> ReadDataStoreItem(ContentResolver resolver, String datastoreName, int read_sum){
		Log.e(TAG, "[ ***** ] ReadDataStoreItem() !!!!!");

		ArrayList<String> dataStoreItem = new ArrayList<String>();
		String Rx_data=null;
		int Rx_dataSize=0;
		int itemCount = 0;
		int datastoreNum;
		int start_num=0;
		int i;

		Log.e(TAG, "[ ***** ] read_sum = " + read_sum + " !!!!!");
		dataStoreItem.clear();

		// Each store turns read_sum into a start point its own way. APP and MA use it as a list
		// index (read_sum 1 gives index 0). ARM and WC pass it to Cursor.move (1 gives row 0). IEB
		// passes it to Cursor.move plus one (1 gives row 1). The mail boxes use it as a count of
		// their own messages to skip.
		if(datastoreName.equals("APP")) //if datastoreName is APP
		{
			datastoreNum = 1;
			start_num = read_sum -1;
		}
		else if(datastoreName.equals("IEB")) //if datastoreName is IEB
		{
			datastoreNum = 2;
			start_num = read_sum +1;
		}
		else if(datastoreName.equals("ARM")) //if datastoreName is ARM
		{
			datastoreNum = 3;
			start_num = read_sum;
		}
		else if(datastoreName.equals("WC")) //if datastoreName is WC
		{
			datastoreNum = 4;
			start_num = read_sum;
		}
		else if(datastoreName.equals("MA")) //if datastoreName is MA
		{
			datastoreNum = 5;
			start_num = read_sum -1;
		}
		else if(datastoreName.equals("EMIB")) //if datastoreName is EMIB
		{
			datastoreNum = 6;
			start_num = read_sum -1;
		}	
		else if(datastoreName.equals("EMOB")) //if datastoreName is EMOB
		{
			datastoreNum = 7;
			start_num = read_sum -1;
		}
		else if(datastoreName.equals("EMSB")) //if datastoreName is EMSB
		{
			datastoreNum = 8;
			start_num = read_sum -1;
		}
		else if(datastoreName.equals("EMDR")) //if datastoreName is EMDR
		{
			datastoreNum = 9;
			start_num = read_sum -1;
		}
		else { //if DatastoreName is wrong
			dataStoreItem.add("2002");
			return dataStoreItem;
		}
		
		String crcStr;
		Log.e(TAG, "[ ***** ] start_num = " + start_num + " !!!!!");
		
		switch(datastoreNum) {
			case 1:
				PackageManager mPM = mContext.getPackageManager();
				List<PackageInfo> packs = mPM.getInstalledPackages(0);
				int size = packs.size();
				
				// The running byte total only grows, so once one item goes past the limit every
				// later package is skipped as well. No partial item is ever added.
				for(i=start_num;i<size;i++) {
					String appName, dLen;
					PackageInfo p = packs.get(i);
					appName = p.applicationInfo.loadLabel(mPM).toString();
					appName = appName.replace("\n", " ");
					// getBytes uses the default charset, so lengths are in bytes. Non-ASCII labels
					// count more than their character count.
					byte[] appTmp = appName.getBytes();
					dLen = Integer.toString(appTmp.length);
					Rx_data = TAB + dLen + TAB + appName;
					byte[] RxTmp = Rx_data.getBytes();
					Rx_dataSize += RxTmp.length;
					
					if(MAX_TRANS_SIZE >= Rx_dataSize)
					{
						itemCount++;
						dataStoreItem.add(Rx_data);
						Log.e(TAG, "[ ***** ] appName = " + appName + " !!!!!");
					}
				}
				// A start past the last package leaves itemCount at 0, and the reply is "21".
				if(itemCount == 0) { //if reading end
					dataStoreItem.clear();
					dataStoreItem.add("21");
				}
				else { //if dataStoreItem is not empty
					String itemCountStr;
					itemCountStr = Integer.toString(itemCount);
					// The order of these steps matters. The count goes in first so the CRC covers
					// the count plus every item. TAB and the CRC are put in front afterwards, so
					// the CRC never covers itself. For one app "Maps" the list ends as [crc, "\t",
					// "1", "\t4\tMaps"], and the CRC is taken over "1\t4\tMaps".
					dataStoreItem.add(0, itemCountStr);
					crcStr = calCRC(dataStoreItem);
					dataStoreItem.add(0, TAB);
					dataStoreItem.add(0, crcStr);
					for(i=0; i <dataStoreItem.size(); i++) {
						Log.e(TAG, "[ ***** ] dataStoreItem[ " + i + " ] = " + dataStoreItem.get(i) + " !!!!!");
					}
				}
				break;

			case 2: //IEB
				Cursor c = mResolver.query(CONTENT_URI_BOOKMARK, null, null, null, null);
				int iebCount = 0;

				// getCount on a null cursor throws. The catch leaves iebCount at 0, so a null
				// cursor falls through to "21" below.
				try {
					iebCount = c.getCount();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if(c!=null && iebCount > 0)
				{
					String Url, title;
					// A fresh cursor sits before the first row, so move(n) lands on row n-1. With
					// start_num = read_sum + 1, a read_sum of 1 calls move(2) and starts at
					// bookmark row 1. Moving past the end leaves the cursor after the last row,
					// which gives "21".
					c.move(start_num);
					if (!c.isAfterLast() ) {
					while(true)
					{
						if (c!=null) {
							try {
								// A missing column or failed read sends an empty title. The url
								// read below does the same.
								title = c.getString(c.getColumnIndex("title"));
							} catch (Exception e) {
								e.printStackTrace();
								title = "";
							}
							try {
								Url = c.getString(c.getColumnIndex("url"));
							} catch (Exception e) {
								e.printStackTrace();
								Url = "";
							}
							
							byte[] titleTmp, urlTmp;
							String dLen;
							titleTmp = title.getBytes();
							urlTmp = Url.getBytes();
							dLen = Integer.toString( titleTmp.length + TAB.length() + urlTmp.length);
							
							Rx_data = TAB + dLen + TAB + title + TAB + Url;

							byte[] RxTmp = Rx_data.getBytes();
							Rx_dataSize += RxTmp.length;
							
							// The item that would go past the limit is dropped and the page ends
							// there.
							if(MAX_TRANS_SIZE < Rx_dataSize) {
								break;
							}
							else {
								itemCount++;
								Log.e(TAG, "[ ***** ] Rx_data = " + Rx_data + " !!!!!");
								dataStoreItem.add(Rx_data);
							}
							if(c.moveToNext() == false) {
								break;
							}
						}
						else {
							dataStoreItem.clear();
							dataStoreItem.add("21");
							break;
						}
					}	
					String itemCountStr;
					itemCountStr = Integer.toString(itemCount);
					dataStoreItem.add(0, itemCountStr);
					crcStr = calCRC(dataStoreItem);
					dataStoreItem.add(0, TAB);
					dataStoreItem.add(0, crcStr);
					for(i=0;i<dataStoreItem.size();i++) {
						Log.e(TAG, "[ ***** ] dataStoreItem[ " + i + " ] = " + dataStoreItem.get(i) + " !!!!!");
					}
					}else {
						Log.e(TAG, "[ ***** ] Already read all Datastore item !!!!!");
						dataStoreItem.clear();
						dataStoreItem.add("21");
						break;
					}
				} else {
					dataStoreItem.clear();
					dataStoreItem.add("21");
					break;
				}
				break;

			case 3: //ARM
				Cursor c1 = mResolver.query(CONTENT_URI_ALARM, null, null, null, null);
				int armCount = 0;
				
				try {
					armCount = c1.getCount();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(c1 != null && armCount > 0) //if found ARM datastore
				{
					String alarmTime;
					String alarmH;
					String alarmM;
					// These are declared outside the row loop. Repeat, tone and smart have empty
					// catch blocks, so when their column read fails they keep the previous row's
					// text. The type is reset by the switch below, and the name by its own catch.
					String alarmRepeat = "NULL";
					String alarmType = "NULL";
					String alarmTone = "NULL";
					String alarmName= "NULL";
					String alarmSmart = "NULL";
					
					// move(read_sum) lands on row read_sum - 1.
					c1.move(start_num);
					if (!c1.isAfterLast()) {
					while(true)
					{
						if (c1!=null) {
							alarmTime = Integer.toString(c1.getInt(c1.getColumnIndex("alarmtime")));
							Log.d(TAG, "alarmTime = "+alarmTime);
							// The last two decimal digits of alarmtime are the minutes and the
							// rest is the hour. So 730 gives "7" and "30", 1815 gives "18" and
							// "15", and 5 gives "0" and "05". A value of 0 switches to the separate
							// hour and minutes columns, which are not zero-padded: 5 minutes stays "5".
							if(! "0".equals(alarmTime))
							{
								alarmH = Integer.toString(Integer.parseInt(alarmTime) / 100);
								alarmM = String.format("%02d", Integer.parseInt(alarmTime) % 100);
							}
							else
							{
								alarmH = Integer.toString(c1.getInt(c1.getColumnIndex("hour")));
								alarmM = Integer.toString(c1.getInt(c1.getColumnIndex("minutes")));
							}
							
							byte[] hourTmp, minTmp;
							byte[] nameTmp, activeTmp, snzTmp, repeatTmp, typeTmp, toneTmp, smartTmp;
							String dLen,active,snooze;
							hourTmp = alarmH.getBytes();
							minTmp = alarmM.getBytes();

							
							Log.d(TAG, "alarmH = "+alarmH + " alarmM="+alarmM);

							// Tries the "name" column first, then "message". If both fail the name
							// is the text "NULL".
							try {
								alarmName = c1.getString(c1.getColumnIndex("name"));
							} catch (Exception ex1) {
								try {
									alarmName = c1.getString(c1.getColumnIndex("message"));		// for GT-P31xx key name
								} catch (Exception are) {
									are.printStackTrace();
									alarmName = "NULL";
								}
							}
							nameTmp = alarmName.getBytes();
							
							try {
								// A missing "active" column makes the read throw, so "enabled" is
								// tried next. That fallback has no catch of its own, so if it
								// fails too the exception leaves the method. The snooze read below
								// works the same way.
								if ( c1.getInt(c1.getColumnIndex("active")) == 1) {	//"on"=1, "off"=0
									active = "Enable";
								} else {
									active = "Disable";
								}
							} catch (Exception ex) {
								if ( c1.getInt(c1.getColumnIndex("enabled")) == 1) {	//"on"=1, "off"=0
									active = "Enable";
								} else {
									active = "Disable";
								}
							}
							activeTmp = active.getBytes();
							
							try {
								if(c1.getInt(c1.getColumnIndex("snzactive"))==1) {	//"on"=1, "off"=0
									snooze = "Enable";
								} else {
									snooze = "Disable";
								}
							} catch (Exception ex) {
								if ( c1.getInt(c1.getColumnIndex("snooze")) == 1) {	//"on"=1, "off"=0
									snooze = "Enable";
								} else {
									snooze = "Disable";
								}
							}
							snzTmp = snooze.getBytes();
							
							try {
								// Sent in hex, so a repeattype of 127 is sent as "7f".
								alarmRepeat = Integer.toHexString(c1.getInt(c1.getColumnIndex("repeattype")));
							} catch (Exception are) {}
							repeatTmp = alarmRepeat.getBytes();
							
							// Stays -1 when the column cannot be read, which maps to "NULL".
							int iAlarmType = -1;
							try {
								iAlarmType = c1.getInt(c1.getColumnIndex("alarmsound"));
							} catch (Exception are) {}
							
							switch(iAlarmType)
							{
							case 0:
								alarmType = "Melody";
								break;
							case 1:
								alarmType = "Vibration";
								break;
							case 2:
								alarmType = "Vibration and melody";
								break;
							case 3:
								alarmType = "Briefing";
								break;
							default:
								alarmType = "NULL";
								break;
							}
							typeTmp = alarmType.getBytes();							
							
							try {
								if(c1.getInt(c1.getColumnIndex("alarmtone")) == 0) {
									alarmTone = "Default";
								} else {
									alarmTone = "Myfiles";
								}
							} catch (Exception are) {}
							toneTmp = alarmTone.getBytes();							
							
							try {
								if(c1.getInt(c1.getColumnIndex("sbdactive"))==1) {	//"on"=1, "off"=0
									alarmSmart = "Enable";
								} else {
									alarmSmart = "Disable";
								}
							} catch (Exception are) {}
							smartTmp = alarmSmart.getBytes();							
							
							String mProduct = SystemProperties.get("ro.product.model","Unknown");
							Log.e(TAG, "[ ***** ] ro.product.model =" + mProduct);
							// This record shape must follow the ARM layout that FieldInfo returns
							// for the same model.
							if(mProduct.startsWith("GT-P31") || mProduct.startsWith("GT-P51") || mProduct.startsWith("SCH-i705"))
							{
								dLen = Integer.toString(hourTmp.length + TAB.length() + minTmp.length 
											+ TAB.length() + nameTmp.length + TAB.length() 
											+ activeTmp.length + TAB.length() + snzTmp.length); 
		
								Rx_data = TAB + dLen + TAB + alarmH + TAB 
					 					+ alarmM + TAB + alarmName + TAB
		 								+ active + TAB + snooze;
							}
							else
							{
								dLen = Integer.toString(hourTmp.length + TAB.length() + minTmp.length 
											+ TAB.length() + repeatTmp.length + TAB.length() + typeTmp.length + TAB.length() + toneTmp.length + TAB.length() + snzTmp.length
											+ TAB.length() + smartTmp.length + TAB.length() + nameTmp.length); 

								Rx_data = TAB + dLen + TAB + alarmH + TAB 
					 					+ alarmM + TAB + alarmRepeat + TAB
		 								+ alarmType + TAB + alarmTone + TAB
										+ snooze + TAB + alarmSmart + TAB + alarmName;
							}
							
		 					byte[] RxTmp = Rx_data.getBytes();
		 					Rx_dataSize += RxTmp.length;
		 							
		 					if(MAX_TRANS_SIZE < Rx_dataSize) {
		 						break;
		 					}
		 					else {
		 						itemCount++;
		 						Log.e(TAG, "[ ***** ] Rx_data = " + Rx_data + " !!!!!");
		 						dataStoreItem.add(Rx_data);
		 					}
		
		 					if(c1.moveToNext() == false) { //if read end
		 						break;
		 					}
						} else {
							dataStoreItem.clear();
							dataStoreItem.add("21");
							break;
						}
					}
					}else {
						Log.e(TAG, "[ ***** ] Already read all Datastore item !!!!!");
						dataStoreItem.clear();
						dataStoreItem.add("21");
						break;
					}
					String itemCountStr;
					itemCountStr = Integer.toString(itemCount);
					dataStoreItem.add(0, itemCountStr);
					crcStr = calCRC(dataStoreItem);
					dataStoreItem.add(0, TAB);
					dataStoreItem.add(0, crcStr);		
					for(i=0;i<dataStoreItem.size();i++)	{
						Log.e(TAG, "[ ***** ] dataStoreItem[ " + i + " ] = " + dataStoreItem.get(i) + " !!!!!");
					}
			} else {
				dataStoreItem.clear();
				dataStoreItem.add("21");
				break;
			}
			break;
			case 4:	//WC
				String mProduct = SystemProperties.get("ro.product.model","Unknown");
				String city, country;
				byte[] cityTmp, ctryTmp, zoneTmp;
				Cursor c2;
				
				String TimeZoneID;
				if(mProduct.startsWith("GT-P31") || mProduct.startsWith("GT-P51") || mProduct.startsWith("SCH-i705"))
				{
					// Only home-zone rows are read on these models. dataStoreCount uses the same
					// selection so its count matches.
					String selection = "is_homezone = 1";
					c2 = mResolver.query(CONTENT_URI_WORLDCLOCK, null, selection, null, null);
				}
				else
				{
					c2 = mResolver.query(CONTENT_URI_WORLDCLOCK, null, null, null, null);
				}
				
				int wcCount = 0;
				try {
					wcCount = c2.getCount();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(c2 != null && wcCount > 0 ) //if found WC datastore
				{	
					Log.e(TAG, "[ ***** ] c2.getCount() = " + c2.getCount());
					c2.move(start_num);
					
					if (!c2.isAfterLast()) {
					while(true)
					{
						if (c2!=null) {
							if(mProduct.startsWith("GT-P31") || mProduct.startsWith("GT-P51") || mProduct.startsWith("SCH-i705"))
							{
								city = c2.getString(c2.getColumnIndex("cityname"));
								cityTmp = city.getBytes();
								country = c2.getString(c2.getColumnIndex("countryname"));
								ctryTmp = country.getBytes();
								
								// The column value is used as a TimeZone ID. java.util.TimeZone
								// returns GMT for an ID it cannot parse, which prints "GMT+0:00".
								TimeZoneID = c2.getString(c2.getColumnIndex("time_rawoffset"));
								TimeZone mTimeZone = TimeZone.getTimeZone(TimeZoneID);								
								long timelong = mTimeZone.getRawOffset();
								
								// Hours truncate toward zero. The second value is the offset in
								// tenths of an hour, and an odd value marks a part hour, whose
								// minutes are printed. For example 19800000 ms gives 5 and 55, so
								// "GMT+5:30". 20700000 ms gives 5 and 57, so "GMT+5:45". -12600000
								// ms gives -3 and -35, so "GMT-3:30". 32400000 ms gives 9 and 90, so
								// "GMT+9:00".
								int timeZoneHH = (int)(timelong/3600000);
								int timeZoneMM = (int)(timelong/360000);
								int isodd = timeZoneMM%2;
								
								String timeZone;
								if(isodd == 1 || isodd == -1) {
									if(timeZoneHH < 0) {
										timeZone = "GMT"+Integer.toString(timeZoneHH)+":"+Math.abs(timelong/60000%60);
									} else {
										timeZone = "GMT+"+Integer.toString(timeZoneHH)+":"+Math.abs(timelong/60000%60);
									}
								} else {
									if(timeZoneHH < 0) {
										timeZone = "GMT"+Integer.toString(timeZoneHH)+":00";
									} else {
										timeZone = "GMT+"+Integer.toString(timeZoneHH)+":00";
									}
								}
								
								String dLen;
								zoneTmp = timeZone.getBytes();
								dLen = Integer.toString(cityTmp.length + TAB.length() + ctryTmp.length + TAB.length() + zoneTmp.length);
								
								Rx_data = TAB + dLen + TAB + city + TAB + country + TAB + timeZone;
							}
							else
							{
								// the "city" column holds "city/country"
								String city_ctr_Name = c2.getString(c2.getColumnIndex("city"));
								// Only the first two parts of the split are used. "A/B/C" gives
								// city "A" and country "B".
								String city_ctr[] = city_ctr_Name.split("/");
								city = city_ctr[0];
								cityTmp = city.getBytes();
								country = city_ctr[1];
								ctryTmp = country.getBytes();
								
								String GMT_Str = c2.getString(c2.getColumnIndex("gmt"));
								TimeZone mTimeZone = TimeZone.getTimeZone(GMT_Str);
								long timelong = mTimeZone.getRawOffset();
								int timeZoneHH = (int)(timelong/3600000);
								int timeZoneMM = (int)(timelong/360000);
								int isodd = timeZoneMM%2;
								
								String timeZone;
								if(isodd == 1 || isodd == -1) {
									if(timeZoneHH < 0) {
										timeZone = "GMT"+Integer.toString(timeZoneHH)+":"+Math.abs(timelong/60000%60);
									} else {
										timeZone = "GMT+"+Integer.toString(timeZoneHH)+":"+Math.abs(timelong/60000%60);
									}
								} else {
									if(timeZoneHH < 0) {
										timeZone = "GMT"+Integer.toString(timeZoneHH)+":00";
									} else {
										timeZone = "GMT+"+Integer.toString(timeZoneHH)+":00";
									}
								}
								
								String dLen;
								zoneTmp = timeZone.getBytes();
								dLen = Integer.toString(cityTmp.length + TAB.length() + ctryTmp.length + TAB.length() + zoneTmp.length);
								
								Rx_data = TAB + dLen + TAB + city + TAB + country + TAB + timeZone;
							}
							
							
							byte[] RxTmp = Rx_data.getBytes();
							Rx_dataSize += RxTmp.length;
							
							if(MAX_TRANS_SIZE < Rx_dataSize) {
								break;
							} else {
								itemCount++;
								Log.e(TAG, "[ ***** ] Rx_data = " + Rx_data + " !!!!!");
								dataStoreItem.add(Rx_data);
							}
							
							if(c2.moveToNext() == false) {
								break;
							}
						}
						else {
							dataStoreItem.clear();
							dataStoreItem.add("21");
							break;
						}
					}
					}else {
						Log.e(TAG, "[ ***** ] Already read all Datastore item !!!!!");
						dataStoreItem.clear();
						dataStoreItem.add("21");
						break;
					}
					String itemCountStr;
					itemCountStr = Integer.toString(itemCount);
					dataStoreItem.add(0, itemCountStr);
					crcStr = calCRC(dataStoreItem);
					dataStoreItem.add(0, TAB);
					dataStoreItem.add(0, crcStr);	

					for(i=0; i <dataStoreItem.size(); i++) {
						Log.e(TAG, "[ ***** ] dataStoreItem[ " + i + " ] = " + dataStoreItem.get(i) + " !!!!!");
					}
				} else {
					dataStoreItem.clear();
					dataStoreItem.add("21");
					break;
				}
				break;

			case 5: //MA
				AccountManager accMan = AccountManager.get(mContext);
				Account[] account = accMan.getAccounts();
				for(i=start_num; i<account.length; i++) {
					String accountName = account[i].name;
					byte[] accTmp = accountName.getBytes();
					String dLen = Integer.toString(accTmp.length);
					Rx_data = TAB + dLen + TAB + accountName;
					byte[] RxTmp = Rx_data.getBytes();
					Rx_dataSize += RxTmp.length;
					if(MAX_TRANS_SIZE >= Rx_dataSize) {
						itemCount++;
						dataStoreItem.add(Rx_data);
						Log.e(TAG, "[ ***** ] accountName = " + accountName + " !!!!!");
					}
				}			
				if(itemCount == 0) {// already read all data stored
					dataStoreItem.clear();
					dataStoreItem.add("21");
				}
				else {// insert itemCount & CRC
					String itemCountStr;
					itemCountStr = Integer.toString(itemCount);
					dataStoreItem.add(0, itemCountStr);
					crcStr = calCRC(dataStoreItem);
					dataStoreItem.add(0, TAB);
					dataStoreItem.add(0, crcStr);	
				}
				break;

			case 6: //EMIB
				Log.e(TAG, "[ ***** ] In EMIB case routine !!!!!");
				
				// mailBoxKey, boxStatus, subject, mailBody and displayName are declared in this
				// case, but all cases of a switch share one scope. Cases 7 to 9 reuse these
				// variables and must assign each one before reading it.
				int mailBoxKey = 0;
				String subject, mailBody,displayName;
				Cursor c3 = mResolver.query(Uri.parse("content://com.android.email.provider/message"), null, null, null, null);
				Cursor cInbox = mResolver.query(Uri.parse("content://com.android.email.provider/mailbox"), null, null, null, null);
				boolean boxStatus;
				// Looks for the first mailbox whose displayName is exactly "INBOX". The match is
				// case-sensitive.
				if(cInbox != null && cInbox.moveToFirst()) { //get Inbox mailBoxKey
					Log.e(TAG, "[ ***** ] get INBOX ID !!!!!");
					while(true) {
						String boxName = cInbox.getString(cInbox.getColumnIndex("displayName"));
						if(!(boxName.equals("INBOX"))) {
							boxStatus = false;
						}
						else {
							// A start_num equal to the box's messageCount means every message has
							// already been returned. The method then returns "21" before any
							// message rows are read.
							if(start_num == cInbox.getInt(cInbox.getColumnIndex("messageCount"))) {
								dataStoreItem.clear();
								dataStoreItem.add("21");
								return dataStoreItem;
							}
							mailBoxKey = cInbox.getInt(cInbox.getColumnIndex("_id"));
							boxStatus = true;
							Log.e(TAG, "[ ***** ] mailBoxKey = " + mailBoxKey + " !!!!!");
							break;
						}
						if(cInbox.moveToNext() == false)
							break;
					}
					// No mailbox with that name was found, so the reply is "21".
					if(boxStatus == false) { //there is no Inbox data stored
						dataStoreItem.clear();
						dataStoreItem.add("21");
						break;
					}
					else { //there is Inbox data stored
						if(c3.moveToFirst()){
							Log.e(TAG, "[ ***** ] get INBOX ITEM !!!!!");
							Log.e(TAG, "[ ***** ] start_num in for = " + start_num + " !!!!!");
							int p=0;
							// Steps through every row but counts only rows of this mailbox. It
							// stops once start_num of them have been passed, leaving the cursor on
							// the row after the last one skipped.
							while(p<start_num) {//skip already sent mailbox
								if(c3.getInt(c3.getColumnIndex("mailBoxKey")) == mailBoxKey) {
									Log.e(TAG, "[ ***** ] p = " + p + " !!!!!");
									p++;	
								}
								Log.e(TAG, "[ ***** ] [][] !!!!!");
								c3.moveToNext();
							}
							while(true) {
								// Rows from other mailboxes are stepped over and do not count
								// toward the size limit.
								if(c3.getInt(c3.getColumnIndex("mailBoxKey")) == mailBoxKey) {
								Log.e(TAG, "[ ***** ] make INBOX item Rx_data !!!!!");
								displayName = Objects.toString(c3.getString(c3.getColumnIndex("displayName")), "");
								byte[] dpNameTmp = displayName.getBytes();
								subject = Objects.toString(c3.getString(c3.getColumnIndex("subject")), "");
								byte[] subTmp = subject.getBytes();
								// MAIL_BODY is filled from the snippet column.
								mailBody = Objects.toString(c3.getString(c3.getColumnIndex("snippet")), "");
								byte[] bodyTmp = mailBody.getBytes();
								String dLen = Integer.toString(dpNameTmp.length + TAB.length() + subTmp.length + TAB.length() + bodyTmp.length);
								Rx_data = TAB + dLen + TAB + displayName + TAB + subject + TAB + mailBody;
								byte[] RxTmp = Rx_data.getBytes();
								Rx_dataSize += RxTmp.length;
								
								if(MAX_TRANS_SIZE < Rx_dataSize) {
									break;
								}
								else {
									itemCount++;
									dataStoreItem.add(Rx_data);
									Log.e(TAG, "[ ***** ] mailboxKey = " + mailBoxKey +" !!!!!");
									Log.e(TAG, "[ ***** ] subject = " + subject + " !!!!!");
									Log.e(TAG, "[ ***** ] mailBody = " + mailBody + " !!!!!");
								}
								}
								
								if(c3.moveToNext() == false)
									break;
							}
						}
						// The header is added even when no row of this box was read, so the count
						// can be "0". If the message cursor has no rows, the list is just the CRC,
						// TAB and "0".
						String itemCountStr;
						itemCountStr = Integer.toString(itemCount);
						dataStoreItem.add(0, itemCountStr);
						crcStr = calCRC(dataStoreItem);
						dataStoreItem.add(0, TAB);
						dataStoreItem.add(0, crcStr);	
					}
				}
				else {
					dataStoreItem.clear();
					dataStoreItem.add("21");
					break;
				}
				break;
				
			case 7:	//EMOB
				Log.e(TAG, "[ ***** ] In EMOB case routine !!!!!");
				
				mailBoxKey = 0;
				Cursor c4 = mResolver.query(Uri.parse("content://com.android.email.provider/message"), null, null, null, null);
				Cursor cOutbox = mResolver.query(Uri.parse("content://com.android.email.provider/mailbox"), null, null, null, null);
				// Same steps as the inbox case, matching the box named "Outbox".
				if(cOutbox != null && cOutbox.moveToFirst()) { //get Outbox mailBoxKey
					Log.e(TAG, "[ ***** ] get Outbox ID !!!!!");
					while(true) {
						String boxName = cOutbox.getString(cOutbox.getColumnIndex("displayName"));
						if(!(boxName.equals("Outbox"))) {
							boxStatus = false;
						}
						else {
							if(start_num == cOutbox.getInt(cOutbox.getColumnIndex("messageCount"))) {
								dataStoreItem.clear();
								dataStoreItem.add("21");
								return dataStoreItem;
							}
							mailBoxKey = cOutbox.getInt(cOutbox.getColumnIndex("_id"));
							boxStatus = true;
							Log.e(TAG, "[ ***** ] mailBoxKey = " + mailBoxKey + " !!!!!");
							break;
						}
						if(cOutbox.moveToNext() == false)
							break;
					}
					if(boxStatus == false) { //there is no Outbox data stored
						dataStoreItem.clear();
						dataStoreItem.add("21");
						break;
					}
					else { //there is Outbox data stored
						if(c4.moveToFirst()){
							Log.e(TAG, "[ ***** ] get Outbox ITEM !!!!!");
							Log.e(TAG, "[ ***** ] start_num in for = " + start_num + " !!!!!");
							int p=0;
							while(p<start_num) {//skip already sent mailbox
								if(c4.getInt(c4.getColumnIndex("mailBoxKey")) == mailBoxKey) {
									Log.e(TAG, "[ ***** ] p = " + p + " !!!!!");
									p++;	
								}
								Log.e(TAG, "[ ***** ] [][] !!!!!");
								c4.moveToNext();
							}
							while(true) {
								if(c4.getInt(c4.getColumnIndex("mailBoxKey")) == mailBoxKey) {
								Log.e(TAG, "[ ***** ] make Outbox item Rx_data !!!!!");
								displayName = Objects.toString(c4.getString(c4.getColumnIndex("displayName")), "");
								byte[] dpNameTmp = displayName.getBytes();
								subject = Objects.toString(c4.getString(c4.getColumnIndex("subject")), "");
								byte[] subTmp = subject.getBytes();
								mailBody = Objects.toString(c4.getString(c4.getColumnIndex("snippet")), "");
								byte[] bodyTmp = mailBody.getBytes();
								String dLen = Integer.toString(dpNameTmp.length + TAB.length() + subTmp.length + TAB.length() + bodyTmp.length);
								Rx_data = TAB + dLen + TAB + displayName + TAB + subject + TAB + mailBody;
	
								byte[] RxTmp = Rx_data.getBytes();
								Rx_dataSize += RxTmp.length;
								
								if(MAX_TRANS_SIZE < Rx_dataSize) {
									break;
								}
								else {
									itemCount++;
									dataStoreItem.add(Rx_data);
									Log.e(TAG, "[ ***** ] mailboxKey = " + mailBoxKey +" !!!!!");
									Log.e(TAG, "[ ***** ] subject = " + subject + " !!!!!");
									Log.e(TAG, "[ ***** ] mailBody = " + mailBody + " !!!!!");
								}
								}
								if(c4.moveToNext() == false)
									break;
							}
						}
						String itemCountStr;
						itemCountStr = Integer.toString(itemCount);
						dataStoreItem.add(0, itemCountStr);
						crcStr = calCRC(dataStoreItem);
						dataStoreItem.add(0, TAB);
						dataStoreItem.add(0, crcStr);	
					}
				}
				else {
					dataStoreItem.clear();
					dataStoreItem.add("21");
					break;
				}
				break;
				
			case 8:	//EMSB
				Log.e(TAG, "[ ***** ] In EMSB case routine !!!!!");
				
				mailBoxKey = 0;
				Cursor c5 = mResolver.query(Uri.parse("content://com.android.email.provider/message"), null, null, null, null);
				Cursor cSent = mResolver.query(Uri.parse("content://com.android.email.provider/mailbox"), null, null, null, null);
				// Same steps as the inbox case, matching the box named "Sent".
				if(cSent != null && cSent.moveToFirst()) { //get Sent mailBoxKey
					Log.e(TAG, "[ ***** ] get Sent ID !!!!!");
					while(true) {
						String boxName = cSent.getString(cSent.getColumnIndex("displayName"));
						if(!(boxName.equals("Sent"))) {
							boxStatus = false;
						}
						else {
							if(start_num == cSent.getInt(cSent.getColumnIndex("messageCount"))) {
								dataStoreItem.clear();
								dataStoreItem.add("21");
								return dataStoreItem;
							}
							mailBoxKey = cSent.getInt(cSent.getColumnIndex("_id"));
							boxStatus = true;
							Log.e(TAG, "[ ***** ] mailBoxKey = " + mailBoxKey + " !!!!!");
							
							break;
						}
						if(cSent.moveToNext() == false)
							break;
					}
					if(boxStatus == false) { //there is no Sent data stored
						dataStoreItem.clear();
						dataStoreItem.add("21");
						break;
					}
					else { //there is Sent data stored
						if(c5.moveToFirst()){
							Log.e(TAG, "[ ***** ] get Sent ITEM !!!!!");
							Log.e(TAG, "[ ***** ] start_num in for = " + start_num + " !!!!!");
							int p=0;
							while(p<start_num) {//skip already sent mailbox
								if(c5.getInt(c5.getColumnIndex("mailBoxKey")) == mailBoxKey) {
									Log.e(TAG, "[ ***** ] p = " + p + " !!!!!");
									p++;	
								}
								Log.e(TAG, "[ ***** ] [][] !!!!!");
								c5.moveToNext();
							}
							while(true) {
								if(c5.getInt(c5.getColumnIndex("mailBoxKey")) == mailBoxKey) {
								Log.e(TAG, "[ ***** ] make Sent item Rx_data !!!!!");
								displayName = Objects.toString(c5.getString(c5.getColumnIndex("displayName")), "");
								byte[] dpNameTmp = displayName.getBytes();
								subject = Objects.toString(c5.getString(c5.getColumnIndex("subject")), "");
								byte[] subTmp = subject.getBytes();
								mailBody = Objects.toString(c5.getString(c5.getColumnIndex("snippet")), "");
								byte[] bodyTmp = mailBody.getBytes();
								String dLen = Integer.toString(dpNameTmp.length + TAB.length() + subTmp.length + TAB.length() + bodyTmp.length);
								Rx_data = TAB + dLen + TAB + displayName + TAB + subject + TAB + mailBody;
								byte[] RxTmp = Rx_data.getBytes();
								Rx_dataSize += RxTmp.length;
								
								if(MAX_TRANS_SIZE < Rx_dataSize) {
									break;
								}
								else {
									itemCount++;
									dataStoreItem.add(Rx_data);
									Log.e(TAG, "[ ***** ] mailboxKey = " + mailBoxKey +" !!!!!");
									Log.e(TAG, "[ ***** ] subject = " + subject + " !!!!!");
									Log.e(TAG, "[ ***** ] mailBody = " + mailBody + " !!!!!");
								}
								}
								if(c5.moveToNext() == false)
									break;
							}
						}
						String itemCountStr;
						itemCountStr = Integer.toString(itemCount);
						dataStoreItem.add(0, itemCountStr);
						crcStr = calCRC(dataStoreItem);
						dataStoreItem.add(0, TAB);
						dataStoreItem.add(0, crcStr);	
					}
				}
				else {
					dataStoreItem.clear();
					dataStoreItem.add("21");
					break;
				}
				break;
				
			case 9:	//EMDR
				Log.e(TAG, "[ ***** ] In EMDR case routine !!!!!");
				
				mailBoxKey = 0;
				Cursor c6 = mResolver.query(Uri.parse("content://com.android.email.provider/message"), null, null, null, null);
				Cursor cDraft = mResolver.query(Uri.parse("content://com.android.email.provider/mailbox"), null, null, null, null);

				// Same steps as the inbox case, matching the box named "Drafts".
				if(cDraft != null && cDraft.moveToFirst()) { //get Draft mailBoxKey
					Log.e(TAG, "[ ***** ] get Draft ID !!!!!");
					while(true) {
						String boxName = cDraft.getString(cDraft.getColumnIndex("displayName"));
						if(!(boxName.equals("Drafts"))) {
							boxStatus = false;
						}
						else {
							if(start_num == cDraft.getInt(cDraft.getColumnIndex("messageCount"))) {
								dataStoreItem.clear();
								dataStoreItem.add("21");
								return dataStoreItem;
							}
							mailBoxKey = cDraft.getInt(cDraft.getColumnIndex("_id"));
							boxStatus = true;
							Log.e(TAG, "[ ***** ] mailBoxKey = " + mailBoxKey + " !!!!!");
							break;
						}
						if(cDraft.moveToNext() == false)
							break;
					}
					if(boxStatus == false) { //there is no Draft data stored
						dataStoreItem.clear();
						dataStoreItem.add("21");
						break;
					}
					else { //there is Draft data stored
						if(c6.moveToFirst()){
							Log.e(TAG, "[ ***** ] get Draft ITEM !!!!!");
							Log.e(TAG, "[ ***** ] start_num in for = " + start_num + " !!!!!");
							int p=0;
							while(p<start_num) {//skip already sent data
								if(c6.getInt(c6.getColumnIndex("mailBoxKey")) == mailBoxKey) {
									Log.e(TAG, "[ ***** ] p = " + p + " !!!!!");
									p++;	
								}
								Log.e(TAG, "[ ***** ] [][] !!!!!");
								c6.moveToNext();
							}
							while(true) {
								if(c6.getInt(c6.getColumnIndex("mailBoxKey")) == mailBoxKey) {
								Log.e(TAG, "[ ***** ] make Draft item Rx_data !!!!!");
								displayName = Objects.toString(c6.getString(c6.getColumnIndex("displayName")), "");
								byte[] dpNameTmp = displayName.getBytes();
								subject = Objects.toString(c6.getString(c6.getColumnIndex("subject")), "");
								byte[] subTmp = subject.getBytes();
								mailBody = Objects.toString(c6.getString(c6.getColumnIndex("snippet")), "");
								byte[] bodyTmp = mailBody.getBytes();
								String dLen = Integer.toString(dpNameTmp.length + TAB.length() + subTmp.length + TAB.length() + bodyTmp.length);
								Rx_data = TAB + dLen + TAB + displayName + TAB + subject + TAB + mailBody;
								byte[] RxTmp = Rx_data.getBytes();
								Rx_dataSize += RxTmp.length;
								
								if(MAX_TRANS_SIZE < Rx_dataSize) {
									break;
								}
								else {
									itemCount++;
									dataStoreItem.add(Rx_data);
									Log.e(TAG, "[ ***** ] mailboxKey = " + mailBoxKey +" !!!!!");
									Log.e(TAG, "[ ***** ] subject = " + subject + " !!!!!");
									Log.e(TAG, "[ ***** ] mailBody = " + mailBody + " !!!!!");
								}
								}
								if(c6.moveToNext() == false)
									break;
							}
						}
						String itemCountStr;
						itemCountStr = Integer.toString(itemCount);
						dataStoreItem.add(0, itemCountStr);
						crcStr = calCRC(dataStoreItem);
						dataStoreItem.add(0, TAB);
						dataStoreItem.add(0, crcStr);	
					}
				}
				else {
					dataStoreItem.clear();
					dataStoreItem.add("21");
					break;
				}
				break;
		}

			return dataStoreItem;
	}

	/**
	 * Returns the item count for the named store as a decimal string, or "2002" for an unknown
	 * name. Counts have to line up with the paging offsets used in ReadDataStoreItem.
	 */
	public String dataStoreCount(ContentResolver resolver, String datastoreName){
		int count = 0;
		String countStr;
		
		Log.d(TAG, "dataStoreCount("+datastoreName+")");
		if(datastoreName.equals("APP")) { //if datastoreName is APP
			
		    List<PackageInfo> packageList = mContext.getPackageManager().getInstalledPackages(0);
		    countStr = Integer.toString(packageList.size());
		}
		else if(datastoreName.equals("IEB")) { //if datastoreName is IEB
			Cursor cursor = mResolver.query(CONTENT_URI_BOOKMARK, null, null, null, null);
			if(cursor!=null) {
				count = cursor.getCount();
				cursor.close();
			} else {
				count = 0;
			}
			// Reports one fewer than the provider's row count, so 5 bookmark rows give "4", and none
			// gives "0". This matches the bookmark read, which starts at row read_sum and never
			// reaches row 0 when read_sum is at least 1.
			if(count > 0)
				count = count-1;
			countStr = Integer.toString(count);
		}
		else if(datastoreName.equals("ARM")) { //if datastoreName is ARM
			Cursor cursor1 = mResolver.query(CONTENT_URI_ALARM, null, null, null, null);	
			Log.d(TAG, "cursor1="+cursor1);
			if(cursor1!=null) {
				count = cursor1.getCount();
				cursor1.close();
			} else {
				count = 0;
			}
			Log.d(TAG, "cursor1.getCount()="+count);
			countStr = Integer.toString(count);
		}
		else if(datastoreName.equals("WC")) { //if datastoreName is WorldClock
			
			String mProduct = SystemProperties.get("ro.product.model","Unknown");
			Log.e(TAG, "[ ***** ] ro.product.model =" + mProduct);
			
			// Only SecurityException is caught here. In that case the count stays 0.
			try {
				Cursor cursor2; 
				if(mProduct.startsWith("GT-P31") || mProduct.startsWith("GT-P51") || mProduct.startsWith("SCH-i705"))
				{
					String selection = "is_homezone = 1";
					cursor2 = mResolver.query(CONTENT_URI_WORLDCLOCK, null, selection, null, null);
				}
				else
					cursor2 = mResolver.query(CONTENT_URI_WORLDCLOCK, null, null, null, null);
				
				if(cursor2!=null) {
					count = cursor2.getCount();
					cursor2.close();
				} else {
					count = 0;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			
			countStr = Integer.toString(count);
		}
		else if(datastoreName.equals("MA")) { //if datastoreName is MailAccount
			AccountManager accMan = AccountManager.get(mContext);
			Account[] acc = accMan.getAccounts();
			countStr = Integer.toString(acc.length);
		}
		else if(datastoreName.equals("EMIB")) { //if datastoreName is EMIB
			Cursor cursor3 = mResolver.query(Uri.parse("content://com.android.email.provider/mailbox"), null, null, null, null);
			// Uses the messageCount of the first mailbox named "INBOX". If there is no such
			// mailbox, no mailboxes at all or no email provider, the count is "0".
			if(cursor3 != null && cursor3.moveToFirst()) { //get Inbox mailBoxKey
				while(true){
					String mailboxName = cursor3.getString(cursor3.getColumnIndex("displayName"));
					if(mailboxName.equals("INBOX")) {
						count = cursor3.getInt(cursor3.getColumnIndex("messageCount"));
						countStr = Integer.toString(count);
						break;
					}
					if(cursor3.moveToNext() == false){
						countStr = "0";
						break;
					}
				}
			}
			else {
				countStr = "0";
			}
			if(cursor3 != null)
				cursor3.close();
		}
		else if(datastoreName.equals("EMSB")) { //if datastoreName is EMSB
			Cursor cursor4 = mResolver.query(Uri.parse("content://com.android.email.provider/mailbox"), null, null, null, null);
			if(cursor4 != null && cursor4.moveToFirst()) { //get Sent mailBoxKey
				while(true){
					String mailboxName = cursor4.getString(cursor4.getColumnIndex("displayName"));
					if(mailboxName.equals("Sent")) {
						count = cursor4.getInt(cursor4.getColumnIndex("messageCount"));
						countStr = Integer.toString(count);
						break;
					}
					if(cursor4.moveToNext() == false){
						countStr = "0";
						break;
					}
				}
			}
			else {
				countStr = "0";
			}
			if(cursor4 != null)
				cursor4.close();
		}
		else if(datastoreName.equals("EMOB")) { //if datastoreName is EMOB
			Cursor cursor5 = mResolver.query(Uri.parse("content://com.android.email.provider/mailbox"), null, null, null, null);			
			if(cursor5 != null && cursor5.moveToFirst()) { //get Outbox mailBoxKey
				while(true){
					String mailboxName = cursor5.getString(cursor5.getColumnIndex("displayName"));
					if(mailboxName.equals("Outbox")) {
						count = cursor5.getInt(cursor5.getColumnIndex("messageCount"));
						countStr = Integer.toString(count);
						break;
					}
					if(cursor5.moveToNext() == false){
						countStr = "0";
						break;
					}
				}
			}
			else {
				countStr = "0";
			}
			if(cursor5 != null)
				cursor5.close();
		}
		else if(datastoreName.equals("EMDR")) { //if datastoreName is EMDR
			Cursor cursor6 = mResolver.query(Uri.parse("content://com.android.email.provider/mailbox"), null, null, null, null);
			if(cursor6 != null && cursor6.moveToFirst()) { //get Draft mailBoxKey
				while(true){
					String mailboxName = cursor6.getString(cursor6.getColumnIndex("displayName"));
					if(mailboxName.equals("Drafts")) {
						count = cursor6.getInt(cursor6.getColumnIndex("messageCount"));
						countStr = Integer.toString(count);
						break;
					}
					if(cursor6.moveToNext() == false){
						countStr = "0";
						break;
					}
				}
			}
			else {
				countStr = "0";
			}
			if(cursor6 != null)
				cursor6.close();
		}
		else { //if DatastoreName is wrong
			countStr = "2002";
		}
		return countStr;
	}
	
	/**
	 * Joins the items in list order, takes their default-charset bytes and computes a 16-bit CRC
	 * over them.
	 */
	private String calCRC(ArrayList<String> item) {
		CRC16 crc16 = new CRC16();
		String crcStr, hexTemp="";
		
		for(int i=0; i<item.size(); i++) {
			hexTemp += item.get(i);
		}
		byte[] buff = hexTemp.getBytes();
		// The mask keeps the low 16 bits and makes the value non-negative. Base 16 prints
		// lowercase with no zero padding, so 0x0a3f becomes "a3f" and the text is 1 to 4
		// characters long.
		crcStr = Integer.toString(crc16.crc16CCITT(buff) & 0xFFFF, 16);
		Log.e(TAG, "[ ***** ] crcStr = " + crcStr + " !!!!!");
		return crcStr;
	}
	
	private String hexStringToString(String hexString) {  
		String str;  
        
	     if (hexString.length() > 0) {  
			StringBuffer mSb = new StringBuffer();  
			byte[] bytes = new BigInteger(hexString, 16).toByteArray();  
			for (int i = 0; i < bytes.length; i++) {  
				mSb.append((char) bytes[i]);  
			}  
			str = mSb.toString();  
	     }  
	     else{  
	    	 // An empty input returns the text "0", not an empty string.
	    	 str = "0";  
	     }  
	     return str;  
	 }  
	
}
