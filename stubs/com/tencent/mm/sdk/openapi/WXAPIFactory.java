// Stand-in for the WeChat SDK: sendReq(SendAuth.Req) answers as the WeChat app would after the user agrees, by starting <package>.wxapi.WXEntryActivity with the answer; settings: -Dwx.account (default wxuser1) names the signed-in WeChat account, the code is "code-<account>-<unique part>" (the stand-in server takes the text between "code-" and the last "-" as the account); -Dwx.cancel=true answers ERR_USER_CANCEL with no code.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.concurrent.atomic.AtomicInteger;

public class WXAPIFactory {
	private static final String EXTRA_ERR_CODE = "_wxapi_sendauth_errcode";
	private static final String EXTRA_CODE = "_wxapi_sendauth_code";
	private static final String EXTRA_STATE = "_wxapi_sendauth_state";
	private static final String EXTRA_TRANSACTION = "_wxapi_transaction";
	private static final AtomicInteger SEQ = new AtomicInteger();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {
		private final Context mContext;

		WXApi(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof SendAuth.Req)) {
				return false;
			}
			SendAuth.Req auth = (SendAuth.Req) req;
			String pkg = mContext.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_STATE, auth.state);
			intent.putExtra(EXTRA_TRANSACTION, auth.transaction);
			if ("true".equals(System.getProperty("wx.cancel"))) {
				intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			} else {
				String account = System.getProperty("wx.account", "wxuser1");
				String unique = Long.toString(System.currentTimeMillis(), 36) + SEQ.incrementAndGet();
				intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				intent.putExtra(EXTRA_CODE, "code-" + account + "-" + unique);
			}
			mContext.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			resp.code = intent.getStringExtra(EXTRA_CODE);
			resp.state = intent.getStringExtra(EXTRA_STATE);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
