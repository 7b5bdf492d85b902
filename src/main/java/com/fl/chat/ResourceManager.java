package com.fl.chat;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images from the app's assets (emoticons, chat backgrounds) and keeps each one once
 * decoded.
 */
public class ResourceManager {
	private static ResourceManager sInstance;

	private final Resources mResources;
	private final Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();

	private ResourceManager(Resources resources) {
		mResources = resources;
	}

	public static synchronized ResourceManager getInstance(Resources resources) {
		if (sInstance == null) {
			sInstance = new ResourceManager(resources);
		}
		return sInstance;
	}

	/** The asset at path (e.g. "expression/1.png") decoded; null when there is none. */
	public synchronized Bitmap getBitmapFromAssets(String path) {
		Bitmap bitmap = mBitmaps.get(path);
		if (bitmap == null) {
			try {
				InputStream in = mResources.getAssets().open(path);
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				CLog.e(e);
			}
			if (bitmap != null) {
				mBitmaps.put(path, bitmap);
			}
		}
		return bitmap;
	}

	/** The asset at path as a drawable; never null, an empty one when the asset is missing. */
	public Drawable getDrawableFromAssets(String path) {
		return new BitmapDrawable(mResources, getBitmapFromAssets(path));
	}
}
