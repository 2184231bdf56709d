/*
 * Hides the on-screen keyboard for whichever view currently has focus in an activity, and does
 * nothing when there is no activity, keyboard service or focused view.
 */
package com.nortatec.maipian.app.frame.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 界面通用工具
 */
public class CommonUtils {

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftKeybord(Activity activity) {
		// A null activity is allowed and simply returns, so callers need not check first.
		if (activity == null) {
			return;
		}
		// The window token comes from the focused view; if no view has focus there is no token to
		// pass, so the keyboard is left as it is.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (imm != null && focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
