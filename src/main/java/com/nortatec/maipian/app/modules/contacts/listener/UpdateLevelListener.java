/*
 * Reacts to the string reply of an HTTP request: a body whose "code" is "0" has its "msg" shown as
 * a toast, "1" only writes a log line, and other codes show nothing. On failure only the status
 * code is logged.
 */
package com.nortatec.maipian.app.modules.contacts.listener;

import android.content.Context;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class UpdateLevelListener extends AbStringHttpResponseListener {
	public Context mContext;

	public UpdateLevelListener(Context context){
		mContext=context;
	}

	@Override
	public void onStart() {}

	@Override
	public void onSuccess(int statusCode, String content) {
		// A null parse result skips the code checks, but the dialog is still removed below.
		JSONObject requestCode = JSON.parseObject(content);
		if (requestCode != null) {
			if("0".equals(requestCode.getString("code"))){  				
				//提示错误信息
				AbToastUtil.showToast(mContext, requestCode.getString("msg"));
			}else if("1".equals(requestCode.getString("code"))){
				//关注成功,记录日志
               AbLogUtil.i(mContext, "关注成功");
			}
		}
		//请求后移除对话框
		AbDialogUtil.removeDialog(mContext);
	}

	@Override
	public void onFailure(int statusCode, String content, Throwable error) {
		AbLogUtil.i(mContext, "关注失败");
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
