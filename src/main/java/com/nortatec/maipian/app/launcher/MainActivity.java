/*
 * Launch screen: onCreate reads the first stored User from the local database and starts a
 * fade-in-scale animation on the login image, and the animation's end triggers a server version
 * check. The version reply either shows an update dialog or calls startApp, which routes by the
 * stored user. With no stored user it opens MpLoginActivity. A stored user with a unionid but an
 * empty v_password is checked with the server first. Any other stored user goes straight to
 * ContactMainActivity. The verification reply replaces the stored User rows with the server's
 * user, then opens ContactMainActivity for code "1" and WxLoginActivity otherwise. mDbUser and
 * mUnionid are set in onCreate and read in startApp, and both requests fill the inherited
 * mAbRequestParams map.
 */
package com.nortatec.maipian.app.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.db.UserInsideDao;
import com.nortatec.maipian.app.global.activty.BaseActivity;
import com.nortatec.maipian.app.login.MpLoginActivity;
import com.nortatec.maipian.app.login.WxLoginActivity;
import com.nortatec.maipian.app.model.personal.User;
import com.nortatec.maipian.app.modules.contacts.activity.ContactMainActivity;
import com.nortatec.maipian.core.utils.CommonUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 启动页
 * 
 * 
 */
public class MainActivity extends BaseActivity {

	public Context mContext;
    private MainActivity mActivity;
    /**
     * User parsed from the verification reply; null until a reply carries a "user" field.
     */
    public User mUserInfo;
    /**
     * First row of the User table read in onCreate; null sends startApp to the login screen.
     */
    private User mDbUser;
    private Animation mFadeInScale;
	@ViewInject(R.id.btn_login)
	private ImageView mLoginBtn;

    //该用户对应的数据库操作类
	private UserInsideDao mUserInsideDao;
	private IWXAPI api;

	private String mUnionid;//从数据库中获取的用户unionid
	
	/**
	 * Address opened by the update dialog's download button.
	 */
	private static final String APK_DOWNLOAD_PATH = "https://apk.example/file/Do/downFile?file_id=1136";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		mActivity = this;
		mContext = this;
		// Creates the WeChat API instance and registers the app id with it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");

		// initAnim inside init creates mFadeInScale, so init must run before setListener attaches
		// a listener to it.
		init();
		setListener();
		
