/*
 * Bottom bar of four equal-width text tabs built in code. A tap first recolours the tabs through
 * setTabsDisplay and then reports the index to the registered listener, while calling
 * setTabsDisplay directly only changes the highlight; the first tab starts selected without any
 * callback.
 */
package com.nortatec.maipian.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部导航栏：人脉、跟进、我、更多
 */
public class BottomTabWidget extends LinearLayout {

	private static final String[] TAB_NAMES = { "人脉", "跟进", "我", "更多" };
	/**
	 * Text colours for the selected and the other tabs, in ARGB.
	 */
	private static final int COLOR_SELECTED = 0xFF1E88E5;
	private static final int COLOR_NORMAL = 0xFF666666;

	/**
	 * Holds the tabs in display order, so an array index equals the tab index passed to the
	 * listener.
	 */
	private final TextView[] mTabs = new TextView[TAB_NAMES.length];
	private OnTabSelectedListener mListener;

	public interface OnTabSelectedListener {
		void onTabSelected(int index);
	}

	public BottomTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < TAB_NAMES.length; i++) {
			// Copied into a final local so that each click listener keeps its own tab index.
			final int index = i;
			TextView tab = new TextView(context);
			tab.setText(TAB_NAMES[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(14);
			tab.setPadding(0, pad, 0, pad);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabsDisplay(getContext(), index);
					// A tap before any listener is set still moves the highlight but reports
					// nothing.
					if (mListener != null) {
						mListener.onTabSelected(index);
					}
				}
			});
			mTabs[i] = tab;
			// Width 0 with weight 1 makes the four tabs share the bar's width equally whatever
			// their text length.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Highlights tab 0 during construction; no listener is set yet, so nothing is notified.
		setTabsDisplay(context, 0);
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		mListener = listener;
	}

	/**
	 * 标出选中的标签，不回调监听
	 */
	public void setTabsDisplay(Context context, int index) {
		for (int i = 0; i < mTabs.length; i++) {
			// An index outside 0 to 3, such as -1, leaves every tab unselected.
			boolean selected = i == index;
			mTabs[i].setSelected(selected);
			mTabs[i].setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			mTabs[i].setBackgroundColor(selected ? 0xFFEEEEEE : Color.TRANSPARENT);
		}
	}
}
