package com.fl.image.browse.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.fl.chat.AsyncTaskUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads bitmaps into ImageViews off the UI thread: the memory cache first, otherwise a background
 * task that asks the subclass for the bitmap (processBitmap) and keeps it in memory. A newer load
 * or cancelWork on the same ImageView drops the older result.
 */
public abstract class ImageWorker {

	private static final int FADE_IN_TIME = 200;
	/** The pending task of each ImageView; touched on the UI thread only. */
	private static final Map<ImageView, BitmapWorkerTask> sTasks = new WeakHashMap<ImageView, BitmapWorkerTask>();

	protected Context mContext;
	private ImageCache mImageCache;
	private boolean mFadeInBitmap = true;
	private ImageWorkerAdapter mImageWorkerAdapter;

	protected ImageWorker(Context context) {
		mContext = context;
	}

	/**
	 * Shows data (a URL or file path; an Integer is an index into the adapter) in imageView.
	 */
	public void loadImage(Object data, ImageView imageView) {
		if (data instanceof Integer && mImageWorkerAdapter != null) {
			data = mImageWorkerAdapter.getItem((Integer) data);
		}
		if (data == null || imageView == null) {
			return;
		}
		cancelWork(imageView);
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(String
				.valueOf(data));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		BitmapWorkerTask task = new BitmapWorkerTask(imageView);
		sTasks.put(imageView, task);
		AsyncTaskUtils.exe(task, data);
	}

	/**
	 * Stops the pending load of imageView, if any; its result is then never shown.
	 */
	public static void cancelWork(ImageView imageView) {
		BitmapWorkerTask task = sTasks.remove(imageView);
		if (task != null) {
			task.cancel(true);
		}
	}

	public void setAdapter(ImageWorkerAdapter adapter) {
		mImageWorkerAdapter = adapter;
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	/**
	 * Whether a loaded bitmap fades in (default) or appears at once.
	 */
	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * Produces the bitmap for data on a background thread; null when it cannot.
	 */
	protected abstract Bitmap processBitmap(Object data);

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(mContext.getResources(), bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
		private final WeakReference<ImageView> mImageViewReference;

		BitmapWorkerTask(ImageView imageView) {
			mImageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			if (isCancelled()) {
				return null;
			}
			Bitmap bitmap = processBitmap(params[0]);
			if (bitmap != null && mImageCache != null) {
				mImageCache.addBitmapToMemCache(String.valueOf(params[0]), bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = mImageViewReference.get();
			if (isCancelled() || imageView == null || sTasks.get(imageView) != this) {
				return;
			}
			sTasks.remove(imageView);
			if (bitmap != null) {
				setImageBitmap(imageView, bitmap);
			}
		}
	}

	/**
	 * The list of images a worker can load by index.
	 */
	public static abstract class ImageWorkerAdapter {
		public abstract Object getItem(int num);

		public abstract int getSize();
	}
}
