package com.fl.chat;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A source of a bitmap for a SmartImageView: the web, a file or a resource. getBitmapImp may
 * block, so it runs off the UI thread.
 */
public abstract class SmartImage {

	/** The bitmap, scaled down to a thumb when isThumb; null when it cannot be had. */
	protected abstract Bitmap getBitmapImp(Context context, boolean isThumb);
}
