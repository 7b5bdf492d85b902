package com.fl.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File, storage and bitmap helpers of the chat, and the relative time shown beside messages and
 * feeds.
 */
public class Utils {
	/** Below this much free space the SD card counts as full. */
	private static final long MIN_FREE_BYTES = 1024 * 1024;

	/** The folder of recorded and downloaded voice clips; its parent is made when missing. */
	public static File getAudioRoot() {
		File papa = new File(Environment.getExternalStorageDirectory(), "papa");
		papa.mkdirs();
		return new File(papa, "audio");
	}

	public static File getImageRoot() {
		return new File(Environment.getExternalStorageDirectory(), "papa/images");
	}

	/** A path for name in dir that no file has yet; dir is created when missing. */
	public static String getUniqueFileName(File dir, String name) {
		dir.mkdirs();
		File file = new File(dir, name);
		int dot = name.lastIndexOf('.');
		String base = dot < 0 ? name : name.substring(0, dot);
		String ext = dot < 0 ? "" : name.substring(dot);
		for (int i = 1; file.exists(); i++) {
			file = new File(dir, base + "_" + i + ext);
		}
		return file.getAbsolutePath();
	}

	/** Creates the folders above a file that is about to be written. */
	public static void createDirForNewFile(String path) {
		File parent = new File(path).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
	}

	/** The bitmap drawn at w x h in the given config. */
	public static Bitmap compressBitmap(Bitmap bmp, int w, int h, Bitmap.Config config) {
		Bitmap out = Bitmap.createBitmap(w, h, config);
		new Canvas(out).drawBitmap(bmp, null, new Rect(0, 0, w, h), null);
		return out;
	}

	public static boolean isSDCardUnavailable() {
		String state = Environment.getExternalStorageState();
		return !Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_SHARED.equals(state);
	}

	public static boolean isSDCardBusy() {
		return Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSDCardFull() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes() < MIN_FREE_BYTES;
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/** "刚刚", "N分钟前", "N小时前", "N天前", or the date for anything older than a month. */
	public static String computeFromNowStr(long ms) {
		long seconds = (System.currentTimeMillis() - ms) / 1000;
		if (seconds < 60) {
			return "刚刚";
		} else if (seconds < 3600) {
			return seconds / 60 + "分钟前";
		} else if (seconds < 86400) {
			return seconds / 3600 + "小时前";
		} else if (seconds < 30 * 86400L) {
			return seconds / 86400 + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(ms));
	}
}
