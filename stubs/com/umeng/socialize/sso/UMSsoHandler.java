// Stand-in for the Umeng share SDK: a platform sign-in handler; it keeps its app id and key, signs in nowhere.
package com.umeng.socialize.sso;

import android.content.Context;
import android.content.Intent;

public abstract class UMSsoHandler {
	protected final Context mContext;
	protected final String mAppId;
	protected final String mAppKey;

	protected UMSsoHandler(Context context, String appId, String appKey) {
		mContext = context;
		mAppId = appId;
		mAppKey = appKey;
	}

	// Nothing to register: no sign-in or sending happens here.
	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
