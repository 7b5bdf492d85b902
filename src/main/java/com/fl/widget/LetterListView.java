/*
 * Draws the 27 entries of LETTERS in equal-height cells stacked down the view and maps a touch's y
 * position to one of those cells. onTouchEvent stores the touched index in mChoose, calls the
 * listener only when the index changes and asks for a redraw. onDraw reads mChoose to shade the
 * whole bar and to draw the chosen entry in blue and bold. Up or cancel sets mChoose back to -1,
 * which clears both.
 */
package com.fl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical index bar "A".."Z" and "#". Touching or sliding over it reports each newly touched
 * letter to the listener; the bar is shaded while touched.
 */
public class LetterListView extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Index of the letter under the finger, -1 when not touched. */
	private int mChoose = -1;

	public LetterListView(Context context) {
		super(context);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mChoose >= 0) {
			canvas.drawColor(0x40000000);
		}
		// Each cell is an equal share of the height; for example, 540 px / 27 gives 20 px per
		// cell.
		float cell = (float) getHeight() / LETTERS.length;
		float density = getResources().getDisplayMetrics().density;
		// The text is 80% of a cell, capped at 14 dp: a 20 px cell at density 2 gives min(16, 28)
		// = 16 px.
		mPaint.setTextSize(Math.min(cell * 0.8f, 14 * density));
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
			mPaint.setTypeface(i == mChoose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float x = (getWidth() - mPaint.measureText(LETTERS[i])) / 2;
			// ascent is negative, so this baseline puts the middle of the glyphs at the middle of
			// cell i.
			float y = cell * i + (cell - fm.ascent - fm.descent) / 2;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// y = 100 on a 540 px bar gives 100 / 540 * 27 = 5.0, which is "F".
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			// Sliding past the ends gives indexes outside 0..26. y = 600 on a 540 px bar gives 30,
			// which is clamped to 26 ("#").
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			// The listener fires once per letter crossed, not on every move event.
			if (index != mChoose) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			invalidate();
			return true;
		default:
			// Returning true for every action keeps the rest of the gesture coming to this view.
			return true;
		}
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
