package com.fl.chat;

import android.graphics.Bitmap;

/**
 * A memory cache of bitmaps by URL.
 */
public interface BitmapMemCacheInterface {
	void cacheBitmapToMemory(String url, Bitmap bitmap);

	Bitmap getBitmapFromMemory(String url);
}
