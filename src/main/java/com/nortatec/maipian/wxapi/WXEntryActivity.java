/*
 * Receives the WeChat SDK callback after an authorization request and turns the returned code into
 * a stored WeChat profile. onResp sends the code to get an access token. The listener made with
 * isToken true then asks for the user info with that token and openid. The listener made with
 * isToken false replaces all stored WxUserInfo rows with the new profile and opens
 * WxLoginActivity. A refusal, a non-auth response, an error reply or an HTTP failure instead
 * returns to MpLoginActivity with a toast.
 */
package com.nortatec.maipian.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatec.maipian.app.db.WxUserInfoInsideDao;
import com.nortatec.maipian.app.global.activty.BaseActivity;
import com.nortatec.maipian.app.login.MpLoginActivity;
import com.nortatec.maipian.app.login.WxLoginActivity;
import com.nortatec.maipian.app.model.weixin.WxUserInfo;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信授权回调页面：用授权code换取access_token和用户信息，存入WxUserInfo后进入绑定页面
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String WX_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		// handleIntent parses the intent the WeChat app started this activity with and calls onReq
		// or onResp on this object.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
			// 用户拒绝或取消授权，回到手机登录
			backToLogin();
			return;
		}
		// mAbRequestParams is reused by the later user-info request, which adds access_token and
		// openid to the same map.
		mAbRequestParams.put("appid", WX_APP_ID);
		mAbRequestParams.put("secret", WX_APP_SECRET);
		mAbRequestParams.put("code", ((SendAuth.Resp) resp).code);
		mAbRequestParams.put("grant_type", "authorization_code");
		mQkyApplication.mQkyHttpConfig.qkyWxAccessToken(mAbRequestParams, new WxResponseListener(true));
	}

	private void backToLogin() {
		AbToastUtil.showToast(this, "微信授权失败");
		startActivity(new Intent(this, MpLoginActivity.class));
		finish();
	}

	/**
	 * 先取access_token，再取微信用户信息
	 */
	private class WxResponseListener extends AbStringHttpResponseListener {

		/**
		 * True for the token step and false for the user-info step, so one class handles both
		 * replies.
		 */
		private final boolean isToken;

		WxResponseListener(boolean isToken) {
			this.isToken = isToken;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			JSONObject result = JSON.parseObject(content);
			// A body containing errcode is treated as a failure even though the HTTP call itself
			// succeeded.
			if (result == null || result.containsKey("errcode")) {
				backToLogin();
			} else if (isToken) {
				mAbRequestParams.put("access_token", result.getString("access_token"));
				mAbRequestParams.put("openid", result.getString("openid"));
				mQkyApplication.mQkyHttpConfig.qkyGetWxUserInfo(mAbRequestParams, new WxResponseListener(false));
			} else {
				WxUserInfoInsideDao dao = new WxUserInfoInsideDao(WXEntryActivity.this);
				dao.startWritableDatabase(false);
				// Every earlier profile is deleted first, so only the newest WeChat profile
				// remains stored.
				for (WxUserInfo old : dao.rawQuery("select * from WxUserInfo;", null, WxUserInfo.class)) {
					dao.delete(old.getId());
				}
				dao.insert(JSON.parseObject(content, WxUserInfo.class));
				dao.closeDatabase();
				startActivity(new Intent(WXEntryActivity.this, WxLoginActivity.class));
				finish();
			}
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			backToLogin();
		}

		@Override
		public void onFinish() {
		}
	}
}
