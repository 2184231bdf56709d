/*
 * Builds a toast whose custom view is a centred, semi-transparent dark box with an icon above
 * white text. Create it with makeText_2, because only that method fills the icon and text views
 * that setIcon and setText later write into.
 */
package com.nortatec.maipian.core.utils.network;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 带图标的提示
 */
public class TipsToast extends Toast {

	private ImageView mIcon;
	private TextView mText;

	public TipsToast(Context context) {
		super(context);
	}

	public static TipsToast makeText_2(Context context, CharSequence text, int duration) {
		TipsToast toast = new TipsToast(context);
		// The 12 dp padding is converted to pixels with the screen density, so at density 2.0 it
		// becomes 24 px on each side.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(0xCC000000);
		toast.mIcon = new ImageView(context);
		layout.addView(toast.mIcon);
		toast.mText = new TextView(context);
		toast.mText.setTextColor(Color.WHITE);
		toast.mText.setText(text);
		layout.addView(toast.mText);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		return toast;
	}

	public void setIcon(int iconResId) {
		mIcon.setImageResource(iconResId);
	}

	/**
	 * Writes into the custom text view instead of Toast's default one. This works only on an
	 * instance built by makeText_2, since the plain constructor leaves mText unset.
	 */
	@Override
	public void setText(CharSequence s) {
		mText.setText(s);
	}
}
