package com.fl.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fl.common.CommonAndroid;

/**
 * A vertical container for one list or ScrollView that adds pull-to-refresh: a header (built in
 * code) above the content and a footer below it, both out of sight. Pulling down at the top of the
 * content past the header's height and releasing starts a header refresh; pulling up at the end
 * does the same for the footer when footer loading is on (setAddFooterLoad). A refresh keeps its
 * bar showing with a spinner until onHeaderRefreshComplete / onFooterRefreshComplete.
 * initHeaderView starts a header refresh at once (a screen's first load). When mActivity is set, a
 * pull also hides that activity's soft keyboard.
 */
public class PullToRefreshView extends LinearLayout {

	private static final int IDLE = 0;
	private static final int REFRESHING = 1;

	public View mHeaderView;
	public View mFooterView;
	public Activity mActivity;

	private TextView mHeaderText;
	private TextView mFooterText;
	private ProgressBar mHeaderProgress;
	private ProgressBar mFooterProgress;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private boolean mAddFooterLoad = false;
	private int mHeaderState = IDLE;
	private int mFooterState = IDLE;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int mDragDirection = 0;
	/** The content's shift while pulling: > 0 down, < 0 up. */
	private int mDragOffset = 0;
	private float mDownY;
	private float mDragStartY;
	private final int mTouchSlop;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderText = new TextView(context);
		mHeaderView = buildBar(context, mHeaderProgress, mHeaderText);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterText = new TextView(context);
		mFooterView = buildBar(context, mFooterProgress, mFooterText);
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		showHeader(false, false);
		showFooter(false, false);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/**
	 * Turns pulling up for more (the footer refresh) on or off; off by default.
	 */
	public void setAddFooterLoad(boolean addFooterLoad) {
		mAddFooterLoad = addFooterLoad;
	}

	/**
	 * Shows the header refreshing and calls onHeaderRefresh right away.
	 */
	public void initHeaderView() {
		mDragDirection = 0;
		startHeaderRefresh();
	}

	public void onHeaderRefreshComplete() {
		mHeaderState = IDLE;
		showHeader(false, false);
		requestLayout();
	}

	public void onFooterRefreshComplete() {
		mFooterState = IDLE;
		showFooter(false, false);
		requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			return startDragIfAllowed(ev.getY());
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragDirection = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragDirection == 0 && !startDragIfAllowed(ev.getY())) {
				return true;
			}
			// Half the finger's travel, never past the pull's own direction.
			int offset = (int) ((ev.getY() - mDragStartY) / 2);
			mDragOffset = mDragDirection > 0 ? Math.max(0, offset) : Math.min(0, offset);
			if (mDragDirection > 0) {
				showHeader(false, mDragOffset >= mHeaderView.getMeasuredHeight());
			} else {
				showFooter(false, -mDragOffset >= mFooterView.getMeasuredHeight());
			}
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int direction = mDragDirection;
			int pulled = mDragOffset;
			mDragDirection = 0;
			mDragOffset = 0;
			if (direction > 0 && pulled >= mHeaderView.getMeasuredHeight()) {
				startHeaderRefresh();
			} else if (direction < 0 && -pulled >= mFooterView.getMeasuredHeight()) {
				startFooterRefresh();
			} else {
				showHeader(false, false);
				showFooter(false, false);
				requestLayout();
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * Starts a pull when the finger has moved past the touch slop in a direction the content
	 * allows: down at its top, up at its end with footer loading on. Nothing starts during a
	 * refresh.
	 */
	private boolean startDragIfAllowed(float y) {
		float dy = y - mDownY;
		if (mDragDirection != 0) {
			return true;
		}
		if (Math.abs(dy) <= mTouchSlop || mHeaderState == REFRESHING
				|| mFooterState == REFRESHING) {
			return false;
		}
		View content = getContent();
		if (dy > 0 && mOnHeaderRefreshListener != null
				&& (content == null || !content.canScrollVertically(-1))) {
			mDragDirection = 1;
		} else if (dy < 0 && mAddFooterLoad && mOnFooterRefreshListener != null
				&& (content == null || !content.canScrollVertically(1))) {
			mDragDirection = -1;
		} else {
			return false;
		}
		mDragStartY = y;
		mDragOffset = 0;
		if (mActivity != null) {
			CommonAndroid.hideKeywordMethod(mActivity);
		}
		return true;
	}

	private void startHeaderRefresh() {
		mHeaderState = REFRESHING;
		showHeader(true, false);
		requestLayout();
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void startFooterRefresh() {
		mFooterState = REFRESHING;
		showFooter(true, false);
		requestLayout();
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void showHeader(boolean refreshing, boolean release) {
		mHeaderProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		mHeaderText.setText(refreshing ? "正在刷新..." : (release ? "松开刷新" : "下拉刷新"));
	}

	private void showFooter(boolean refreshing, boolean release) {
		mFooterProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		mFooterText.setText(refreshing ? "正在加载..." : (release ? "松开加载更多" : "上拉加载更多"));
	}

	private static LinearLayout buildBar(Context context, ProgressBar progress, TextView text) {
		int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		bar.setPadding(0, pad, 0, pad);
		text.setTextColor(Color.GRAY);
		text.setPadding(pad / 2, 0, 0, 0);
		bar.addView(progress);
		bar.addView(text);
		return bar;
	}

	/**
	 * The wrapped list or ScrollView: the first child that is neither bar.
	 */
	private View getContent() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeaderView && child != mFooterView) {
				return child;
			}
		}
		return null;
	}

	/**
	 * How far the content is shifted: the pull while dragging, otherwise the height of a
	 * refreshing bar.
	 */
	private int currentOffset() {
		if (mDragDirection != 0) {
			return mDragOffset;
		}
		if (mHeaderState == REFRESHING) {
			return mHeaderView.getMeasuredHeight();
		}
		if (mFooterState == REFRESHING) {
			return -mFooterView.getMeasuredHeight();
		}
		return 0;
	}

	/**
	 * The bars take their own height; the other children are stacked and measured as in a
	 * vertical LinearLayout (a child with a weight and no height fills the rest).
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measureChild(mHeaderView, widthMeasureSpec, unspecified);
		measureChild(mFooterView, widthMeasureSpec, unspecified);
		int used = 0;
		int maxWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mHeaderView || child == mFooterView || child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.weight > 0 && lp.height == 0) {
				// A weighted child takes the height left over.
				int rest = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
						- getPaddingBottom() - used - lp.topMargin - lp.bottomMargin;
				child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft()
						+ getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width),
						MeasureSpec.makeMeasureSpec(Math.max(0, rest), MeasureSpec.EXACTLY));
			} else {
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, used);
			}
			used += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin
					+ lp.rightMargin);
		}
		setMeasuredDimension(
				resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(used + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		positionChildren();
	}

	/**
	 * Header just above the content, content from the top shifted by currentOffset, footer just
	 * below the content. Parts outside the view are clipped.
	 */
	private void positionChildren() {
		int left = getPaddingLeft();
		int top = getPaddingTop() + currentOffset();
		mHeaderView.layout(left, top - mHeaderView.getMeasuredHeight(),
				left + mHeaderView.getMeasuredWidth(), top);
		int y = top;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mHeaderView || child == mFooterView || child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			y += lp.topMargin;
			child.layout(left + lp.leftMargin, y, left + lp.leftMargin + child.getMeasuredWidth(),
					y + child.getMeasuredHeight());
			y += child.getMeasuredHeight() + lp.bottomMargin;
		}
		mFooterView.layout(left, y, left + mFooterView.getMeasuredWidth(),
				y + mFooterView.getMeasuredHeight());
		invalidate();
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
