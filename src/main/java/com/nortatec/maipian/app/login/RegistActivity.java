/*
 * Runs the registration screen: it reads phone number, password and verification code, asks the
 * server for a code and registers the account. A code request starts a Timer whose ticks go
 * through the Handler to count the code button down from 60 and then re-enable it; a rejected or
 * failed code request resets it early. A successful registration stores the returned User in the
 * application and as the only row of the local User table, then opens ContactMainActivity. Both
 * requests fill the same inherited mAbRequestParams object and are sent through
 * mQkyApplication.mQkyHttpConfig.
 */
package com.nortatec.maipian.app.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.db.UserInsideDao;
import com.nortatec.maipian.app.global.activty.BaseActivity;
import com.nortatec.maipian.app.model.personal.User;
import com.nortatec.maipian.app.modules.contacts.activity.ContactMainActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RegistActivity extends BaseActivity {

    private Context mContext;
    private AbTitleBar mAbTitleBar;
    @ViewInject(R.id.ed_phone_num)
    private EditText mLoginAccount;
    @ViewInject(R.id.ed_password)
    private EditText mLoginPassword;
    @ViewInject(R.id.verification)
    private EditText mVerifyCodeView;
    @ViewInject(R.id.get_checknum)
    private TextView mGetChecknum;
    private String mAccount;
    private String mPassword;
    private String mVerifyCode;
    /**
     * Seconds left before the code button is enabled again; the Handler decrements it once per
     * tick and sets it back to 60 whenever the countdown ends or is reset.
     */
    private int countdown = 60;
    /**
     * Created anew by each accepted code request and cancelled by the Handler or onDestroy; it
     * stays null until the first code request.
     */
    private Timer timer;
    public UserInsideDao mUserInsideDao;
    public User mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_register);
        // Must follow setAbContentView, because the @ViewInject fields and @OnClick methods bind
        // to views of the layout that call inflates.
        ViewUtils.inject(this);
        mContext = this;
        initTitleBar();
    }

    private void initTitleBar() {
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText(R.string.register);
        mAbTitleBar.setTitleBarBackground(R.drawable.title_bar_bg);
        mAbTitleBar.setTitleTextColor(
                getResources().getColor(R.color.black));
    }

    @OnClick(R.id.hac_accout)
    public void onHacAccoutClick(View v) {
        finish();
    }

    @OnClick(R.id.left_clear)
    public void onPhoneClearClick(View v) {
        mLoginAccount.getText().clear();
    }

    @OnClick(R.id.left_clear_password)
    public void onPasswordClearClick(View v) {
        mLoginPassword.getText().clear();
    }

    @OnClick(R.id.login_regist)
    public void onLoginClick(View v) {
        // Each field is trimmed, so input of only spaces counts as empty. The checks run in order,
        // and only the first missing value is reported.
        mAccount = mLoginAccount.getText().toString().trim();
        mPassword = mLoginPassword.getText().toString().trim();
        mVerifyCode = mVerifyCodeView.getText().toString().trim();
        if (TextUtils.isEmpty(mAccount)) {
            AbToastUtil.showToast(mContext, R.string.login_account_null_error);
        } else if (TextUtils.isEmpty(mPassword)) {
            AbToastUtil.showToast(mContext, R.string.login_password_null_error);
        } else if (TextUtils.isEmpty(mVerifyCode)) {
            AbToastUtil.showToast(mContext,
                    R.string.login_verify_code_null_error);
        } else {
            // These keys go into the params object that onGetVerifyNum also fills, and the filled
            // object is passed to qkyRegist with a RegistListener for the reply.
            mAbRequestParams.put("tel", mAccount);
            mAbRequestParams.put("password", mPassword);
            mAbRequestParams.put("code", mVerifyCode);
            mQkyApplication.mQkyHttpConfig.qkyRegist(mAbRequestParams, new RegistActivity.RegistListener());
        }
    }

    @OnClick(R.id.get_checknum)
    public void onGetVerifyNum(View v) {
        mAccount = mLoginAccount.getText().toString().trim();
        if (TextUtils.isEmpty(mAccount)) {
            AbToastUtil.showToast(mContext,
                    R.string.login_phonenumber_null_error);
        } else {
            // run() executes on the Timer's own thread, so it only posts message 1 and leaves
            // every view change to the Handler on the main thread.
            TimerTask aTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            // The Timer runs on a daemon thread. With delay 0 and period 1000 ms, the first tick
            // fires at once and shows 59.
            timer = new Timer(true);
            timer.schedule(aTimerTask, 0, 1000);
            // Disabling the button blocks a second tap from starting another Timer while this
            // countdown runs; the Handler enables it again.
            mGetChecknum.setEnabled(false);
            mAbRequestParams.put("phone", mAccount);
            mAbRequestParams.put("type", "0");
            mQkyApplication.mQkyHttpConfig.qkyGetCode(mAbRequestParams,
                    new getVerifyCodeHttpResponseListener());
        }
    }

    /**
     * Handles the registration reply as a JSON string. Code "0" shows the server's msg, and code
     * "1" means success. Any other code, or a body that parses to null, only removes the dialog.
     */
    private class RegistListener extends AbStringHttpResponseListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            AbLogUtil.i(mContext, "注册成功");
            JSONObject requestCode = JSON.parseObject(content);
            if (requestCode != null) {
                if ("0".equals(requestCode.getString("code"))) {
                    AbToastUtil.showToast(mContext,
                            requestCode.getString("msg"));
                } else if ("1".equals(requestCode.getString("code"))) {
                    // If the reply has no "user" entry, mUserInfo is left as it was, which is null
                    // unless an earlier reply set it.
                    if (requestCode.getString("user") != null) {
                        mUserInfo = JSON.parseObject(requestCode.getString(
                                "user"), User.class);
                    } else {
                        AbLogUtil.i(mContext, "the user info is null");
                    }
                    if (mUserInfo != null) {
                        // The user is held in the application object first, so that later screens
                        // can read it even if the database write fails.
                        mQkyApplication.setmUser(mUserInfo);
                        mUserInsideDao = new UserInsideDao(mContext);
                        mUserInsideDao.startReadableDatabase();
                        mUserInsideDao.startWritableDatabase(false);
                        // Every stored User is read and deleted by id, and then the new user is
                        // inserted, so the table ends up with this user as its only row.
                        List<User> tmpUserInfoList = mUserInsideDao
                                .rawQuery("select distinct * from User;", null,
                                        User.class);
                        if (tmpUserInfoList.size() > 0) {
                            for (int i = 0; i < tmpUserInfoList.size(); i++) {
                                mUserInsideDao.delete(tmpUserInfoList.get(i)
                                        .getId());
                            }
                        }
                        // The DAO's insert returning -1 is taken as a failed write. The user is
                        // told, but the flow still goes on to the contacts screen.
                        if (mUserInsideDao.insert(mUserInfo) == -1) {
                            AbToastUtil.showToast(mContext, "登录用户信息写入数据库失败");
                        }
                        mUserInsideDao.closeDatabase();
                        Intent intent = new Intent();
                        intent.setClass(mContext, ContactMainActivity.class);
                        // RESULT_OK is set before finish() so that the activity which opened this
                        // screen can tell the registration succeeded.
                        RegistActivity.this.setResult(RESULT_OK);
                        startActivity(intent);
                        finish();
                    } else {
                        AbToastUtil.showToast(mContext, "加载用户信息失败");
                    }
                }
            }
            // The dialog is removed in onSuccess, onFailure and onFinish, so it goes away
            // whichever callbacks the library calls.
            AbDialogUtil.removeDialog(mContext);
        }

        @Override
        public void onFailure(int statusCode, String content, Throwable error) {
            AbLogUtil.i(mContext, "注册失败");
            AbToastUtil.showToast(mContext, "注册失败");
            AbLogUtil.i(mContext, "statusCode" + statusCode);
            AbDialogUtil.removeDialog(mContext);
        }

        @Override
        public void onFinish() {
            AbDialogUtil.removeDialog(mContext);
        }
    }

    /**
     * Handles the reply to the code request. Here code "1" means the code was sent, and the
     * countdown keeps running; code "0" shows the server's msg and stops the countdown.
     */
    private class getVerifyCodeHttpResponseListener extends
            AbStringHttpResponseListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            AbLogUtil.i(mContext, "获取验证码成功");
            JSONObject requestCode = JSON.parseObject(content);
            if (requestCode != null) {
                if ("0".equals(requestCode.getString("code"))) {
                    AbToastUtil.showToast(mContext,
                            requestCode.getString("msg"));
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                } else if ("1".equals(requestCode.getString("code"))) {
                    AbToastUtil.showToast(mContext,
                            R.string.login_verify_code_send_message);
                }
            }
            AbDialogUtil.removeDialog(mContext);
        }

        @Override
        public void onFailure(int statusCode, String content, Throwable error) {
            AbLogUtil.i(mContext, "获取验证码失败");
            AbToastUtil.showToast(mContext, "获取验证码失败");
            // A network failure resets the button just as a rejection does, so the user need not
            // wait out the 60 seconds.
            handler.sendEmptyMessage(2);
            AbLogUtil.i(mContext, "statusCode" + statusCode);
            AbDialogUtil.removeDialog(mContext);
        }

        @Override
        public void onFinish() {
            AbDialogUtil.removeDialog(mContext);
        }
    }

    // what 1: countdown tick; what 2: reset the button after the code request was rejected
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Trace: tick 1 shows 59 and tick 60 shows 0. Tick 61 drops the value to -1,
                    // so the block below replaces the label, enables the button and cancels the
                    // Timer, giving about 60 seconds in all.
                    countdown--;
                    mGetChecknum.setText("(" + countdown + ")秒再次获取");
                    if (countdown < 0) {
                        mGetChecknum.setEnabled(true);
                        mGetChecknum.setText("获取验证码");
                        countdown = 60;
                        timer.cancel();
                    }
                    break;
                // Sent when the code request returns code "0" or fails, which aborts the countdown
                // early so the user can ask again.
                case 2:
                    countdown = 60;
                    mGetChecknum.setText("获取验证码");
                    mGetChecknum.setEnabled(true);
                    // timer is not null here, because message 2 comes only from the code listener,
                    // and that listener is passed to the request only after the Timer has been
                    // created.
                    timer.cancel();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开页面时停止倒计时
        if (timer != null) {
            timer.cancel();
        }
    }
}
