package com.fl.widget;

/**
 * Entry point for freeing the images that NetImageView keeps in memory.
 */
public class NetImageViewCache {

	private static final NetImageViewCache sInstance = new NetImageViewCache();

	private NetImageViewCache() {
	}

	public static NetImageViewCache getInstance() {
		return sInstance;
	}

	/**
	 * Empties NetImageView's memory cache; its disk cache stays.
	 */
	public void clear() {
		NetImageView.clearMemoryCaches();
	}
}
