/*
 * Application-wide holder for the HTTP configuration, built once in onCreate, and for the
 * logged-in user; activities reach it by casting the application context, as BaseActivity does.
 */
package com.nortatec.maipian.app.global.application;

import android.app.Application;

import com.nortatec.maipian.app.global.config.QKYHttpConfig;
import com.nortatec.maipian.app.model.personal.User;

/**
 * 全局Application：持有请求配置和当前登录用户
 */
public class QKYApplication extends Application {

	public QKYHttpConfig mQkyHttpConfig;

	/**
	 * 当前登录用户，只在内存中
	 */
	private User mUser;

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here instead of in a field initializer so that the configuration gets a fully
		// attached Application as its context.
		mQkyHttpConfig = new QKYHttpConfig(this);
	}

	public User getmUser() {
		return mUser;
	}

	public void setmUser(User mUser) {
		this.mUser = mUser;
	}
}
