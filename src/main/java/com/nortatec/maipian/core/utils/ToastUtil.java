/*
 * Shows a tip toast with an icon through one shared TipsToast. The toast is created from the
 * application context on first use, then reused with its icon and text replaced on each call.
 */
package com.nortatec.maipian.core.utils;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.nortatec.maipian.core.utils.network.TipsToast;

public class ToastUtil {
	private static TipsToast mTipsToast;
	
	public static void showTips(int aIconResId, String aTips, Context aContext){
			if (mTipsToast != null) {                                              
				// On API levels below 14 the previous toast is cancelled before being shown again;
				// on newer levels it is simply shown again.
				if (Build.VERSION.SDK_INT < 14) {
					mTipsToast.cancel(); 
				}
			} else {                                                              
				mTipsToast = TipsToast.makeText_2(aContext.getApplicationContext(), aTips, Toast.LENGTH_LONG);            
			}                                                                  
			// Icon and text are set after show, so each call's message replaces the one passed at
			// creation.
			mTipsToast.show();
			mTipsToast.setIcon(aIconResId);
			mTipsToast.setText(aTips);
	}
}
