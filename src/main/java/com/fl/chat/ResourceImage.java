/*
 * Turns a resource id into a bitmap for SmartImage and ignores isThumb. A decode that runs out of
 * memory gives null; otherwise it returns a mutable ARGB_8888 copy, or the decoded bitmap if
 * copying fails.
 */
package com.fl.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ResourceImage extends SmartImage {

	int mResId = 0;

	public ResourceImage(int resId) {
		mResId = resId;
	}

	@Override
	protected Bitmap getBitmapImp(Context parent, boolean isThumb) {
		return getFilteredBitmapFromResourceID(parent);
	}

	private Bitmap getFilteredBitmapFromResourceID(Context parent) {
		Bitmap tmpBm;
		Bitmap imageBm;
		try {
			tmpBm = BitmapFactory.decodeResource(parent.getResources(), mResId);
			imageBm = tmpBm;
		} catch (OutOfMemoryError e) {
			return null;
		}
		try {
			imageBm = tmpBm.copy(Bitmap.Config.ARGB_8888, true);
			// The original is recycled only once the copy exists, so the fallback stays usable.
			tmpBm.recycle();
		} catch (OutOfMemoryError e) {
			// 内存不足时返回原始解码的图片
		}
		return imageBm;
	}
}
