/*
 * Helpers for screens: a non-cancelable wait dialog built in code, an 11-digit mobile number check
 * based on one precompiled pattern, and a two-pass image decode that shrinks large files before
 * loading them.
 */
package com.nortatec.maipian.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * 应用通用工具
 */
public class MpCommonUtils {

	/**
	 * Compiled once and reused, since a Pattern is safe to share between calls.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 带转圈和文字的等待框
	 */
	public static Dialog createProgressDialog(Context context, String message) {
		// The dialog is only built and returned; the caller must show it and later dismiss it.
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 density-independent pixels, the same spacing used around the box and between spinner
		// and text.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(Color.BLACK);
		text.setPadding(pad, 0, 0, 0);
		layout.addView(text);
		dialog.setContentView(layout);
		// Not cancelable, so the back key does not close it.
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * 是否为大陆手机号：11位，以 13-19 开头
	 */
	public static boolean isMobileNO(String mobiles) {
		// Null returns false; there is no trimming, so "13812345678" matches but " 13812345678" or
		// "12812345678" do not.
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	/**
	 * 按比例缩小解码图片文件，长边约为 maxSide，供预览用
	 */
	public static Bitmap decodeSampledFile(String path, int maxSide) {
		// The first decode reads only the size into options, without allocating pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Integer division gives the shrink factor, and maxSide must be greater than 0. Example: a
		// 4000 by 3000 file with maxSide 1000 gives 4, decoding to about 1000 by 750. Files
		// already smaller than maxSide give 0, which the platform treats as 1, meaning full size.
		options.inSampleSize = Math.max(options.outWidth, options.outHeight) / maxSide;
		options.inJustDecodeBounds = false;
		// The second decode has bounds-only turned off, so it returns the real, downsampled
		// bitmap.
		return BitmapFactory.decodeFile(path, options);
	}
}
