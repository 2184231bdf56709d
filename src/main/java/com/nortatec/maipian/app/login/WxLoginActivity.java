/*
 * Binds a stored third-party login identity to a phone account, then signs the user in. onCreate
 * reads the first saved login record to get its unionid and to prefill the avatar, the name and
 * the profile extras kept in fields. onGetVerifyNum starts a one-second Timer whose ticks reach
 * the views through handler while the code request runs. onBindClick sends the bind request; on
 * code "1" its listener fetches the user by unionid, and that second listener replaces the local
 * User table, hands the user to the application and opens the contacts screen.
 */
package com.nortatec.maipian.app.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.nortatec.maipian.app.db.WxUserInfoInsideDao;
import com.nortatec.maipian.app.frame.utils.LogUtils;
import com.nortatec.maipian.app.global.activty.BaseActivity;
import com.nortatec.maipian.app.model.personal.User;
import com.nortatec.maipian.app.model.weixin.WxUserInfo;
import com.nortatec.maipian.app.modules.contacts.activity.ContactMainActivity;
import com.nortatec.maipian.app.utils.MpCommonUtils;
import com.nortatec.maipian.core.widget.image.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 文件:WxLoginActivity.java 描述:微信登陆activity
 */

public class WxLoginActivity extends BaseActivity {

	private Context mContext;
	public User mUserInfo;
	private AbTitleBar mAbTitleBar;
	@ViewInject(R.id.ed_logon_name)
	private EditText mName;
	@ViewInject(R.id.ed_phone_num)
	private EditText mPhoneNumEdit;
	@ViewInject(R.id.ed_zhiwei)
	private EditText mEdZhiWei;
	@ViewInject(R.id.ed_hangye)
	private EditText mEdHangYe;
	@ViewInject(R.id.ed_mail)
	private EditText mEdMail;
	@ViewInject(R.id.ed_gongsi)
	private EditText mEdGongSi;
	@ViewInject(R.id.ed_qqnumber)
	private EditText mEdQQNumber;
	@ViewInject(R.id.verification)
	private EditText mVertifyEdit;
	private String mNameStr = "";
	private String mPhoneStr = "";
	private String mJobStr = "";
	private String mIndustryStr = "";
	private String mMailStr = "";
	private String mQQStr = "";
	private String mCompanyStr = "";
	private String mVerifyCode = "";
	@ViewInject(R.id.phone_clear)
	private ImageView mClear;
	@ViewInject(R.id.name_clear)
	private ImageView mNameClear;
	@ViewInject(R.id.get_checknum)
	private TextView mGetChecknum;
	/**
	 * Created anew by each valid tap on the code button; the button stays disabled while it
	 * counts, so the button starts only one countdown at a time.
	 */
	private Timer timer;
	/**
	 * Seconds left before another code may be requested; handler lowers it on each tick and sets
	 * it back to 60 when the countdown ends or the code request fails.
	 */
	private int countdown = 60;
	@ViewInject(R.id.avatar)
	private RoundedImageView mAvater;
	/**
	 * Key sent with both the bind request and the user lookup; stays null when no saved login
	 * record exists.
	 */
	private String mUnionid;
	private WxUserInfoInsideDao mWxUserInsideDao;
	private WxUserInfo mWxUserInfo;
	/**
	 * 头像地址
	 */
	private String mHeadUri = "";
	@ViewInject(R.id.bind)
	private TextView mBindTextView;

