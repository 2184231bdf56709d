// Stand-in for the AndBase library: a vertical layout around a list that calls its listeners on a pull down at the top or a pull up at the bottom.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	// Header and footer: a spinner shown while refreshing or loading.
	private static class Spinner extends LinearLayout {
		final ProgressBar mProgress;

		Spinner(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			mProgress = new ProgressBar(context);
			addView(mProgress);
			setVisibility(GONE);
		}
	}

	public static class Header extends Spinner {
		Header(Context context) {
			super(context);
		}

		public void setHeaderProgressBarDrawable(Drawable d) {
			mProgress.setIndeterminateDrawable(d);
		}
	}

	public static class Footer extends Spinner {
		Footer(Context context) {
			super(context);
		}

		public void setFooterProgressBarDrawable(Drawable d) {
			mProgress.setIndeterminateDrawable(d);
		}
	}

	private final Header mHeader;
	private final Footer mFooter;
	private View mTarget;
	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterLoadListener mFooterListener;
	private boolean mRefreshing, mLoading, mPulling, mFired;
	private float mDownY;
	private final int mSlop, mThreshold;

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new Header(context);
		mFooter = new Footer(context);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTarget = getChildAt(0);
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mHeaderListener = l;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener l) {
		mFooterListener = l;
	}

	public Header getHeaderView() {
		return mHeader;
	}

	public Footer getFooterView() {
		return mFooter;
	}

	public void headerRefreshing() {
		mRefreshing = true;
		mHeader.setVisibility(VISIBLE);
		if (mHeaderListener != null)
			mHeaderListener.onHeaderRefresh(this);
	}

	private void footerLoading() {
		mLoading = true;
		mFooter.setVisibility(VISIBLE);
		if (mFooterListener != null)
			mFooterListener.onFooterLoad(this);
	}

	public void onHeaderRefreshFinish() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	public void onFooterLoadFinish() {
		mLoading = false;
		mFooter.setVisibility(GONE);
	}

	private boolean canScroll(int direction) {
		return mTarget != null && mTarget.canScrollVertically(direction);
	}

	// Returns true while a pull is going on; a pull past the threshold starts the refresh or the load, once per gesture.
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			mFired = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			boolean down = dy > 0 && mHeaderListener != null && !canScroll(-1);
			boolean up = dy < 0 && mFooterListener != null && !canScroll(1);
			if (mRefreshing || mLoading || mFired || !(down || up))
				return mPulling;
			mPulling |= Math.abs(dy) > mSlop;
			// Here the refresh or load starts as soon as the pull passes 60 dp while the finger is
			// still moving, and the header or footer simply appears. The AndBase view instead
			// drags the header or footer out with the finger and starts only when the finger is
			// lifted.
			if (Math.abs(dy) > mThreshold) {
				mFired = true;
				if (down)
					headerRefreshing();
				else
					footerLoading();
			}
			return mPulling;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		return true;
	}
}