		mUserInsideDao = new UserInsideDao(mContext);
        mUserInsideDao.startReadableDatabase();
		// Only the first row is used; an empty table leaves mDbUser and mUnionid null.
		List<User> tmpUserInfoList = mUserInsideDao.rawQuery("select distinct * from User;", null, User.class);
		if(tmpUserInfoList.size() > 0){
		    mDbUser = tmpUserInfoList.get(0);
			mQkyApplication.setmUser(tmpUserInfoList.get(0));
			mUnionid = tmpUserInfoList.get(0).getUnionid();
			AbLogUtil.i(mContext, "tmpUserInfoList = " + tmpUserInfoList);
		}
		mUserInsideDao.closeDatabase();
		MobclickAgent.openActivityDurationTrack(false);
	}

	private void init(){
		initAnim();
		mLoginBtn.setAnimation(mFadeInScale);
	}
	private void initAnim(){
	    mFadeInScale = AnimationUtils.loadAnimation(this, R.anim.launcher_fade_in_scale);
	    // The duration set here overrides the one in the animation resource, and fill-after keeps
	    // the image at its final frame.
	    mFadeInScale.setDuration(1000);
		mFadeInScale.setFillAfter(true);
	}

	private void setListener(){
		mFadeInScale.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Goes into the shared params map; startApp later adds "unionid" to the same map
				// for the verification call.
				mAbRequestParams.put("type", "0");
				mQkyApplication.mQkyHttpConfig.qkyGetAppVersion(mAbRequestParams, new qkyGetAppVersionListener());
			}
		});
	}
	
	private void startApp(){
		if(mDbUser!=null){
			// Example: unionid "abc" with empty v_password triggers the server check, while a
			// non-empty v_password or an empty unionid skips it.
			if(!TextUtils.isEmpty(mUnionid) && TextUtils.isEmpty(mDbUser.getV_password())){//加强登陆验证
				mAbRequestParams.put("unionid", mUnionid);
				mQkyApplication.mQkyHttpConfig.qkyCheckUserIsVerify(mAbRequestParams, new checkUserIsVerifyListener());
			}else{
				Intent intent = new Intent();
				intent.setClass(mActivity, ContactMainActivity.class);
				startActivity(intent);
				finish();
			}
		}else{
			Intent intent = new Intent();
			intent.setClass(mActivity, MpLoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
    /**
     * Handles the version reply so that a check never blocks launch: failure, a null parse, an
     * unknown code, a missing version or a version that is not older all call startApp, and even
     * the update dialog calls startApp on either button.
     */
    private class qkyGetAppVersionListener extends AbStringHttpResponseListener{

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			AbLogUtil.i(mContext,"获取成功");
			com.alibaba.fastjson.JSONObject requestCode = JSON.parseObject(content);
			if (requestCode != null) {
				// Code "0" continues directly, while code "1" carries a "version" field to compare
				// with the installed one.
				if ("0".equals(requestCode.getString("code"))) {
					startApp();
				} else if ("1".equals(requestCode.getString("code"))) {
					String currentVersion = CommonUtils.getCurrentVersion(mContext);
					String serverVersion = requestCode.getString("version");
					Log.i("CommonUtils", "currentVersion = " + currentVersion + "serverVersion = " + serverVersion);
					if(TextUtils.isEmpty(currentVersion) || TextUtils.isEmpty(serverVersion)){
						startApp();
					}else{
						if(compareVersion(currentVersion, serverVersion) < 0){//当前版本小于服务器版本
							showUpdateDialog();
						}else{
							startApp();
						}
					}
				}else{
					startApp();
				}
			}else{
				startApp();
			}
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			AbLogUtil.i(mContext,"获取版本信息失败");
			startApp();
		}

		@Override
		public void onFinish() {
		}
    	
    }
	
	//按点分隔逐段比较版本号，数字段按数值比较
	private static int compareVersion(String current, String server) {
		// Splits on a literal dot, so "1.2" becomes ["1","2"] and "1.10" becomes ["1","10"].
		String[] a = current.split("\\."), b = server.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// A missing segment counts as "0", so "1.2" and "1.2.0" compare equal.
			String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
			// Segments of one to 18 digits are compared as longs, which cannot overflow at that
			// length, so "1.2" vs "1.10" gives 2 < 10 and returns negative; any other pair falls
			// back to case-insensitive text order, so "2a" vs "10" is positive because '2' > '1'.
			int c = x.matches("\\d{1,18}") && y.matches("\\d{1,18}") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareToIgnoreCase(y);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * The download button opens the address through ACTION_VIEW on a new thread and then
	 * immediately calls startApp, so the app carries on routing either way.
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("新版本");
		builder.setMessage("发现新版本，是否下载？");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					public void run() {
					      Uri uri = Uri.parse(APK_DOWNLOAD_PATH);
					      Intent it = new Intent(Intent.ACTION_VIEW, uri);
					      startActivity(it);
					}
				}).start();
				startApp();
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					startApp();
					}
		});
		builder.show();
	}
	
    /**
     * onStart shows a progress dialog, which onSuccess, onFailure and onFinish each remove.
     */
    private class checkUserIsVerifyListener extends AbStringHttpResponseListener{

		@Override
		public void onStart() {
			AbDialogUtil.showProgressDialog(mContext, R.drawable.core_progress_circular, "正在验证您的信息,请稍候..");
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			AbLogUtil.i(mContext,"验证成功");
			com.alibaba.fastjson.JSONObject requestCode = JSON.parseObject(content);
			if (requestCode != null) {
				if (!"1".equals(requestCode.getString("code"))) {//除1以外都进入绑定页
					// If the reply has no user, mUserInfo keeps its earlier value, which is null
					// unless an earlier reply set it, and nothing is written to the database.
					if (requestCode.getString("user") != null) {
						mUserInfo = JSON.parseObject(requestCode.getString("user"), User.class);
					} else {
						AbLogUtil.i(mContext, "the user info is null");
					}
					AbToastUtil.showToast(mContext, requestCode.getString("msg"));
					if(mUserInfo != null){
						mQkyApplication.setmUser(mUserInfo);
						Log.i("MainActivity", "code 0 mUserInfo = " + mUserInfo.toString());
						//获取userInfo对应的UserInsideDao实例
						mUserInsideDao = new UserInsideDao(mContext);
						mUserInsideDao.startReadableDatabase();
						// Every existing User row is deleted before the insert, so the table ends
						// up holding only the server's user; an insert result of -1 means the
						// write failed and is reported with a toast.
						mUserInsideDao.startWritableDatabase(false);
						List<User> tmpUserInfoList = mUserInsideDao.rawQuery("select distinct * from User;", null, User.class);
						if(tmpUserInfoList.size() > 0){
							for (int i = 0; i < tmpUserInfoList.size(); i++) {
								mUserInsideDao.delete(tmpUserInfoList.get(i).getId());
							}
						}
						if (mUserInsideDao.insert(mUserInfo) == -1) {
							AbToastUtil.showToast(mContext, "登录用户信息写入数据库失败");
						}
						mUserInsideDao.closeDatabase();
					}
					Intent intent = new Intent();
					intent.setClass(mActivity, WxLoginActivity.class);
					startActivity(intent);
					finish();
				} else if ("1".equals(requestCode.getString("code"))) {
					if (requestCode.getString("user") != null) {
						mUserInfo = JSON.parseObject(requestCode.getString("user"), User.class);
					} else {
						AbLogUtil.i(mContext, "the user info is null");
					}
					if(mUserInfo != null){
						mQkyApplication.setmUser(mUserInfo);
						Log.i("MainActivity", "code 1 mUserInfo = " + mUserInfo.toString());
						//获取userInfo对应的UserInsideDao实例
						mUserInsideDao = new UserInsideDao(mContext);
						mUserInsideDao.startReadableDatabase();
						mUserInsideDao.startWritableDatabase(false);
						List<User> tmpUserInfoList = mUserInsideDao.rawQuery("select distinct * from User;", null, User.class);
						if(tmpUserInfoList.size() > 0){
							for (int i = 0; i < tmpUserInfoList.size(); i++) {
								mUserInsideDao.delete(tmpUserInfoList.get(i).getId());
							}
						}
						if (mUserInsideDao.insert(mUserInfo) == -1) {
							AbToastUtil.showToast(mContext, "登录用户信息写入数据库失败");
						}
						mUserInsideDao.closeDatabase();
					}
					Intent intent = new Intent();
					intent.setClass(mActivity, ContactMainActivity.class);
					startActivity(intent);
					finish();
				}
				AbDialogUtil.removeDialog(mContext);
			}else{
				// A reply that parses to null is handled as a failure, which sends the user to
				// WxLoginActivity.
				onFailure(statusCode, content, null);
			}
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			AbLogUtil.i(mContext,"验证用户信息失败");
			Intent intent = new Intent();
			intent.setClass(mActivity, WxLoginActivity.class);
			startActivity(intent);
			finish();
			AbLogUtil.i(mContext,"statusCode"+statusCode);
			AbDialogUtil.removeDialog(mContext);
		}

		@Override
		public void onFinish() {
			AbDialogUtil.removeDialog(mContext);
		}
    	
    }
	
	//获取设备信息,以及mac地址
	public static String getDeviceInfo(Context context) {  
		// Builds a JSON object with "mac" and "device_id" keys; if anything throws, such as a
		// missing system service, the exception is printed and null is returned.
		String result = null;
		try {  
			org.json.JSONObject json = new org.json.JSONObject();  
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context  
					.getSystemService(Context.TELEPHONY_SERVICE);  
			String device_id = tm.getDeviceId();  
			android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context  
					.getSystemService(Context.WIFI_SERVICE);  
			String mac = wifi.getConnectionInfo().getMacAddress();  
			json.put("mac", mac);  

			// The device id falls back first to the MAC address, then to the ANDROID_ID setting,
			// each only when the previous value is empty.
			if( TextUtils.isEmpty(device_id) ){  
				device_id = mac;  
			}  

			if( TextUtils.isEmpty(device_id) ){  
				device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),  
						android.provider.Settings.Secure.ANDROID_ID);  
			}  

			json.put("device_id", device_id);  
			result = json.toString();
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
		return result;
	} 
	
	public String getApplicationVersionName(){
		// This placeholder text is returned when the package lookup throws NameNotFoundException;
		// otherwise the installed versionName is returned.
		String version = "获取应用信息失败";//版本号 
		// 获取packagemanager的实例 
		PackageManager packageManager = getApplicationContext().getPackageManager();
		PackageInfo packageInfo = null;
		try {
		    packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		    version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		return version;
	}
}
