/*
 * Static queries for the Unity side: writable storage paths, free disk space, locale, time zone
 * and OS version. Both directory getters prefer external storage when it is mounted read-write and
 * prove it is writable by creating and then deleting a probe directory. Otherwise they fall back
 * to internal storage.
 */
package com.mellelia.jackpot;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

public class UnityBridge {

	public static String getPersistentDirectory() {
		String path;
		if (UnityBridge.isExternalStorageAvailable() && UnityBridge.isExternalStorageWritable()) {
			File dir = UnityPlayer.currentActivity.getExternalFilesDir(null);
			if (dir != null && dir.exists()) {
				path = dir.getAbsolutePath();
				String verifyingPath = path + File.separator + "__verify_write";
				File verifyingDir = new File(verifyingPath);
				// The chain stops at the first false; if a directory named __verify_write already
				// exists, mkdir returns false and the internal directory is returned.
				boolean canWrite = verifyingDir.mkdir()
						&& verifyingDir.exists()
						&& verifyingDir.isDirectory()
						&& verifyingDir.delete();
				if (canWrite) {
					return path;
				}
			}
		}
		return UnityPlayer.currentActivity.getFilesDir().getAbsolutePath();
	}

	public static String getCacheDirectory() {
		String path;
		if (UnityBridge.isExternalStorageAvailable() && UnityBridge.isExternalStorageWritable()) {
			File dir = UnityPlayer.currentActivity.getExternalCacheDir();
			if (dir != null && dir.exists()) {
				path = dir.getAbsolutePath();
				String verifyingPath = path + File.separator + "__verify_write";
				File verifyingDir = new File(verifyingPath);
				boolean canWrite = verifyingDir.mkdir()
						&& verifyingDir.exists()
						&& verifyingDir.isDirectory()
						&& verifyingDir.delete();
				if (canWrite) {
					return path;
				}
			}
		}

		// Internal cache, used when external storage is unavailable or fails the probe.
		return UnityPlayer.currentActivity.getCacheDir().getPath();
	}

	/**
	 * Free space in kilobytes, for the external storage root when it is mounted read-write,
	 * otherwise for the data partition.
	 */
	public static int getDiskFreeSpace() {
		if (UnityBridge.isExternalStorageAvailable() && UnityBridge.isExternalStorageWritable()) {
			return getFileDiskSpace(Environment.getExternalStorageDirectory());
		}
		else {
			return getFileDiskSpace(Environment.getDataDirectory());
		}
	}

	public static String getDefaultLocaleString() {
		return Locale.getDefault().toString();
	}

	/**
	 * Returns an empty string instead of null or a thrown exception, so the caller always gets a
	 * string.
	 */
	public static String getDefaultLocaleCountry() {
		String value;
		try {
			value = Locale.getDefault().getCountry();
			if (value == null) {
				value = "";
			}
		}
		catch (Exception e) {
			value = "";
		}
		return value;
	}

	public static String getDefaultLocaleLanguage() {
		String value;
		try {
			value = Locale.getDefault().getLanguage();
			if (value == null) {
				value = "";
			}
		}
		catch (Exception e) {
			value = "";
		}
		return value;
	}

	public static String getDeviceTimeZone() {
		// An ID such as Europe/London, not an offset.
		return TimeZone.getDefault().getID();
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	@SuppressLint("NewApi")
	private static int getFileDiskSpace(File item) {
		StatFs stat = new StatFs(item.getAbsolutePath());
		float result;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Casting the first operand makes the product a float, so it cannot overflow as an
			// int; for example 4096-byte blocks times 1,000,000 free blocks gives 4,096,000,000 /
			// 1024 = 4,000,000 KB.
			result = (float) stat.getBlockSizeLong() * stat.getAvailableBlocksLong() / 1024.0f;
		}
		else {
			result = (float) stat.getBlockSize() * stat.getAvailableBlocks() / 1024.0f;
		}

		// The narrowing cast saturates, so more than Integer.MAX_VALUE KB, about 2 TB, comes back
		// as Integer.MAX_VALUE.
		return (int) result;
	}

	private static boolean isExternalStorageAvailable() {
		boolean result = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			result = true;
		}
		return result;
	}

	private static boolean isExternalStorageWritable() {
		// True for every state except read-only, unmounted included, so callers pair it with
		// isExternalStorageAvailable.
		boolean result = true;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			result = false;
		}
		return result;
	}

	private UnityBridge() {
	}
}
