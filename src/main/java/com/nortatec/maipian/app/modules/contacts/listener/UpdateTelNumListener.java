/*
 * Handles an HTTP string reply: a successful reply is always logged, and only a "code" of "0"
 * brings its "msg" to the user as a toast. Failure writes the status code to the log without a
 * toast, and success, failure and finish each remove the dialog for mContext.
 */
package com.nortatec.maipian.app.modules.contacts.listener;

import android.content.Context;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class UpdateTelNumListener extends AbStringHttpResponseListener {
	private Context mContext;
	public UpdateTelNumListener(Context context) {
		mContext=context;
	}

	@Override
	public void onStart() {
		//开始执行前
	}

	@Override
	public void onSuccess(int statusCode, String content) {
		AbLogUtil.i(mContext, "更新拨号次数成功");
		// A null parse result skips the toast; the dialog is still removed.
		JSONObject requestCode = JSON.parseObject(content);
		if (requestCode != null) {
			if("0".equals(requestCode.getString("code"))){				
				//提示错误信息
				AbToastUtil.showToast(mContext, requestCode.getString("msg"));
			}
		}
		//请求后移除对话框
		AbDialogUtil.removeDialog(mContext);
	}

	@Override
	public void onFailure(int statusCode, String content, Throwable error) {
		AbLogUtil.i(mContext, "更新拨号次数失败");
		AbLogUtil.i(mContext, "statusCode" + statusCode);
		//请求失败后移除对话框
		AbDialogUtil.removeDialog(mContext);
	}

	@Override
	public void onFinish() {
		//请求完成后移除对话框
		AbDialogUtil.removeDialog(mContext);
	}
}
