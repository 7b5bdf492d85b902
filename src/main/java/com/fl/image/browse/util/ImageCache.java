package com.fl.image.browse.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.fl.common.FLFile;
import com.fl.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Two-level bitmap cache keyed by URL: an LruCache in memory and one file per URL on the SD card.
 * The file of a URL is new File(getSDPath() + uniqueName, FLFile.changeUrlToName(url)), e.g.
 * "/papa/cache/http___a.example_x_1"; with no SD card there is no disk cache. One instance is
 * shared by every caller that names the same uniqueName.
 */
public class ImageCache {

	/** Disk copies are decoded at no more than this many pixels on the longer side. */
	private static final int MAX_DISK_DECODE_SIZE = 2048;
	private static final Map<String, ImageCache> sCaches = new HashMap<String, ImageCache>();

	private final String mUniqueName;
	private final LruCache<String, Bitmap> mMemoryCache;

	private ImageCache(String uniqueName) {
		mUniqueName = uniqueName;
		int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		mMemoryCache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * The cache for uniqueName (a folder under the SD root, with or without a leading "/"),
	 * created on first use.
	 */
	public static ImageCache findOrCreateCache(Activity activity, String uniqueName) {
		synchronized (sCaches) {
			ImageCache cache = sCaches.get(uniqueName);
			if (cache == null) {
				cache = new ImageCache(uniqueName);
				sCaches.put(uniqueName, cache);
			}
			return cache;
		}
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return url == null ? null : mMemoryCache.get(url);
	}

	/**
	 * The bitmap of the URL's disk file, or null when there is none. A decoded file is also kept
	 * in memory, so repeated calls do not decode it again.
	 */
	public Bitmap getBitmapFromDiskCache(String url) {
		File file = getDiskFile(url);
		if (file == null || !file.isFile()) {
			return null;
		}
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap == null) {
			bitmap = ImageUtil.scaleImageFile(file, MAX_DISK_DECODE_SIZE);
			if (bitmap != null) {
				mMemoryCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Keeps the bitmap in memory and, when the URL has no disk file yet, writes it there (PNG if
	 * it has transparency, otherwise JPEG).
	 */
	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (url == null || bitmap == null) {
			return;
		}
		addBitmapToMemCache(url, bitmap);
		File file = getDiskFile(url);
		if (file == null || file.exists()) {
			return;
		}
		file.getParentFile().mkdirs();
		File tmp = new File(file.getAbsolutePath() + "." + System.nanoTime() + ".tmp");
		OutputStream os = null;
		boolean ok = false;
		try {
			os = new FileOutputStream(tmp);
			ok = bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 95, os);
		} catch (IOException e) {
			ok = false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					ok = false;
				}
			}
		}
		if (!ok || !tmp.renameTo(file)) {
			tmp.delete();
		}
	}

	/**
	 * The path of the URL's disk file, or null when it is not cached on disk.
	 */
	public String getBitmapDiskCacheFilePath(String url) {
		File file = getDiskFile(url);
		return file != null && file.isFile() ? file.getAbsolutePath() : null;
	}

	public void clearMemoryCaches() {
		mMemoryCache.evictAll();
	}

	/**
	 * Empties the memory cache and deletes the cache folder's files (its subfolders stay).
	 */
	public void clearCaches() {
		clearMemoryCaches();
		File dir = getDiskDir();
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
	}

	void addBitmapToMemCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			mMemoryCache.put(url, bitmap);
		}
	}

	/**
	 * The disk file of the URL, or null without an SD card. The card is looked up on each call,
	 * since it may be mounted after the cache was made.
	 */
	File getDiskFile(String url) {
		File dir = getDiskDir();
		return dir == null || url == null ? null : new File(dir, FLFile.changeUrlToName(url));
	}

	private File getDiskDir() {
		String sd = FLFile.getSDPath();
		return sd == null ? null : new File(new File(sd), mUniqueName);
	}
}
