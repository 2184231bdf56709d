// Stand-in for the AndBase library: a title bar with a logo at left, a title button and a right area.
package com.ab.view.titlebar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AbTitleBar extends LinearLayout {

	private final ImageView mLogo;
	private final Button mTitle;
	private final LinearLayout mRight;

	public AbTitleBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
		mLogo = new ImageView(context);
		mTitle = new Button(context);
		mTitle.setBackground(null);
		mTitle.setTextSize(18);
		mRight = new LinearLayout(context);
		mRight.setGravity(Gravity.CENTER_VERTICAL);
		addView(mLogo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		addView(mRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTitleText(int resId) {
		mTitle.setText(resId);
	}

	public void setTitleTextColor(int color) {
		mTitle.setTextColor(color);
	}

	public void setTitleTextBackgroundResource(int resId) {
		mTitle.setBackgroundResource(resId);
	}

	public Button getTitleTextButton() {
		return mTitle;
	}

	public void setTitleBarBackground(int resId) {
		setBackgroundResource(resId);
	}

	public void setLogo(int resId) {
		mLogo.setImageResource(resId);
	}

	public void setLogoOnClickListener(View.OnClickListener l) {
		mLogo.setOnClickListener(l);
	}

	public void addRightView(View v) {
		mRight.addView(v);
	}

	public void clearRightView() {
		mRight.removeAllViews();
	}
}
