package com.sec.android.app.dttsupport;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/*****
 *  BT Tool
 *  dttMultimedia.java
 *  Counts the files on the internal (/mnt/sdcard) and external (/mnt/extSdCard) storage, their
 *  subfolders included.
 * *****/

public class dttMultimedia
{
	private final String TAG = "dttMultimedia";
	private Context mContext;
	private static final String INTERNAL_SD = "/mnt/sdcard";
	private static final String EXTERNAL_SD = "/mnt/extSdCard";
	private static final String[] MUSIC_EXT = {"mp3", "m4a", "aac", "wav", "ogg", "wma", "flac"};
	private static final String[] VOICE_EXT = {"amr", "3ga"};
	private static String TAB;

	public dttMultimedia(Context context)
	{
		mContext = context;
		TAB = "\t";
	}

	/** Music ("ADO") or voice recording ("VOM") files on both storages; 0 for another type. */
	public int getMediaFileCount(String type)
	{
		return (int) countMediaFiles(type)[0];
	}

	/** "count TAB total bytes" of that kind of file, or "2002" for a type other than ADO and VOM. */
	public String getMediaFileCountSize(String type)
	{
		if (extensionsOf(type) == null)
			return "2002";
		long[] countSize = countMediaFiles(type);
		return countSize[0] + TAB + countSize[1];
	}

	public int getInternalSDFileCount()
	{
		long[] countSize = new long[2];
		countFiles(new File(INTERNAL_SD), null, countSize);
		return (int) countSize[0];
	}

	/** -1 when no external storage is there. */
	public int getExternalSDFileCount()
	{
		File external = new File(EXTERNAL_SD);
		if (!external.isDirectory())
			return -1;
		long[] countSize = new long[2];
		countFiles(external, null, countSize);
		return (int) countSize[0];
	}

	private String[] extensionsOf(String type)
	{
		if (type.equals("ADO"))
			return MUSIC_EXT;
		if (type.equals("VOM"))
			return VOICE_EXT;
		return null;
	}

	private long[] countMediaFiles(String type)
	{
		long[] countSize = new long[2];
		String[] extensions = extensionsOf(type);
		if (extensions != null)
		{
			countFiles(new File(INTERNAL_SD), extensions, countSize);
			countFiles(new File(EXTERNAL_SD), extensions, countSize);
		}
		Log.e(TAG, "[ ***** ] " + type + " : " + countSize[0] + " files, " + countSize[1] + " bytes !!!!!");
		return countSize;
	}

	/**
	 * Adds to countSize {count, bytes} the files under dir whose extension, in lower case, is one
	 * of extensions; every file when extensions is null.
	 */
	private void countFiles(File dir, String[] extensions, long[] countSize)
	{
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files)
		{
			if (file.isDirectory())
			{
				countFiles(file, extensions, countSize);
				continue;
			}
			String name = file.getName();
			String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
			if (extensions == null || (name.contains(".") && Arrays.asList(extensions).contains(ext)))
			{
				countSize[0]++;
				countSize[1] += file.length();
			}
		}
	}
}
