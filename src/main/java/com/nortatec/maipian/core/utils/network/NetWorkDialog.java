/*
 * Dialog shown when the network is unavailable, with its layout built in code: a message and a
 * button that starts NetWorkActivity and then closes the dialog.
 */
package com.nortatec.maipian.core.utils.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 网络断开提示框，“设置网络”打开网络开关页面
 */
public class NetWorkDialog extends Dialog {

	public NetWorkDialog(final Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 density-independent pixels used for the outer padding and the gap under the message.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(Color.WHITE);
		TextView tips = new TextView(context);
		tips.setText("网络连接不可用，请检查网络设置");
		tips.setTextColor(Color.BLACK);
		tips.setTextSize(16);
		tips.setPadding(0, 0, 0, pad);
		root.addView(tips);
		Button setting = new Button(context);
		setting.setText("设置网络");
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NetWorkActivity.class);
				// Starting an activity from a context that is not an Activity requires a new task,
				// so the flag is added only then.
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				// Dismissed after starting the page, so the dialog does not remain on return
				// unless it is shown again.
				dismiss();
			}
		});
		root.addView(setting);
		setContentView(root);
	}
}
