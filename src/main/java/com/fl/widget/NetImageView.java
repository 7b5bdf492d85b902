/*
 * A LinearLayout that inflates an image with a bottom-right mark and a top-right badge, and fills
 * that image from a URL or a resource. The attrs constructor reads mark visibility and an optional
 * width from XML, then builds a static ImageWorker shared by every instance. The setImageUrl
 * variants all go through loadImage. It tags the image with the URL, shows the default resource
 * (plain, circular or rounded) when the URL is empty or not cached, and shows a cached bitmap
 * directly. Otherwise it starts a NetImageDownLoad task, which shapes, sizes and caches the result
 * only if the view's tag still matches.
 */
package com.fl.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fl.chat.AsyncTaskUtils;
import com.fl.chat.ChatApplication;
import com.fl.chat.GlobalData;
import com.fl.image.browse.util.ImageCache;
import com.fl.image.browse.util.ImageFetcher;
import com.fl.image.browse.util.ImageWorker;
import com.fl.util.ConvertUtil;
import com.fl.util.ImageUtil;
import com.ixbevo.R;
import com.ixbevo.main.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.RejectedExecutionException;

/**
 * 网络图片显示控件
 * 
 * @ClassName: NetImageView
 */
public class NetImageView extends LinearLayout {
	public ImageView img;
	/**
	 * Reused layout params, changed in place whenever a loaded bitmap resizes the image.
	 */
	ViewGroup.LayoutParams para;
	private ImageView mark;// 右下角标识
	public BadgeView mark_top_right;// 右上角标识
	private Boolean mMarkVisiblity;// 右下角标识显示标识
	private Context mContext;
	private Boolean isChacheTofile = true;
	/**
	 * Zero means no width was set; a positive value makes each displayed bitmap resize the view to
	 * this width at the bitmap's aspect ratio.
	 */
	public int img_width = 0;
	public int img_height = 0;
	/**
	 * Read by the download task when it finishes; setImageUrlWithCircle sets it, and nothing shown
	 * resets it.
	 */
	private Boolean isCircle = false;
	private Float sweepAngle = 0f;
	/**
	 * Static, so it is shared by all instances. Each attrs constructor replaces it with a new
	 * worker, and the clear methods act on whichever was built last.
	 */
	public static ImageWorker mImageWorker;

	/**
	 * This constructor inflates no layout, so img, mark and mark_top_right stay null here; only
	 * the attrs constructor creates them.
	 */
	public NetImageView(Context context) {
		super(context);
		this.mContext = context;
	}

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		@SuppressWarnings("static-access")
		View imageR = LayoutInflater.from(context).inflate(
				R.layout.image_right_bottom, this, true);
		img = (ImageView) imageR.findViewById(R.id.image_1);
		img.setScaleType(ImageView.ScaleType.FIT_XY);

