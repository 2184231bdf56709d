/*
 * Lets a user reset a forgotten password using a phone number, a verification code and a new
 * password. Requesting a code disables the code button and starts a one-second Timer. Each tick is
 * posted to a main-thread Handler that counts down from 60 and then re-enables the button, and the
 * code listener can stop the countdown early. Submitting sends the three values to the reset call.
 * A successful reply with a user replaces every stored User row with that user, caches it in the
 * application object and closes the page.
 */
package com.nortatec.maipian.app.login;

import android.annotation.SuppressLint;
import android.content.Context;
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

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 重置密码页面
 *
 */
public class ForgetPasswordActivity extends BaseActivity
{
    private Context mContext; 
    private String mAccount;
    private String mPassword;
    private String mVerifyCode;
    private AbTitleBar mAbTitleBar;
    /**
     * Created in the reset reply handler for each successful reply that leaves mUserInfo set;
     * nothing else in this class assigns it.
     */
    public UserInsideDao mUserInsideDao; 
    /**
     * Stays null until a code "1" reset reply carries a "user" field; a later reply without one
     * keeps the earlier value.
     */
    public User mUserInfo; 
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_find_password);
		// Must run after setAbContentView so the annotated fields below find their views in the
		// inflated layout and the @OnClick methods get bound.
		ViewUtils.inject(this);
		
		mContext = this;
		initTitleBar();
	}
	
	@ViewInject(R.id.ed_phone_num)
	private EditText mLoginAccount;
    
    @ViewInject(R.id.ed_password)
    private EditText mLoginPassword;
    
    @ViewInject(R.id.verification)
    private EditText mVerifyCodeView;
    
    @ViewInject(R.id.get_checknum)
    private TextView mGetChecknum;
    
	/**
     * 初始化标题栏
     *
     **/
	private void initTitleBar()
	{
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.find_password);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bar_bg);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.black));
	}
	
	@OnClick(R.id.reset_password)
    public void onSaveClick(View v)
    {
    	// Input is trimmed, so text made only of spaces counts as empty and is rejected below.
    	mAccount = mLoginAccount.getText().toString().trim();
    	mPassword = mLoginPassword.getText().toString().trim();
    	mVerifyCode = mVerifyCodeView.getText().toString().trim();
    	
    	// Fields are checked in the order account, password, code; only the first empty one is
    	// reported, and no request is sent.
    	if (TextUtils.isEmpty(mAccount))
        {
            //帐号不能为空
    		AbToastUtil.showToast(mContext, R.string.login_account_null_error);
        }
        else if (TextUtils.isEmpty(mPassword))
        {
            //密码不能为空
    		AbToastUtil.showToast(mContext, R.string.login_password_null_error);
        }
    	else if (TextUtils.isEmpty(mVerifyCode))
        {
            //验证码不能为空
    		AbToastUtil.showToast(mContext, R.string.login_verify_code_null_error);
        }
        else
        {     
        	// The reply to this request goes to ResetPassword; the same parameter keys are written
        	// again on each submit.
        	mAbRequestParams.put("phone", mAccount);
        	mAbRequestParams.put("password", mPassword);
        	mAbRequestParams.put("code", mVerifyCode);
        	mQkyApplication.mQkyHttpConfig.qkyResetPassword(mAbRequestParams, new ResetPassword());
        }
    }
	@OnClick(R.id.phone_clear)
	public void onPhoneClearClick(View v)
	{
		mLoginAccount.getText().clear();
	}
	@OnClick(R.id.password_clear)
	public void onPasswordClearClick(View v)
	{
		mLoginPassword.getText().clear();
	}
	
	@OnClick(R.id.get_checknum)
	public void onGetVerifyNum(View v){
		mAccount = mLoginAccount.getText().toString().trim();
		// Only the account is needed to ask for a code; an empty one just shows a toast and starts
		// no timer.
		if (TextUtils.isEmpty(mAccount))
        {
            //帐号不能为空
			AbToastUtil.showToast(mContext, R.string.login_phonenumber_null_error);
        }      
		else {
			//开始读秒
			TimerTask aTimerTask = new TimerTask()
			{
				public void run()
				{
					// Runs on the Timer's background thread, so it only posts message 1, and the
					// Handler applies the UI change on the thread that created it.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			// A daemon timer with delay 0 and period 1000 ms, so the first tick arrives at once
			// and shows 59.
			timer = new Timer(true);
			timer.schedule(aTimerTask, 0, 1000);
			// Disabling the button keeps a second click from starting another timer while this one
			// runs.
			mGetChecknum.setEnabled(false);
			mAbRequestParams.put("phone", mAccount);
			mAbRequestParams.put("type", "1");
			mQkyApplication.mQkyHttpConfig.qkyGetCode(mAbRequestParams, new getVerifyCodeHttpResponseListener()); 
		}
		
	}
	/**
	 * Shared by the tick and early-stop cases; both restore it to 60 when the countdown ends.
	 */
	private int countdown=60;
	/**
	 * Holds the timer of the latest code request; it is cancelled by the Handler and by onDestroy.
	 */
	private Timer timer;
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					// The decrement comes before the display, so ticks show 59, 58 ... 0. The 61st
					// tick brings the count to -1, and the same call then restores the label,
					// re-enables the button, resets the count to 60 and cancels the timer.
					countdown--;
					mGetChecknum.setText("("+countdown+")秒再次获取");
					if(countdown<0){
						mGetChecknum.setEnabled(true);
						mGetChecknum.setText("获取验证码");
						countdown = 60;
						timer.cancel();
					}
					break;
				// Sent by the code listener when the server answers "0" or the request fails. It stops
				// the countdown early so the user can ask again right away.
				case 2: //服务器返回发送失败 重置UI
					countdown = 60;
					mGetChecknum.setText("获取验证码");
					mGetChecknum.setEnabled(true);
					timer.cancel();
					break;
			}
		}
	};
	  
	/**
	 * 获取验证码
	 *
	 */
	private class getVerifyCodeHttpResponseListener extends AbStringHttpResponseListener
	{
		@Override
		public void onStart()
		{
	    	
		}
		@Override
		public void onSuccess(int statusCode, String content)
		{
			AbLogUtil.i(mContext, "获取验证码成功");
			// A body that parses to null skips both branches and only removes the dialog.
			JSONObject requestCode =  JSON.parseObject(content);
			if(requestCode != null){
		        // Code "0" shows the server message and sends message 2 so the button is free at
		        // once; code "1" only confirms sending and leaves the countdown running; any other
		        // code does nothing.
		        if ("0".equals(requestCode.getString("code")))
		        {
		        	AbToastUtil.showToast(mContext, requestCode.getString("msg"));
		        	Message aMessage = new Message();
					aMessage.what = 2;
					handler.sendMessage(aMessage);
		        }
		        else if ("1".equals(requestCode.getString("code")))
		        {
		        	AbToastUtil.showToast(mContext, R.string.login_verify_code_send_message);
		        	
		        }	
			}
    		
			// removeDialog is also called in onFinish, so the dialog is cleared whichever callback
			// ran.
			AbDialogUtil.removeDialog(mContext);
		}
		@Override
		public void onFailure(int statusCode, String content,
				Throwable error)
		{
			AbLogUtil.i(mContext, "获取验证码失败");
			AbToastUtil.showToast(mContext, "获取验证码失败");
			// A failed request also stops the countdown through message 2, the same way a "0"
			// reply does.
			handler.sendEmptyMessage(2);
		    AbLogUtil.i(mContext, "statusCode"+statusCode);
		    AbDialogUtil.removeDialog(mContext);
		}
		@Override
		public void onFinish()
		{
			AbDialogUtil.removeDialog(mContext);
		}
	} 
	
	/**
	 * 重置密码请求监听
	 *
	 */
	private class ResetPassword extends AbStringHttpResponseListener
	{
		@Override
		public void onStart()
		{
	    	
		}
		@Override
		public void onSuccess(int statusCode, String content)
		{
			JSONObject requestCode =  JSON.parseObject(content);
			if(requestCode != null){
		        // Code "0" shows the server's message and keeps the page open so the user can
		        // correct the input.
		        if ("0".equals(requestCode.getString("code")))
		        {
		        	AbToastUtil.showToast(mContext, requestCode.getString("msg"));
		        }
		        else if ("1".equals(requestCode.getString("code")))
		        {
		        	// Only a present "user" field replaces mUserInfo; otherwise any value from an
		        	// earlier reply is kept.
		        	if(requestCode.getString("user")!= null){
		        		//获取用户信息成功
		    			mUserInfo = JSON.parseObject(requestCode.getString("user"), User.class);
			        }else{
			        	AbLogUtil.i(mContext, "the user info is null");
			        }
		        	//查询User数据库，看是否已经存在。
					if(mUserInfo != null){
						//先填入系统缓存
						mQkyApplication.setmUser(mUserInfo);
						
						// The helper is opened for reading and writing before the query and the
						// deletes, and it is closed once the insert is done.
						mUserInsideDao = new UserInsideDao(mContext);
						mUserInsideDao.startReadableDatabase();
						mUserInsideDao.startWritableDatabase(false);
						// Each stored User row is deleted by id before the new user is inserted,
						// so the table ends up holding just this user; with an empty table the
						// loop is skipped.
						List<User> tmpUserInfoList = mUserInsideDao.rawQuery("select distinct * from User;", null , User.class);
						if(tmpUserInfoList.size() > 0){
							for(int i=0; i< tmpUserInfoList.size(); i++){
								mUserInsideDao.delete(tmpUserInfoList.get(i).getId());
							}
						}
						// An insert result of -1 only shows a toast; the page still reports
						// success and closes.
						if(mUserInsideDao.insert(mUserInfo) == -1){
							AbToastUtil.showToast(mContext, "登录用户信息写入数据库失败");
						}
						mUserInsideDao.closeDatabase();
						
						AbToastUtil.showToast(mContext, "密码修改成功");
						finish();
					}
					else
					{
						// Without a user, the page closes with no toast.
						finish();
					}	
					
		        }
			}
			
    		
			AbDialogUtil.removeDialog(mContext);
		}
		@Override
		public void onFailure(int statusCode, String content,
				Throwable error)
		{
			AbLogUtil.i(mContext, "注册失败");
			AbToastUtil.showToast(mContext, "密码修改失败");
		    AbLogUtil.i(mContext, "statusCode"+statusCode);
		    AbDialogUtil.removeDialog(mContext);
		}
		@Override
		public void onFinish()
		{
			AbDialogUtil.removeDialog(mContext);
		}
	} 

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from posting to the Handler after the page is gone; timer is null
		// if no code was ever requested.
		super.onDestroy();
		// 离开页面时停止倒计时
		if (timer != null) {
			timer.cancel();
		}
	}
}
