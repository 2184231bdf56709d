/*
 * Wraps one SharedPreferences file as a process-wide singleton, offering typed getters and setters
 * for notification, sound, vibration, speaker, auto-login, first-start and cached login values.
 * getInstance must be called first: it opens the file and creates the shared editor that every
 * setter writes through. Getters read from the same static preferences object. Setters commit
 * right away.
 */
package com.nortatec.maipian.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ab.global.AbAppConfig;

/**
 * SharedPreferences存储帮助类
 */
public class PreferenceUtils {
	/**
	 * Static and shared by every instance, so all instances read and write whichever file the
	 * latest getInstance call opened.
	 */
	private static SharedPreferences mSharedPreferences;
    private static PreferenceUtils mPreferenceUtils;
    private static SharedPreferences.Editor editor;
    /**
     * Name passed to the last getInstance call, compared to decide whether the file must be
     * reopened.
     */
    private static String mSpName;
    
    /**
     * A null name falls back to AbAppConfig.SHARED_PATH, so "null" and that path reach the same
     * file but count as different names in getInstance.
     */
    private PreferenceUtils(Context cxt,String spName) {
    	if (spName!=null) {
    		mSharedPreferences = cxt.getSharedPreferences(spName, Context.MODE_PRIVATE);
		}else {
			mSharedPreferences = cxt.getSharedPreferences(AbAppConfig.SHARED_PATH, Context.MODE_PRIVATE);
		}
    }
    
    public static PreferenceUtils getInstance(Context cxt,String spName) {
        // TextUtils.equals treats two nulls as equal, so repeated calls with null reuse the
        // instance, while a call with "a" after "b" rebuilds it.
        if (mPreferenceUtils == null || !TextUtils.equals(mSpName, spName)) {
            mPreferenceUtils = new PreferenceUtils(cxt,spName);
            mSpName = spName;
        }
        // A fresh editor is taken on every call, including reuse, so setters always target the
        // current file.
        editor = mSharedPreferences.edit();
        return mPreferenceUtils;
    }

    /**
	* 设置消息通知提醒
	*/
	public void setSettingMsgNotification(boolean notification) {
		editor.putBoolean("shared_key_setting_notification", notification);
		// commit writes synchronously before returning, so a later read sees the new value.
		editor.commit();
	}

	/**
	 * 获取消息通知
	 */
	public boolean getSettingMsgNotification() {
		// With no stored value this returns true, so the feature counts as on until it is turned
		// off; the other boolean getters do the same.
		return mSharedPreferences.getBoolean("shared_key_setting_notification", true);
	}

	/**
	* 设置允许消息声音提醒
	*/
	public void setSettingMsgSound(boolean sound) {
		editor.putBoolean("shared_key_setting_sound", sound);
		editor.commit();
	}

	/**
	 * 获取允许消息声音提醒
	 */
	public boolean getSettingMsgSound() {
		return mSharedPreferences.getBoolean("shared_key_setting_sound", true);
	}

	/**
	* 设置允许消息震动提醒
	*/
	public void setSettingMsgVibrate(boolean vibrate) {
		editor.putBoolean("shared_key_setting_vibrate", vibrate);
		editor.commit();
	}

	/**
	 * 获取允许消息震动提醒
	 */
	public boolean getSettingMsgVibrate() {
		return mSharedPreferences.getBoolean("shared_key_setting_vibrate", true);
	}

	/**
	* 设置允许消息扬声器
	*/
	public void setSettingMsgSpeaker(boolean speaker) {
		editor.putBoolean("shared_key_setting_speaker", speaker);
		editor.commit();
	}

	/**
	 * 获取允许消息扬声器
	 */
	public boolean getSettingMsgSpeaker() {
		return mSharedPreferences.getBoolean("shared_key_setting_speaker", true);
	}
	
	/**
	 * 设置用户自动登陆状态
	 * */
	public void setIsAutoLogin(boolean autoLogin){
		editor.putBoolean("isAutoLogin", autoLogin);
		editor.commit();
	}
	
	/**
	 * 获取用户自动登陆状态
	 */
	public boolean getIsAutoLogin(){
		return mSharedPreferences.getBoolean("isAutoLogin", true);
	}
	
	/**
	 * 设置是否第一次启动
	 * */
	public void setIsFirstStart(boolean isFirstStart){
		editor.putBoolean("isfirstStart", isFirstStart);
		editor.commit();
	}
	
	/**
	 * 获取是否是第一次启动
	 */
	public boolean getIsFirstStart(){
		return mSharedPreferences.getBoolean("isfirstStart", true);
	}
	
	/**
	 * 设置缓存登陆账号
	 * */
	public void setCookieAccountNumber(String cookieAccount_Number){
		editor.putString("cookieAccount_Number", cookieAccount_Number);
		editor.commit();
	}
	
	/**
	 * 获取缓存登陆账号
	 */
	public String getCookieAccountNumber(){
		// With no stored account this returns null, unlike getCookieListID, which returns an empty
		// string.
		return mSharedPreferences.getString("cookieAccount_Number", null);
	}
	
	/**
	 * 缓存用户的登陆密码
	 * */
	public void setCookiePassword(String cookiePassword){
		editor.putString("cookiePassword",cookiePassword);
		editor.commit();
	}
	
	/**
	 * 获取缓存登陆密码
	 */
	public String getCookiePassword(){
		return mSharedPreferences.getString("cookiePassword", null);
	}
	
	/**
	 * 设置缓存数据ID
	 * */
	public void setCookieListID(String listId){
		editor.putString("cookieListId",listId);
		editor.commit();
	}
	
	/**
	 * 获取缓存数据ID
	 */
	public String getCookieListID(){
		return mSharedPreferences.getString("cookieListId", "");
	}
	
	
}
