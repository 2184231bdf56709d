/*
 * Watches connectivity broadcasts and shows a full-width network dialog on the activity passed to
 * the constructor when the connection drops. When it comes back, it dismisses the dialog and shows
 * a tip. The activity and dialog are static, so the last receiver constructed decides which
 * activity every instance uses.
 */
package com.nortatec.maipian.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.WindowManager;

import com.lidroid.xutils.util.LogUtils;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.global.activty.BaseActivity;
import com.nortatec.maipian.core.utils.ToastUtil;
import com.nortatec.maipian.core.utils.network.NetWorkDialog;
import com.nortatec.maipian.core.utils.network.NetWorkUtil;

/**
 * 监听网络连接状态
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    private static BaseActivity mBaseActivity;
    private static NetWorkDialog mNetWorkDialog;

    /**
     * When the dialog was cleared after reconnecting, this builds a new one without storing it;
     * onReceive stores the result.
     */
    public synchronized static NetWorkDialog getNetWorkDialog() {
        if (null != mNetWorkDialog) {
            return mNetWorkDialog;
        } else {
            return new NetWorkDialog(mBaseActivity);
        }
    }

    public NetBroadcastReceiver(BaseActivity iBaseActivity) {
        mBaseActivity = iBaseActivity;
        mNetWorkDialog = new NetWorkDialog(mBaseActivity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            int netWorkType = NetWorkUtil.getAPNType(context);
            mNetWorkDialog = getNetWorkDialog();
            LogUtils.e("当前网络状态............." + netWorkType);
            if (!NetWorkUtil.isNetworkConnected(context)) {
                LogUtils.e("网络已断开.............");
                mNetWorkDialog.show();
                WindowManager windowManager = mBaseActivity.getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                WindowManager.LayoutParams lp = mNetWorkDialog.getWindow().getAttributes();
                // Widens the dialog to the display width, set on the window after show().
                lp.width = display.getWidth();
                mNetWorkDialog.getWindow().setAttributes(lp);
                mNetWorkDialog.setCanceledOnTouchOutside(false);
            } else {
                LogUtils.i("网络已连接.............");
                // The tip appears only if the dialog is showing, so a connect broadcast with no
                // earlier drop stays silent.
                if (mNetWorkDialog != null && mNetWorkDialog.isShowing()) {
                    ToastUtil.showTips(R.drawable.core_tips_smile, "网络已连接", context);
                    mNetWorkDialog.dismiss();
                    // Cleared so the next disconnect gets a new dialog from getNetWorkDialog.
                    mNetWorkDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