	/**
	 * Built on the thread that constructs the activity, so ticks posted from the Timer thread are
	 * applied to the views on that thread's looper.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 倒计时
			case 1:

				// The Timer fires first at once, so the label reads 59 at once and 60-k after k
				// ticks; the 61st tick, about 60 seconds in, takes the count to -1 and restores
				// the button in the same pass.
				countdown--;

				mGetChecknum.setText("(" + countdown + ")秒再次获取");

				if (countdown < 0) {
					mGetChecknum.setEnabled(true);
					mGetChecknum.setText("获取验证码");
					countdown = 60;
					// Stops the Timer thread from posting more ticks; a later tap builds a new
					// Timer.
					timer.cancel();
				}

				break;

			// 验证码获取失败，重置按钮
			case 2:
				// Sent when the server refuses to send a code or the request fails. It restores the
				// button and count at once instead of waiting out the countdown.
				countdown = 60;
				mGetChecknum.setText("获取验证码");
				mGetChecknum.setEnabled(true);
				timer.cancel();
				break;

			default:
				break;
			}
		}
	};
	private UserInsideDao mUserInsideDao;

	private String mUserGender = "";
	private String mProvince = "";
	private String mNickName = "";
	private String mCity = "";
	private String mCountry = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_login_wxbind);
		ViewUtils.inject(this);
		mContext = this;
		// 初始化titlebar
		initTitleBar();

		// 从本地数据库获微信登陆后获取的UNION_ID
		mWxUserInsideDao = new WxUserInfoInsideDao(mContext);
		mWxUserInsideDao.startReadableDatabase();
		// Only the first row is used; an empty table leaves mWxUserInfo and mUnionid null and the
		// form without prefilled values.
		List<WxUserInfo> tmpWxUserInfoList = mWxUserInsideDao.rawQuery("select distinct * from WxUserInfo;", null,
				WxUserInfo.class);
		if (tmpWxUserInfoList.size() > 0) {
			mWxUserInfo = tmpWxUserInfoList.get(0);
			mUnionid = tmpWxUserInfoList.get(0).getUnionid();
			AbLogUtil.i(mContext, "WxUserInfo" + tmpWxUserInfoList.get(0));
		}
		mWxUserInsideDao.closeDatabase();
		// 设置微信三方登陆的用户头像，昵称等信息
		if (mWxUserInfo != null) {

			// 设置用户头像
			if (!TextUtils.isEmpty(mWxUserInfo.getHeadimgurl())) {
				mHeadUri = mWxUserInfo.getHeadimgurl();
				mAbImageLoader.display(mAvater, mWxUserInfo.getHeadimgurl());
			}

			// 设置用户呢称
			if (!TextUtils.isEmpty(mWxUserInfo.getNickname())) {
				// The nickname fills the editable name field and is also kept apart in mNickName,
				// so the user's edits change only the truename parameter and not nickname.
				mName.setText(mWxUserInfo.getNickname());
			}

			// 城市信息
			if (!TextUtils.isEmpty(mWxUserInfo.getCity())) {
				mCity = mWxUserInfo.getCity();
			}

			// 国家信息
			if (!TextUtils.isEmpty(mWxUserInfo.getCountry())) {
				mCountry = mWxUserInfo.getCountry();
			}

			// 昵称信息
			if (!TextUtils.isEmpty(mWxUserInfo.getNickname())) {
				mNickName = mWxUserInfo.getNickname();
			}

			// 省份信息
			if (!TextUtils.isEmpty(mWxUserInfo.getProvince())) {
				mProvince = mWxUserInfo.getProvince();
			}

			// 性别信息
			if (!TextUtils.isEmpty(mWxUserInfo.getSex())) {
				mUserGender = mWxUserInfo.getSex();
			}

		}

	}

	/**
	 * 初始化ititlebar
	 */
	private void initTitleBar() {
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.login_title);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bar_bg);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.black));
	}

	@OnClick(R.id.phone_clear)
	public void onPhoneClearClick(View view) {
		mPhoneNumEdit.getText().clear();
	}

	@OnClick(R.id.name_clear)
	public void onNameClearClick(View view) {
		mName.getText().clear();
	}

	@OnClick(R.id.bind)
	public void onBindClick(View view) {
		// Fields are read and trimmed at tap time; name, phone and code are checked in that order,
		// and only the first empty one is reported.
		mNameStr = mName.getText().toString().trim();
		mPhoneStr = mPhoneNumEdit.getText().toString().trim();
		mJobStr = mEdZhiWei.getText().toString().trim();
		mMailStr = mEdMail.getText().toString().trim();
		mCompanyStr = mEdGongSi.getText().toString().trim();
		mIndustryStr = mEdHangYe.getText().toString().trim();
		mQQStr = mEdQQNumber.getText().toString().trim();
		mVerifyCode = mVertifyEdit.getText().toString().trim();
		// 姓名
		if (TextUtils.isEmpty(mNameStr)) {
			AbToastUtil.showToast(mContext, R.string.login_name_null_error);
		}// 手机
		else if (TextUtils.isEmpty(mPhoneStr)) {
			AbToastUtil.showToast(mContext, R.string.login_phonenumber_null_error);
		}// 验证码
		else if (TextUtils.isEmpty(mVerifyCode)) {
			AbToastUtil.showToast(mContext, R.string.login_verify_code_null_error);
		} else {
			// 将信息放到请求参数中
			mAbRequestParams.put("unionid", mUnionid);
			mAbRequestParams.put("tel", mPhoneStr);
			mAbRequestParams.put("nickname", mNickName);
			mAbRequestParams.put("truename", mNameStr);
			// 验证码参数
			mAbRequestParams.put("code", mVerifyCode);

			// Optional fields go out as empty strings when left blank, as do the profile extras
			// that the saved record lacked.
			mAbRequestParams.put("post", mJobStr);
			mAbRequestParams.put("industry", mIndustryStr);
			mAbRequestParams.put("company", mCompanyStr);

			mAbRequestParams.put("qq", mQQStr);
			mAbRequestParams.put("email", mMailStr);
			mAbRequestParams.put("gender", mUserGender);
			mAbRequestParams.put("head_url", mHeadUri);

			mAbRequestParams.put("province", mProvince);
			mAbRequestParams.put("city", mCity);
			mAbRequestParams.put("country", mCountry);
			// The response goes to PhoneBindHttpResponseListener, which moves on to the user
			// lookup only when the bind succeeds.
			mQkyApplication.mQkyHttpConfig.qkyPhoneBind(mAbRequestParams, new PhoneBindHttpResponseListener());
		}
	}

	/**
	 * 
	 * 手机验证码
	 */
	@OnClick(R.id.get_checknum)
	public void onGetVerifyNum(View view) {
		mPhoneStr = mPhoneNumEdit.getText().toString().trim();
		// The number must pass the mobile-number check before any timer starts or request is sent.
		if (!MpCommonUtils.isMobileNO(mPhoneStr)) {
			AbToastUtil.showToast(mContext, R.string.login_phonenumber_error);
		} else {
			TimerTask aTimerTask = new TimerTask() {

				@Override
				public void run() {

					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			timer = new Timer(true);
			// A delay of 0 and a period of 1000 ms give a first tick at once and then one tick per
			// second; true makes the timer thread a daemon.
			timer.schedule(aTimerTask, 0, 1000);
			
			// 倒计时期间禁用按钮，并请求验证码
			mGetChecknum.setEnabled(false);
			mAbRequestParams.put("phone", mPhoneStr);
			// The countdown runs whatever the answer; a refusal or a failure posts message 2 to
			// end it early.
			mQkyApplication.mQkyHttpConfig.qkyVerifyCode(mAbRequestParams, new getVerifyCodeHttpResponseListener());
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onResume(this);
		// The page start here is matched by onPageEnd in onPause, which uses the same page name.
		MobclickAgent.onPageStart("WxLoginActivity"); // 统计页面
		MobclickAgent.onEvent(mContext, "WxLoginActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WxLoginActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开页面时停止倒计时
		if (timer != null) {
			// Without this, ticks would keep updating the views of an activity that is gone.
			timer.cancel();
		}
	}

	/**
	 * 注册绑定监听事件
	 */
	private class PhoneBindHttpResponseListener extends AbStringHttpResponseListener {
		// 获取数据成功会调用这里
		@Override
		public void onSuccess(int statusCode, String content) {
			AbLogUtil.i(mContext, "注册成功");
			// 的到返回码
			JSONObject requestCode = JSON.parseObject(content);

			// Only codes "0" and "1" are acted on; any other code, or a null parse result, just
			// dismisses the dialog.
			if (requestCode != null) {
				// 返回0时提示服务端消息
				if ("0".equals(requestCode.getString("code"))) {

					AbToastUtil.showToast(mContext, requestCode.getString("msg"));

				}// 绑定成功返回1，再获取用户信息
				else if ("1".equals(requestCode.getString("code"))) {
					// A successful bind does not carry the user; it is fetched in a second request
					// keyed by the same unionid.
					mAbRequestParams.put("unionid", mUnionid);
					mQkyApplication.mQkyHttpConfig.qkyGetUserinfoByUnionid(mAbRequestParams,
							new getUserInfoHttpResponseListener());
				}
			}

			AbDialogUtil.removeDialog(mContext);
		}

		// 开始执行前
		@Override
		public void onStart() {
		}

		// 失败，调用
		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			AbLogUtil.i(mContext, "注册失败");
			AbLogUtil.i(mContext, "statusCode" + statusCode);
			AbDialogUtil.removeDialog(mContext);
		}

		// 完成后调用，失败，成功
		@Override
		public void onFinish() {
			AbDialogUtil.removeDialog(mContext);
		}
	}

	/**
	 * 获取验证码
	 */
	private class getVerifyCodeHttpResponseListener extends AbStringHttpResponseListener {

		// 获取数据成功会调用这里
		@Override
		public void onSuccess(int statusCode, String content) {
			AbLogUtil.i(mContext, "获取验证码成功");
			JSONObject requestCode = JSON.parseObject(content);
			if (requestCode != null) {
				// Code "0" means the server refused, and message 2 resets the countdown at once;
				// code "1" leaves the countdown running.
				if (("0").equals(requestCode.getString("code"))) {

					// 出警告，并重置获取验证码按钮
					AbToastUtil.showToast(mContext, requestCode.getString("msg"));
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);

				} else if (("1").equals(requestCode.getString("code"))) {

					// 提示验证码已发送成功
					AbToastUtil.showToast(mContext, R.string.login_verify_code_send_message);
				}
			}

			AbDialogUtil.removeDialog(mContext);
		}

		@Override
		public void onStart() {

		}

		// 失败，调用
		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			AbLogUtil.i(mContext, "获取验证码失败");
			AbToastUtil.showToast(mContext, "获取验证码失败");
			// A network failure restores the button through the same message that the refusal path
			// uses.
			handler.sendEmptyMessage(2);
			AbLogUtil.i(mContext, "statusCode" + statusCode);
			AbDialogUtil.removeDialog(mContext);
		}

		// 完成后调用，失败，成功
		@Override
		public void onFinish() {
			AbDialogUtil.removeDialog(mContext);
		}

	}

	/**
	 * 获取个人信息
	 */
	private class getUserInfoHttpResponseListener extends AbStringHttpResponseListener {

		// 获取数据成功会调用这里
		@Override
		public void onSuccess(int statusCode, String content) {
			AbLogUtil.i(mContext, "获取用户信息成功");
			// 的到返回码
			JSONObject requestCode = JSON.parseObject(content);

			if (requestCode != null) {
				// 返回0时提示服务端消息
				if ("0".equals(requestCode.getString("code"))) {

					AbToastUtil.showToast(mContext, requestCode.getString("msg"));

				}// 验证成功会反回1，同时返回用户信息
				else if ("1".equals(requestCode.getString("code"))) {
					// When no user field is present, this step only writes a log line.
					if (requestCode.getString("user") != null) {
						mUserInfo = JSON.parseObject(requestCode.getString("user"), User.class);
					} else {
						AbLogUtil.i(mContext, "the user info is null");
					}

					if (mUserInfo != null) {
						// 传值给applcation进行对象保存
						mQkyApplication.setmUser(mUserInfo);
						Log.e("devtag", "mUserInfo = " + mUserInfo.toString());
						// 写入到数据库中去
						mUserInsideDao = new UserInsideDao(mContext);
						mUserInsideDao.startReadableDatabase();
						mUserInsideDao.startWritableDatabase(false);
						// Every existing User row is deleted before the insert, so after this
						// block the table holds only the signed-in user.
						List<User> tmpUserInfoList = mUserInsideDao.rawQuery("select distinct * from User;", null,
								User.class);
						if (tmpUserInfoList.size() > 0) {
							for (int i = 0; i < tmpUserInfoList.size(); i++) {
								mUserInsideDao.delete(tmpUserInfoList.get(i).getId());
							}
						}
						long aUserId = mUserInsideDao.insert(mUserInfo);
						// insert returns -1 on failure; the toast reports it, but sign-in still
						// goes ahead with the user already held by the application.
						if (aUserId == -1) {
							AbToastUtil.showToast(mContext, "登录用户信息写入数据库失败");

						}
						Intent intent = new Intent(mContext, ContactMainActivity.class);
						startActivity(intent);
						// finish removes this screen so that Back does not return to the bind
						// form.
						finish();
						LogUtils.e("devtag", "aUserId = " + aUserId);
						mUserInsideDao.closeDatabase();
					}
				}
			}

			AbDialogUtil.removeDialog(mContext);
		}

		// 开始执行前
		@Override
		public void onStart() {
			// Shown only for the user lookup; onSuccess, onFailure and onFinish each remove it.
			AbDialogUtil.showProgressDialog(WxLoginActivity.this, R.drawable.core_progress_circular, "正在验证您的信息,请稍候..");
		}

		// 失败，调用
		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			AbLogUtil.i(mContext, "获取用户信息失败");
			AbLogUtil.i(mContext, "statusCode" + statusCode);
			AbDialogUtil.removeDialog(mContext);
		}

		// 完成后调用，失败，成功
		@Override
		public void onFinish() {
			AbDialogUtil.removeDialog(mContext);
		}
	}

	/**
	 * 
	 * 用手机登陆
	 */
	@OnClick(R.id.use_phone_account)
	public void onUsePhoneAccoutClick(View view) {
		// Switches to the phone-number login screen and closes this one.
		Intent intent = new Intent(mContext,MpLoginActivity.class);
		startActivity(intent);
		finish();
	}
}
