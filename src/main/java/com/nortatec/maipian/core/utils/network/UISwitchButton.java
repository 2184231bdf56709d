/*
 * A CheckBox subclass with only the code and XML constructors, so it adds no behaviour of its own
 * beyond CheckBox.
 */
package com.nortatec.maipian.core.utils.network;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 开关按钮
 */
public class UISwitchButton extends CheckBox {

	public UISwitchButton(Context context) {
		super(context);
	}

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
