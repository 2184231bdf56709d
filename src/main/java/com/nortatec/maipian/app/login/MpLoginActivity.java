/*
 * Signs a user in with a phone number and password, or hands off to a WeChat login. onCreate reads
 * the cached WxUserInfo rows once, and the WeChat button later uses that list to choose between
 * the separate WeChat login page and a fresh authorization request. A successful phone login
 * replaces every stored User row with the returned user, caches it in the application object and
 * opens the contacts screen. The page also links to password reset and registration, closes itself
 * when registration returns RESULT_OK, reports page views to analytics and publishes itself
 * through a static accessor.
 */
package com.nortatec.maipian.app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ab.http.AbStringHttpResponseListener;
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
import com.nortatec.maipian.app.db.WxUserInfoInsideDao;
import com.nortatec.maipian.app.global.activty.BaseActivity;
import com.nortatec.maipian.app.model.personal.User;
import com.nortatec.maipian.app.model.weixin.WxUserInfo;
import com.nortatec.maipian.app.modules.contacts.activity.ContactMainActivity;
import com.nortatec.maipian.app.utils.MpCommonUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 手机号登录页面，也可发起微信登录
 *
 */
public class MpLoginActivity extends BaseActivity
{
    private Context mContext; 
    /**
     * A new dialog is created in onStart of each login request and dismissed in onFinish.
     */
    private Dialog mDialog;
    private String mAccount;
    private String mPassword;
    private AbTitleBar mAbTitleBar;
    /**
     * Read once in onCreate and not refreshed while the page lives.
     */
    private List<WxUserInfo> mWxUserInfoList;
    /**
     * Assigned in onCreate, so it holds the most recently created login page. It is null before
     * the first onCreate and once that page is destroyed.
     */
    private static MpLoginActivity mActivity;
    //IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api; 
	public UserInsideDao mUserInsideDao; 
	/**
	 * Null until a code "1" reply carries a user; a later reply without one reuses any earlier
	 * value.
	 */
	public User mUserInfo; 
	private WxUserInfoInsideDao mWxUserInfoInsideDao;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_mp_login);
		ViewUtils.inject(this);
		
		// The title bar is set up before mContext is assigned, which works because initTitleBar
		// does not use mContext.
		initTitleBar();
		mContext = this;
		mActivity = this;
		
		//通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		
		//初始化读取数据库
		mWxUserInfoInsideDao = new WxUserInfoInsideDao(this);
		// The helper is opened only for this one query and closed right after, so it is not held
		// for the page's lifetime.
		mWxUserInfoInsideDao.startReadableDatabase();
		mWxUserInfoList = mWxUserInfoInsideDao.rawQuery("select distinct * from WxUserInfo;", null , WxUserInfo.class);
		mWxUserInfoInsideDao.closeDatabase();
	}
	@ViewInject(R.id.ed_phone_num)
	private EditText mLoginAccount;
    
    @ViewInject(R.id.ed_password)
    private EditText mLoginPassword;
   
	/**
     * 初始化标题栏
     *
     **/
	private void initTitleBar()
	{
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.login_title);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bar_bg);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.black));
	}
	
	@OnClick(R.id.login_submit)
    public void onLoginClick(View v)
    {
    	// Input is trimmed, so blank text is treated as empty and no request is sent.
    	mAccount = mLoginAccount.getText().toString().trim();
    	mPassword = mLoginPassword.getText().toString().trim();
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
        else
        {     
        	mAbRequestParams.put("phone", mAccount);
        	mAbRequestParams.put("password", mPassword);
        	// The reply goes to PhoneLoginListener, whose onStart shows the progress dialog.
        	mQkyApplication.mQkyHttpConfig.qkyPhoneLogin(mAbRequestParams, new PhoneLoginListener());
        }
    }
	/**
	 * 登录请求监听
	 *
	 */
	private class PhoneLoginListener extends AbStringHttpResponseListener
	{
		@Override
		public void onStart()
		{
			mDialog = MpCommonUtils.createProgressDialog(mContext,"登录中...");
			mDialog.show();
		}
		@Override
		public void onSuccess(int statusCode, String content)
		{
			AbLogUtil.i(mContext, "登陸成功");
			JSONObject requestCode =  JSON.parseObject(content);
			if(requestCode != null){
		        // Code "0" shows the server message and leaves the page open; codes other than "0"
		        // and "1" are ignored.
		        if ("0".equals(requestCode.getString("code")))
		        {
		        	AbToastUtil.showToast(mContext, requestCode.getString("msg"));
		        }
		        else if ("1".equals(requestCode.getString("code")))
		        {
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
						
						// This is the same replacement as on the reset page: all stored User rows
						// are deleted by id and then this user is inserted, and a failed insert
						// (-1) only shows a toast.
						mUserInsideDao = new UserInsideDao(mContext);
						mUserInsideDao.startReadableDatabase();
						mUserInsideDao.startWritableDatabase(false);
						List<User> tmpUserInfoList = mUserInsideDao.rawQuery("select distinct * from User;", null , User.class);
						if(tmpUserInfoList.size() > 0){
							for(int i=0; i< tmpUserInfoList.size(); i++){
								mUserInsideDao.delete(tmpUserInfoList.get(i).getId());
							}
						}
						if(mUserInsideDao.insert(mUserInfo) == -1){
							AbToastUtil.showToast(mContext, "登录用户信息写入数据库失败");
						}
						mUserInsideDao.closeDatabase();
						
						// The contacts screen is started before this page finishes, so navigation
						// goes straight there.
						Intent intent = new Intent();
						intent.setClass(mContext, ContactMainActivity.class);
						startActivity(intent);
						
						finish();
					}
					else
					{
						// With no user available, the page stays open and shows a toast.
						AbToastUtil.showToast(mContext, "加载用户信息失败");
					}	
		        }
			}
		}
		@Override
		public void onFailure(int statusCode, String content, Throwable error)
		{
			AbLogUtil.i(mContext, "登陆失败");
			AbToastUtil.showToast(mContext, "登陆失败");
		    AbLogUtil.i(mContext, "statusCode"+statusCode);
		}
		@Override
		public void onFinish()
		{
			//dismiss dialog
	    	if(mDialog != null){
				mDialog.dismiss();
			}
		}
	} 
	
	
	
	@OnClick(R.id.wx_login)
	public void onWxLoginClick(View v)
	{
		// A non-empty cached list means a WeChat user was stored before, so the WeChat login page
		// opens instead of a new authorization.
		if(mWxUserInfoList != null && mWxUserInfoList.size() >0){
			Intent intent = new Intent();
			intent.setClass(mContext, WxLoginActivity.class);
			startActivity(intent);
		}else{
			// 请求微信授权
			//send oauth request
			final SendAuth.Req req = new SendAuth.Req();
			// The scope asks for user info, and the state string travels with the request so the
			// reply can be matched to it.
			req.scope = "snsapi_userinfo";
			req.state = "nortatec_maipian";
			api.sendReq(req);
		}
		
		// The page finishes in both branches, so it is already closed when the WeChat flow
		// continues.
		finish();
	}
	
	@OnClick(R.id.forget_password)
	public void onForgetPasswordClick(View v){
		Intent intent = new Intent(this, ForgetPasswordActivity.class);
    	startActivity(intent);
	}
	
	@OnClick(R.id.regist_user)
	public void onRegistClick(View v)
	{
		Intent intent = new Intent(this, RegistActivity.class);
    	// Request code 0 is matched in onActivityResult so this page closes after a successful
    	// registration.
    	startActivityForResult(intent,0);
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
	
	public static MpLoginActivity getmActivity() {
		// Returns null before any login page is created and after the latest one is destroyed.
		return mActivity;
	}
	
	/**
	 * UMENG 云分析
	 */  
	@Override
    protected void onResume() {
		super.onResume();
		// The page start here pairs with the page end in onPause under the same page name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("MpLoginActivity"); 
		MobclickAgent.onEvent(mContext, "MpLoginActivity");
	} 
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MpLoginActivity"); 
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is cleared only if no newer page has taken it, so the late destroy of an old
		// page does not erase a newer reference.
		if (mActivity == this) {
			mActivity = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requetcode,int resultcode,Intent date)
	{
		switch (requetcode)
		{
			//注册页面返回成功时，直接关闭界面
			case 0:
				// Any other result, such as the user backing out, leaves the login page open.
				if(resultcode == Activity.RESULT_OK)
				{
                    finish();
                }
                break;
			default:
				// Other request codes are passed on to the base class.
				super.onActivityResult(requetcode, resultcode, date);
		}
	}
}
