package com.sec.android.app.dttsupport;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.sec.android.app.dttsupport.util.CRC16;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/*****
 *  BT Tool
 *  dttEtc.java
 *  User settings, app install and music playlists.
 * *****/

public class dttEtc
{
	private final String TAG = "dttEtc";
	private Context mContext;
	private ContentResolver mResolver;
	private final int MAX_TRANS_SIZE = 4000;
	private static final Uri CONTENT_URI_PLAYLIST = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
	private static String TAB;

	public dttEtc(Context context)
	{
		mContext = context;
		mResolver = mContext.getContentResolver();
		TAB = "\t";
	}

	/**
	 * Language, time zone, screen brightness, screen-off timeout and auto-rotate, TAB-separated;
	 * "N/A" for a system setting that is not set.
	 */
	public String userSetting(ContentResolver res)
	{
		return Locale.getDefault().toLanguageTag()
				+ TAB + TimeZone.getDefault().getID()
				+ TAB + systemSetting(res, Settings.System.SCREEN_BRIGHTNESS)
				+ TAB + systemSetting(res, Settings.System.SCREEN_OFF_TIMEOUT)
				+ TAB + systemSetting(res, Settings.System.ACCELEROMETER_ROTATION);
	}

	private String systemSetting(ContentResolver res, String name)
	{
		String value = Settings.System.getString(res, name);
		return (value != null) ? value : "N/A";
	}

	/**
	 * Runs an install command (such as "pm install 'FILE'") through the shell and waits for it.
	 * Returns "true" when it reports Success, "false" otherwise.
	 */
	public String installApp(String command)
	{
		Log.e(TAG, "[ ***** ] installApp : " + command + " !!!!!");
		String output = "";
		try
		{
			Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			for (String line = reader.readLine(); line != null; line = reader.readLine())
				output += line;
			process.waitFor();
		}
		catch (Exception e)
		{
			Log.e(TAG, "Install failed: " + e);
			return "false";
		}
		Log.e(TAG, "[ ***** ] install result : " + output + " !!!!!");
		return output.contains("Success") ? "true" : "false";
	}

	public int getPlaylistCount(ContentResolver res)
	{
		Cursor cursor = res.query(CONTENT_URI_PLAYLIST, null, null, null, null);
		if (cursor == null)
			return 0;
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * One page of playlists laid out as the other readers do: CRC hex, TAB, count, records of at
	 * most 4000 bytes in all, each TAB size TAB name. Just "21" when read_sum is past the last one.
	 */
	public ArrayList<String> getPlaylistInfo(ContentResolver res, int read_sum)
	{
		ArrayList<String> playlistItem = new ArrayList<String>();
		int Rx_dataSize = 0;
		int item_count = 0;
		String hexTemp = "";

		Cursor cursor = res.query(CONTENT_URI_PLAYLIST, null, null, null, null);
		// move(read_sum) lands on row read_sum - 1.
		if (cursor == null || !cursor.move(read_sum))
		{
			Log.e(TAG, "[ ***** ] Already read all Playlist item !!!!!");
			playlistItem.add("21");
			return playlistItem;
		}
		do
		{
			String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
			if (name == null)
				name = "";
			String Rx_data = TAB + name.getBytes().length + TAB + name;
			Rx_dataSize += Rx_data.getBytes().length;
			if (MAX_TRANS_SIZE < Rx_dataSize)
				break;
			item_count++;
			playlistItem.add(Rx_data);
		} while (cursor.moveToNext());
		cursor.close();

		playlistItem.add(0, Integer.toString(item_count));
		for (int i = 0; i < playlistItem.size(); i++)
			hexTemp = hexTemp + playlistItem.get(i);
		String crcStr = Integer.toString(0xffff & new CRC16().crc16CCITT(hexTemp.getBytes()), 16);
		playlistItem.add(0, TAB);
		playlistItem.add(0, crcStr);

		return playlistItem;
	}
}
