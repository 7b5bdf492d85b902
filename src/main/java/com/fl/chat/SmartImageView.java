package com.fl.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that loads its picture from a SmartImage (e.g. a WebImage) in the background. A
 * picture still being uploaded is shaded: mAngle is the shade in percent (100 while uploading, 0
 * once uploaded).
 */
public class SmartImageView extends ImageView {
	public static int mAngle = 0;
	/** Load a thumb rather than the full picture. */
	public boolean isThumb = false;
	/** The image last asked for; an older one that loads later is not shown. */
	private SmartImage mImage;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the picture at url, or fallbackRes when it cannot be loaded, and loadingRes meanwhile.
	 * With a binder the load waits until the binder binds (while the list is flung).
	 */
	public void setImageUrl(String url, Integer fallbackRes, Integer loadingRes, DeferredBinder binder) {
		if (loadingRes != null) {
			setImageResource(loadingRes);
		}
		WebImage image = new WebImage(url);
		if (binder != null) {
			binder.put(this, image);
		} else {
			setImage(image, fallbackRes);
		}
	}

	public void setImage(SmartImage image) {
		setImage(image, null);
	}

	private void setImage(final SmartImage image, final Integer fallbackRes) {
		mImage = image;
		final Context context = getContext();
		final boolean thumb = isThumb;
		ChatApplication.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = image.getBitmapImp(context, thumb);
				post(new Runnable() {
					@Override
					public void run() {
						if (mImage != image) {
							return;
						}
						if (bitmap != null) {
							setImageBitmap(bitmap);
						} else if (fallbackRes != null) {
							setImageResource(fallbackRes);
						}
					}
				});
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAngle > 0) {
			canvas.drawColor(Color.argb(Math.min(mAngle, 100) * 128 / 100, 0, 0, 0));
		}
	}
}
