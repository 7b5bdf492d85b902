/*
 * Extends ListView with a pull-down header that triggers a refresh and an optional tap-to-load
 * footer. The header is measured once and hidden by a negative top padding equal to its height.
 * onTouchEvent tracks the vertical drag from a recorded start Y and moves mState among DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING; changeHeaderViewByState then redraws the
 * header for the new state. Releasing in RELEASE_TO_REFRESH calls the refresh listener, and the
 * caller must call onHeadRefreshComplete to leave REFRESHING. The list registers itself as its own
 * scroll listener, so other code attaches one through addOnScrollListener.
 */
package com.fl.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevo.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	private LayoutInflater mInflater;

	private LinearLayout mHeadView;

	private TextView mTipsTextView;
	private TextView mLastUpdateTextView;

	private TextView mFootTv;
	private RelativeLayout mFooterView;
	private ProgressBar mFooterPb;

	private ImageView mArrowImageView;
	private ProgressBar mHeadProgressBar;

	private RotateAnimation mAnimation;
	private RotateAnimation mReverseAnimation;

	// 用于保证startY的值在一个完整的touch事件中只被记录一次
	private boolean mIsRecored;

	/**
	 * Measured once in init; the height sets the hidden padding and every drag threshold.
	 */
	private int mHeadContentWidth;
	private int mHeadContentHeight;

	/**
	 * Y of the touch that began the current drag; meaningful only while mIsRecored is true.
	 */
	private int mStartY;
	/**
	 * First visible position as last reported to onScroll; 0 means the header row, which is
	 * position 0, is at the top.
	 */
	private int mFirstItemIndex;

	/**
	 * As an int field this starts at 0, which is RELEASE_TO_REFRESH, not DONE.
	 */
	private int mState;

	/**
	 * Set when a drag moves from PULL_TO_REFRESH to RELEASE_TO_REFRESH past the full header
	 * height. changeHeaderViewByState uses it to play the reverse arrow turn on the way back, then
	 * clears it.
	 */
	private boolean mIsBack;

	private IOnRefreshListener mRefreshListener;
	/**
	 * Called when the visible footer is tapped; set by setShowFooterView.
	 */
	private IOnRefreshListener mFooterRefreshListener;
	/**
	 * Receives forwarded scroll callbacks, because this view is its own OnScrollListener.
	 */
	private AbsListView.OnScrollListener mOnScrollListener;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		try {
			mInflater = LayoutInflater.from(context);

			mHeadView = (LinearLayout) mInflater.inflate(R.layout.list_view_head, null);

			mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
			mArrowImageView.setMinimumWidth(50);
			mArrowImageView.setMinimumHeight(50);
			mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
			mTipsTextView = (TextView) mHeadView.findViewById(R.id.listview_head_tips);
			mLastUpdateTextView = (TextView) mHeadView.findViewById(R.id.listview_head_lastupdate);

			measureView(mHeadView);
			mHeadContentHeight = mHeadView.getMeasuredHeight();
			mHeadContentWidth = mHeadView.getMeasuredWidth();
			// A negative top padding equal to the content height pushes the header fully out of
			// view; pulling reduces it toward zero.
			mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);
			mHeadView.invalidate();

			addHeaderView(mHeadView);
			setOnScrollListener(this);

			// The arrow turns 180 degrees in 300 ms when the drag passes the release threshold,
			// and turns back in 500 ms; fillAfter keeps the final angle.
			mAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			mAnimation.setInterpolator(new LinearInterpolator());
			mAnimation.setDuration(300);
			mAnimation.setFillAfter(true);

			mReverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			mReverseAnimation.setInterpolator(new LinearInterpolator());
			mReverseAnimation.setDuration(500);
			mReverseAnimation.setFillAfter(true);

			mFooterView = (RelativeLayout) mInflater.inflate(R.layout.list_view_footer, null);
			mFooterPb = (ProgressBar) mFooterView.findViewById(R.id.listview_footer_pb);
			mFooterPb.setVisibility(View.GONE);
			mFootTv = (TextView) mFooterView.findViewById(R.id.list_view_footer_tv);
			// The footer is added now but stays hidden until setShowFooterView shows it.
			addFooterView(mFooterView);
			mFooterView.setVisibility(GONE);
		} catch (Exception e) {
			CLog.e(e);
		}

	}

	public void setFootText(String text) {
		mFootTv.setText(text);
	}

	public void setFootText() {
		mFootTv.setText("更多...");
	}

	public void setShowFooterView(boolean isShow, IOnRefreshListener iOnRefreshListener) {

		// The footer is shown only when isShow is true and the listener is non-null; otherwise it
		// and its progress bar are hidden. Each tap shows the progress bar and calls the listener,
		// and onFooterRefreshComplete hides the bar.
		if (isShow && null != iOnRefreshListener) {
			setFootText();
			mFootTv.postInvalidate();
			mFooterView.setVisibility(View.VISIBLE);
			this.mFooterRefreshListener = iOnRefreshListener;
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					mFooterPb.setVisibility(View.VISIBLE);
					mFooterRefreshListener.onRefresh();
				}
			});
		} else {
			mFooterPb.setVisibility(View.GONE);
			mFooterView.setVisibility(View.GONE);
			mFootTv.postInvalidate();
		}
	}

	/**
	 * 上拉刷新完成
	 * 
	 * @param result
	 *            true:完成,false:还有数据
	 */
	public void onFooterRefreshComplete(boolean result) {
		try {
			// Both branches reset the default text. Only false also makes the footer visible; true
			// leaves its visibility as it was.
			if (result) {
				setFootText();
				mFootTv.postInvalidate();
			} else {
				setFootText();
				mFootTv.postInvalidate();
				mFooterView.setVisibility(View.VISIBLE);
			}
			mFooterPb.setVisibility(View.GONE);
		} catch (Exception e) {
			CLog.e(e);
		}

	}

	/**
	 * 估计headView的width以及height
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		try {
			// The header is measured before it is attached so that its height is known for hiding
			// it. The width uses a zero-sized parent spec. The height is exact when the layout
			// gives a fixed positive height, and unconstrained otherwise.
			ViewGroup.LayoutParams p = child.getLayoutParams();
			if (p == null) {
				p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
			int lpHeight = p.height;
			int childHeightSpec;
			if (lpHeight > 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			child.measure(childWidthSpec, childHeightSpec);
		} catch (Exception e) {
			CLog.e(e);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stored so that onTouchEvent knows whether the list is at the top.
		mFirstItemIndex = firstVisibleItem;
		if (null != mOnScrollListener) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void addOnScrollListener(OnScrollListener listener) {
		this.mOnScrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (null != mOnScrollListener) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Pull handling applies only while the first item is at the top; a release is handled
	 * wherever the list stands. super.onTouchEvent always runs, so the list still scrolls.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (mFirstItemIndex == 0 || event.getAction() == MotionEvent.ACTION_UP)
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start Y is recorded once per gesture, and only at the top. If the drag began
				// lower down, the first move at the top records it instead.
				if (mFirstItemIndex == 0 && !mIsRecored) {
					mStartY = (int) event.getY();
					mIsRecored = true;
				}
				break;
			// A release while REFRESHING leaves the state; that state ends only in
			// onHeadRefreshComplete. Every release ends the recorded gesture.
			case MotionEvent.ACTION_UP:
				if (mState != REFRESHING) {
					// PULL_TO_REFRESH means the pull was too short, so the header collapses.
					// RELEASE_TO_REFRESH starts the refresh and notifies the listener.
					if (mState == PULL_TO_REFRESH) {
						mState = DONE;
						changeHeaderViewByState();
					}
					if (mState == RELEASE_TO_REFRESH) {
						mState = REFRESHING;
						changeHeaderViewByState();
						onHeadRefresh();
					}
				}
				mStartY = 0;
				mIsRecored = false;
				mIsBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!mIsRecored && mFirstItemIndex == 0) {
					// 首项可见表示单击滑动的情况 记录mStartY
					mIsRecored = true;
					mStartY = tempY;
				}
				// Every threshold uses delta = tempY - mStartY. For a 100-pixel header, DONE with
				// delta 40 becomes PULL_TO_REFRESH with padding -100 + 40 = -60. From
				// PULL_TO_REFRESH, delta 95 reaches 0.9 * 100 and switches to RELEASE_TO_REFRESH.
				// Dragging back below the start (delta at most 0) returns to DONE.
				if (mState != REFRESHING && mIsRecored) {

					// RELEASE_TO_REFRESH->PULL_TO_REFRESH
					if (mState == RELEASE_TO_REFRESH) {
						if (((tempY - mStartY) < mHeadContentHeight) && (tempY - mStartY) > 0) {
							mState = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}
					// ->DONE
					else if ((tempY - mStartY) <= 0) {
						mState = DONE;
						changeHeaderViewByState();
					}
					// ->RELEASE_TO_REFRESH
					else if ((tempY - mStartY) >= (mHeadContentHeight * 0.9)) {
						mState = RELEASE_TO_REFRESH;
						changeHeaderViewByState();
					}
				}
				if (mState == PULL_TO_REFRESH) {
					if ((tempY - mStartY) >= mHeadContentHeight && mHeadContentHeight > 70) {
						mState = RELEASE_TO_REFRESH;
						mIsBack = true;
						changeHeaderViewByState();
					}
				} else if (mState != REFRESHING && (tempY - mStartY) <= 0) {
					mState = DONE;
					changeHeaderViewByState();
				}
				if (mState == DONE) {
					if ((tempY - mStartY) > 0) {
						mState = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
				}
				if (mState == PULL_TO_REFRESH) {
					// While pulling, the header follows the finger one to one, and the padding
					// reaches 0 when delta equals the header height.
					mHeadView.setPadding(0, -1 * mHeadContentHeight + (tempY - mStartY), 0, 0);
					mHeadView.invalidate();
				}
				if (mState == RELEASE_TO_REFRESH) {
					// Past the threshold the header moves a fifth of the remaining distance; in
					// the example, (95 - 100) / 5 truncates to -1.
					mHeadView.setPadding(0, (tempY - mStartY - mHeadContentHeight) / 5, 0, 0);
					mHeadView.invalidate();
				}
				break;
			}
		return super.onTouchEvent(event);
	}

	/**
	 * Only updates the header views; callers set mState first. REFRESHING pins the header fully
	 * open with zero padding, and DONE hides it again with the negative padding.
	 */
	private void changeHeaderViewByState() {
		switch (mState) {
		case RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setVisibility(View.VISIBLE);
			mLastUpdateTextView.setVisibility(View.VISIBLE);

			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mAnimation);

			mTipsTextView.setText("松开刷新列表");
			break;
		case PULL_TO_REFRESH:
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setVisibility(View.VISIBLE);
			mLastUpdateTextView.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (mIsBack) {
				mIsBack = false;
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mReverseAnimation);
				mTipsTextView.setText("下拉刷新列表");
			} else {
				mTipsTextView.setText("下拉刷新列表");
			}
			break;
		case REFRESHING:
			mHeadView.setPadding(0, 0, 0, 0);
			mHeadView.invalidate();
			mHeadProgressBar.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.GONE);
			mTipsTextView.setText("正在刷新，请稍后...");
			mLastUpdateTextView.setVisibility(View.GONE);
			break;
		case DONE:
			mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);
			mHeadView.invalidate();
			mHeadProgressBar.setVisibility(View.GONE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			mTipsTextView.setText("下拉刷新列表");
			mLastUpdateTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void setOnRefreshListener(IOnRefreshListener refreshListener) {
		this.mRefreshListener = refreshListener;
	}

	/**
	 * Does nothing without a listener, yet the state stays REFRESHING until onHeadRefreshComplete
	 * is called.
	 */
	public void onHeadRefresh() {
		if (null != mRefreshListener) {
			mRefreshListener.onRefresh();
		}
	}

	/**
	 * Must be called once the refresh finishes in order to leave REFRESHING. It stamps the
	 * last-update text with the current time and hides the header.
	 */
	public void onHeadRefreshComplete() {
		mState = DONE;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH：mm");
		Date date = new Date();
		String text = "最近更新:";
		text += format.format(date);
		mLastUpdateTextView.setText(text);
		changeHeaderViewByState();
	}

	/**
	 * 将headView收回隐藏
	 */
	public void fixHead() {
		// Hides the header by padding alone and leaves mState unchanged.
		mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);
		mHeadView.invalidate();
	}

	/**
	 * 返回底部“更多”视图
	 */
	public RelativeLayout getFootView() {
		return mFooterView;
	}

	public interface IOnRefreshListener {
		public abstract void onRefresh();
	}
}