		mark = (ImageView) imageR.findViewById(R.id.img_mark);
		mark_top_right = (BadgeView) imageR
				.findViewById(R.id.img_mark_top_right);
		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.img_mark);
		mMarkVisiblity = attributes.getBoolean(R.styleable.img_mark_mark_visible, false);
		setMarkVisiblity(mMarkVisiblity);
		// The top-right badge starts hidden whatever the XML says; setMarkTopRightVisiblity shows
		// it.
		mark_top_right.setVisibility(View.GONE);
		// 读取宽度
		if (attributes.getString(R.styleable.img_mark_img_width) != null) {
			// A width such as "100dp" becomes 100 and is converted to pixels; "100px" is taken as
			// pixels; "fill_parent" or "match_parent" means screen width; an empty value or
			// "wrap_content" gives 0.
			String str_img_width = attributes.getString(R.styleable.img_mark_img_width).replace("dp", "");
			if ("fill_parent".equals(str_img_width) || "match_parent".equals(str_img_width)) {
				this.img_width = GlobalData.SCREEN_WIDTH;
			} else if (str_img_width.endsWith("px")) {
				// For example, "12.5px" is parsed as a float and truncated to 12 pixels.
				this.img_width = Float.valueOf(str_img_width.replace("px", "")).intValue();
			} else {
				this.img_width = Integer
						.valueOf(!"".equals(str_img_width) && !"wrap_content".equals(str_img_width) ? ""
								+ ConvertUtil.dip2px(
										ChatApplication.mContext,
										Float.valueOf(str_img_width)) : "0");
			}
		}
		// A quarter of the longer screen side, for example 1920 / 4 = 480 on a 1080x1920 screen,
		// passed to the fetcher.
		int longest = (GlobalData.SCREEN_HEIGHT > GlobalData.SCREEN_WIDTH ? GlobalData.SCREEN_HEIGHT
				: GlobalData.SCREEN_WIDTH) / 4;
		mImageWorker = new ImageFetcher(mContext, longest);
		mImageWorker.setImageCache(ImageCache.findOrCreateCache(
				(BaseActivity) mContext, "/papa/cache/"));
		mImageWorker.setImageFadeIn(false);
	}

	public static void clearMemoryCaches() {
		if (mImageWorker != null && mImageWorker.getImageCache() != null) {
			mImageWorker.getImageCache().clearMemoryCaches();
		}
		// Runs after the memory caches are dropped, so the freed bitmaps can be collected.
		System.gc();
	}

	public static void clearCaches() {
		if (mImageWorker != null && mImageWorker.getImageCache() != null) {
			mImageWorker.getImageCache().clearCaches();
		}
	}

	public void setMarkVisiblity(Boolean mMarkVisiblity) {
		this.mMarkVisiblity = mMarkVisiblity;
		if (mMarkVisiblity) {
			this.mark.setVisibility(View.VISIBLE);
		} else {
			this.mark.setVisibility(View.GONE);
		}

	}

	public void setMarkTopRightVisiblity(Boolean mMarkVisiblity) {
		if (mMarkVisiblity) {
			this.mark_top_right.setVisibility(View.VISIBLE);
		} else {
			this.mark_top_right.setVisibility(View.GONE);
		}

	}

	public Boolean getMarkVisiblity(Boolean mMarkVisiblity) {
		return this.mMarkVisiblity;
	}

	/**
	 * Leaves the isCircle and sweepAngle fields as they are, and the download task reads those
	 * fields when it finishes.
	 */
	public void setImageUrl(String url, int defaultResouseID) {
		loadImage(url, defaultResouseID, false, 0f, 0);
	}

	public void setImageUrlWithCircle(String url, int defaultResouseID,
			int tragetSize) {
		this.isCircle = true;
		loadImage(url, defaultResouseID, true, 0f, tragetSize);
	}

	public void setImageUrlWithCorner(String url, int defaultResouseID,
			Float sweepAngle, int tragetSize) {
		this.sweepAngle = sweepAngle;
		loadImage(url, defaultResouseID, false, sweepAngle, tragetSize);
	}

	public void setImageBitmap(Bitmap bitmap) {
		img.setImageBitmap(bitmap);
	}

	public void setImageBitmap(String path) {
		img.setImageURI(Uri.fromFile(new File(path)));
	}

	private void loadImage(String url, int defaultResouseID, Boolean isCircle,
			Float sweepAngle, int targetSize) {
		// The tag is still set for an empty URL, so a pending download for an earlier URL fails
		// its tag check and cannot overwrite the default.
		if ("".equals(url) || url == null) {
			img.setTag(url);
			if (isCircle) {// 显示圆形带边框图片
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						defaultResouseID);
				Bitmap bitmapC = ImageUtil.getCircleBitmapWithSize(bitmap,
						targetSize);
				BitmapDrawable bd = new BitmapDrawable(
						mContext.getResources(), bitmapC);
				img.setImageDrawable(bd);
			} else if (sweepAngle > 0) {// 显示带圆角图片
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						defaultResouseID);
				Bitmap bitmapC = ImageUtil.getRoundedCornerBitmap(bitmap,
						sweepAngle);
				BitmapDrawable bd = new BitmapDrawable(
						mContext.getResources(), bitmapC);
				img.setImageDrawable(bd);
			} else {
				img.setImageResource(defaultResouseID);
			}
		} else {// 网络上的图片显示1.tag 2.显示默认图 3.先判断缓存是否存在.存在则显示缓存里的图片,不存在,则通过异步显示

			img.setTag(url);
			// The default image is shown only when neither the memory cache nor the disk cache
			// holds the URL.
			if (mImageWorker.getImageCache().getBitmapFromMemCache(url) == null
					&& mImageWorker.getImageCache().getBitmapFromDiskCache(url) == null) {// 显示默认图片

				if (isCircle) {// 显示圆形带边框图片
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							defaultResouseID);
					Bitmap bitmapC = ImageUtil.getCircleBitmapWithSize(bitmap,
							targetSize);
					BitmapDrawable bd = new BitmapDrawable(
							mContext.getResources(), bitmapC);
					img.setImageDrawable(bd);
				} else if (sweepAngle > 0) {// 显示带圆角图片
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							defaultResouseID);
					Bitmap bitmapC = ImageUtil.getRoundedCornerBitmap(bitmap,
							sweepAngle);
					BitmapDrawable bd = new BitmapDrawable(
							mContext.getResources(), bitmapC);
					img.setImageDrawable(bd);
				} else {
					img.setImageResource(defaultResouseID);
				}

			}
			if (mImageWorker.getImageCache().getBitmapFromMemCache(url) == null
					&& mImageWorker.getImageCache().getBitmapFromDiskCache(url) == null) {// 从网络下载图片
				try {
					// A rejected or failing launch is swallowed, which leaves the default image in
					// place.
					AsyncTaskUtils.exe(new NetImageDownLoad(), url);
				} catch (RejectedExecutionException RE) {
				} catch (Exception e) {
				}
			} else {// 显示缓存里的图片
				if (url.equals(img.getTag())) {
					Bitmap bitmap = null;
					if (mImageWorker.getImageCache().getBitmapFromMemCache(url) != null) {
						bitmap = mImageWorker.getImageCache()
								.getBitmapFromMemCache(url);
					}
					// Checked after the memory lookup, so when both caches have the bitmap, the
					// disk copy is the one shown.
					if (mImageWorker.getImageCache().getBitmapFromDiskCache(url) != null) {
						bitmap = mImageWorker.getImageCache()
								.getBitmapFromDiskCache(url);
					}
					if (img_width > 0) {// 当有设置宽度时
						para = img.getLayoutParams();
						para.width = img_width;
						// Keeps the aspect ratio with integer division; for example, img_width 300
						// and a 600x400 bitmap give a height of 300 * 400 / 600 = 200.
						para.height = img_width * bitmap.getHeight()
								/ bitmap.getWidth();
						img.setLayoutParams(para);
					}
					if (isCircle) {// 显示圆形带边框图片
						Bitmap bm = ImageUtil.getCircleBitmapWithSize(bitmap,
								targetSize);
						BitmapDrawable bd = new BitmapDrawable(
								mContext.getResources(), bm);
						img.setImageDrawable(bd);
					} else if (sweepAngle > 0) {// 显示带圆角图片
						Bitmap bitmapC = ImageUtil.getRoundedCornerBitmap(
								bitmap, sweepAngle);
						BitmapDrawable bd = new BitmapDrawable(
								mContext.getResources(), bitmapC);
						img.setImageDrawable(bd);
					} else {
						BitmapDrawable bd = new BitmapDrawable(
								mContext.getResources(), bitmap);
						img.setImageDrawable(bd);
					}
				}

			}

		}
	}

	/**
	 * 从流中获取 byte[]
	 */
	private byte[] getBytesFromStream(InputStream inputStream) {
		// Reads the stream in 1024-byte chunks until read returns -1, closes the stream, and
		// returns all bytes collected.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len = 0;
		while (len != -1) {
			try {
				len = inputStream.read(b);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (len != -1)
				baos.write(b, 0, len);
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return baos.toByteArray();
	}

	public void setisChacheTofile(Boolean isChacheTofile) {
		this.isChacheTofile = isChacheTofile;
	}

	private class NetImageDownLoad extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Records the requested URL so onPostExecute can compare it with the image's current tag.
		 */
		private String strUrl = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			InputStream inputStream = null;
			Bitmap bmp = null;
			try {
				strUrl = params[0];
				URL url = new URL(params[0]);
				// The URL content is cast to an InputStream and decoded through
				// Drawable.createFromStream, so any stream that does not decode to a
				// BitmapDrawable leaves bmp null.
				inputStream = (InputStream) url.getContent();
				Drawable d = Drawable.createFromStream(inputStream, "src");
				BitmapDrawable bd = (BitmapDrawable) d;
				if (bd != null) {
					bmp = bd.getBitmap();
				}
			} catch (OutOfMemoryError e) {
				// 内存不足时不显示,返回已取得的结果
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The tag check drops results for a view that has since been given another URL, so a
			// reused view never shows an older image.
			if (result != null && strUrl.equals(img.getTag())) {
				if (result != null && strUrl.equals(img.getTag())) {
					if (img_width > 0) {// 当有设置宽度时
						para = img.getLayoutParams();
						para.width = img_width;
						para.height = img_width * result.getHeight()
								/ result.getWidth();
						img.setLayoutParams(para);
					}
					if (isCircle) {// 显示圆形带边框图片
						Bitmap bitmapC = ImageUtil.getCircleBitmapWithSize(
								result, 120);
						BitmapDrawable bd = new BitmapDrawable(
								mContext.getResources(), bitmapC);
						img.setImageDrawable(bd);
					} else if (sweepAngle > 0) {// 显示带圆角图片
						Bitmap bitmapC = ImageUtil.getRoundedCornerBitmap(
								result, sweepAngle);
						BitmapDrawable bd = new BitmapDrawable(
								mContext.getResources(), bitmapC);
						img.setImageDrawable(bd);
					} else {
						BitmapDrawable bd = new BitmapDrawable(
								mContext.getResources(), result);
						img.setImageDrawable(bd);
					}
					// Caching happens after display, so a later loadImage for the same URL takes
					// the cached branch instead of downloading again.
					mImageWorker.getImageCache().addBitmapToCache(strUrl, result);// 加入缓存
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}
}
