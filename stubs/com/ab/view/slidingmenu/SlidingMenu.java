// Stand-in for the AndBase library: a left menu and a right secondary menu behind the content; a swipe or show* call reveals one.
package com.ab.view.slidingmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	private static final int LEFT = 0, RIGHT = 1, CONTENT = -1;

	private final FrameLayout mContent;
	private View mMenu, mSecondaryMenu;
	private int mMode = LEFT, mShowing = CONTENT, mBehindOffset;
	private boolean mSlidingEnabled = true, mDecided;
	private float mDownX, mDownY;
	private final int mSlop;

	public SlidingMenu(Context context) {
		super(context);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mContent = new FrameLayout(context);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	void setContent(View v) {
		mContent.removeAllViews();
		mContent.addView(v);
	}

	FrameLayout getContentFrame() {
		return mContent;
	}

	public void setMenu(int res) {
		mMenu = putMenu(mMenu, res, true);
		applyState();
	}

	public void setSecondaryMenu(int res) {
		mSecondaryMenu = putMenu(mSecondaryMenu, res, false);
		applyState();
	}

	private View putMenu(View old, int res, boolean left) {
		if (old != null)
			removeView(old);
		View v = LayoutInflater.from(getContext()).inflate(res, this, false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, left ? Gravity.LEFT : Gravity.RIGHT);
		addView(v, 0, lp);
		return v;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		applyState();
	}

	// Only visual in the original; not drawn here.
	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setSecondaryShadowDrawable(int resId) {
	}

	public void setFadeDegree(float f) {
	}

	/**
	 * The touch mode is ignored, so a horizontal swipe anywhere over the content opens a menu.
	 * SlidingMenu honours TOUCHMODE_MARGIN, where only a strip at the edge responds, and
	 * TOUCHMODE_NONE, where no swipe opens a menu.
	 */
	public void setTouchModeAbove(int mode) {
	}

	public void setSlidingEnabled(boolean b) {
		mSlidingEnabled = b;
	}

	public boolean isMenuShowing() {
		return mShowing != CONTENT;
	}

	public void showMenu() {
		show(LEFT);
	}

	public void showContent() {
		show(CONTENT);
	}

	private void show(int which) {
		if (which == LEFT && mMenu == null || which == RIGHT && mSecondaryMenu == null)
			return;
		// The menu opens or closes at once here, while SlidingMenu scrolls the content across with
		// an animation and lets a drag move it with the finger.
		mShowing = which;
		applyState();
	}

	private void applyState() {
		if (mMenu != null) {
			((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
			mMenu.setVisibility(mShowing == LEFT ? VISIBLE : GONE);
		}
		if (mSecondaryMenu != null) {
			((LayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin = mBehindOffset;
			mSecondaryMenu.setVisibility(mShowing == RIGHT ? VISIBLE : GONE);
		}
		requestLayout();
		offsetContent();
	}

	// The content slides aside by the menu width (the whole width less the behind offset).
	private void offsetContent() {
		int w = Math.max(getWidth() - mBehindOffset, 0);
		mContent.setTranslationX(mShowing == LEFT ? w : mShowing == RIGHT ? -w : 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		offsetContent();
	}

	private boolean onContent(float x) {
		float tx = mContent.getTranslationX();
		return x >= mContent.getLeft() + tx && x < mContent.getRight() + tx;
	}

	// Returns true once the gesture belongs to the menu: a horizontal swipe, or a touch on the content while a menu shows.
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDecided = false;
			return mShowing != CONTENT && onContent(mDownX);
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDecided && Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
					&& (mSlidingEnabled || mShowing != CONTENT)) {
				mDecided = true;
				if (mShowing == CONTENT)
					show(dx > 0 ? (mMode != RIGHT ? LEFT : CONTENT) : (mMode != LEFT ? RIGHT : CONTENT));
				else if ((mShowing == LEFT) == (dx < 0))
					showContent();
			}
			return mDecided;
		case MotionEvent.ACTION_UP:
			if (!mDecided && mShowing != CONTENT && onContent(ev.getX()) && onContent(mDownX))
				showContent();
			return mDecided;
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
		return mSlidingEnabled || mShowing != CONTENT;
	}
}
