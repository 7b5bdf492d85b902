package com.fl.image.browse.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture fitted and centred, and lets the user zoom it (pinch, or a
 * double tap that toggles between fitted and MID_SCALE) and pan it when zoomed. While the picture
 * can still move sideways it keeps a parent pager from taking the drag.
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 3f;
	private static final float MID_SCALE = 2f;

	/** Fits the drawable into the view. */
	private final Matrix mBaseMatrix = new Matrix();
	/** The user's zoom and pan, applied after mBaseMatrix. */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float scale = getScale();
						if ((scale < MAX_SCALE || factor < 1f) && (scale > 1f || factor > 1f)) {
							factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
							mSuppMatrix.postScale(factor, factor, detector.getFocusX(),
									detector.getFocusY());
							applyMatrix();
						}
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						zoomTo(getScale() > 1.01f ? 1f : MID_SCALE, e.getX(), e.getY());
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						if (!mScaleDetector.isInProgress()) {
							mSuppMatrix.postTranslate(-dx, -dy);
							applyMatrix();
						}
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return performClick();
					}

					@Override
					public void onLongPress(MotionEvent e) {
						performLongClick();
					}
				});
	}

	/**
	 * The scale type is always MATRIX; the view fits the picture itself.
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
		super.setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		resetMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		if (changed) {
			resetMatrix();
		}
		return changed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		ViewParent parent = getParent();
		if (parent != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		if (parent != null && event.getActionMasked() == MotionEvent.ACTION_MOVE
				&& event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
			// A fitted picture, or one pushed to its left or right edge, lets the pager turn.
			RectF rect = getDisplayRect();
			boolean atEdge = getScale() <= 1.01f || rect == null || rect.left >= -1
					|| rect.right <= getWidth() + 1;
			parent.requestDisallowInterceptTouchEvent(!atEdge);
		}
		return true;
	}

	/**
	 * The current zoom relative to the fitted picture (1 = fitted).
	 */
	private float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private void resetMatrix() {
		if (mBaseMatrix == null) {
			// Called by ImageView's constructor (android:src) before this class's fields exist.
			return;
		}
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0
				&& d.getIntrinsicHeight() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(),
					d.getIntrinsicHeight()), new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/**
	 * Animates the zoom to scale around (x, y) over about 200 ms.
	 */
	private void zoomTo(final float targetScale, final float x, final float y) {
		final long start = SystemClock.uptimeMillis();
		final float startScale = getScale();
		post(new Runnable() {
			@Override
			public void run() {
				float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / 200f);
				float wanted = startScale + (targetScale - startScale) * t;
				float factor = wanted / getScale();
				mSuppMatrix.postScale(factor, factor, x, y);
				applyMatrix();
				if (t < 1f) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						SDK16.postOnAnimation(PhotoView.this, this);
					} else {
						postDelayed(this, 16);
					}
				}
			}
		});
	}

	/**
	 * Keeps the picture covering the view where it is larger than it, centred where it is
	 * smaller, then shows base x user matrix.
	 */
	private void applyMatrix() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			float vw = getWidth() - getPaddingLeft() - getPaddingRight();
			float vh = getHeight() - getPaddingTop() - getPaddingBottom();
			mSuppMatrix.postTranslate(fix(rect.left, rect.right, vw), fix(rect.top, rect.bottom, vh));
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	private static float fix(float start, float end, float size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	/**
	 * The picture's bounds in view coordinates under the current matrices.
	 */
	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(rect);
		return rect;
	}
}
