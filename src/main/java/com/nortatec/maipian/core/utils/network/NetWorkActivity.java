/*
 * Screen with two switches and a close button that turn Wi-Fi and mobile data on or off and report
 * the resulting network type back to the caller. Wi-Fi changes go through WifiManager, and every
 * switch change updates the icon and shows a tip. Mobile data is switched by reflection on the
 * connectivity manager's internal service object, and its icon changes only when that call
 * succeeds. The close button returns NetWorkUtil.getAPNType as a string extra with RESULT_OK.
 */
package com.nortatec.maipian.core.utils.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nortatec.maipian.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 网络开关
 * 
 * 
 */
public class NetWorkActivity extends Activity {
	@ViewInject(R.id.switch_wifi)
	private UISwitchButton switch_wifi;
	@ViewInject(R.id.switch_liuliang)
	private UISwitchButton switch_gprs;
	@ViewInject(R.id.but_close)
	private Button but_close;
	@ViewInject(R.id.img_wifi)
	private ImageView img_wifi;
	@ViewInject(R.id.img_gprs)
	private ImageView img_gprs;
	/**
	 * Created on the first showTips call and kept for the life of the process, so later instances
	 * of this activity reuse it.
	 */
	private static TipsToast tipsToast;
	/**
	 * 网络连接接口管理
	 */
	private ConnectivityManager mConnectivityManager;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.core_activity_network);
		// Injection must run after setContentView so the annotated views exist; the listeners
		// below read these fields.
		ViewUtils.inject(this);
		switch_wifi
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The icon and tip follow the switch right away, even when Wi-Fi was
						// already in that state and toggleWiFi changed nothing.
						if (isChecked) {
							toggleWiFi(true);
							img_wifi.setBackgroundResource(R.drawable.core_network_wifi_connected);
							showTips(R.drawable.core_tips_smile, "正在打开WiFi网络...");
						} else {
							toggleWiFi(false);
							img_wifi.setBackgroundResource(R.drawable.core_network_wifi_ununited);
							showTips(R.drawable.core_tips_smile, "正在关闭WiFi网络...");
						}
					}
				});

		switch_gprs
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 切换失败时只提示，图标不变
						if (!toggleMobileDataStatus(isChecked)) {
							showTips(R.drawable.core_tips_smile, "无法切换数据网络，请到系统设置中操作");
							return;
						}
						if (isChecked) {
							showTips(R.drawable.core_tips_smile, "正在打开数据网络...");
							img_gprs.setBackgroundResource(R.drawable.core_network_gprs_connected);
						} else {
							showTips(R.drawable.core_tips_smile, "正在关闭数据网络...");
							img_gprs.setBackgroundResource(R.drawable.core_network_gprs_ununited);
						}
					}
				});

		but_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取网络状态
				int type = NetWorkUtil.getAPNType(NetWorkActivity.this);
				intent = new Intent();
				intent.putExtra("key", type + "");
				// The extra "key" carries the APN type as a string.
				setResult(RESULT_OK, intent);
				// finish hands control back to the starting activity, which receives RESULT_OK and
				// this intent in onActivityResult.
				finish();
			}
		});
	}

	/**
	 * 开启或关闭wifi
	 * 
	 * @param enabled 是否开启
	 */
	public void toggleWiFi(boolean enabled) {
		WifiManager wm = (WifiManager) NetWorkActivity.this
				.getSystemService(Context.WIFI_SERVICE);
		// setWifiEnabled is called only when the current state differs, so repeating a request
		// does nothing.
		if (enabled && !wm.isWifiEnabled()) {
			wm.setWifiEnabled(true);
		} else if (!enabled && wm.isWifiEnabled()) {
			wm.setWifiEnabled(false);
		}
	}

	/**
	 * 通过反射开启和关闭数据网络
	 * 
	 * @param enabled 是否开启
	 * @return 是否切换成功
	 */
	private boolean toggleMobileDataStatus(boolean enabled) {
		// 获取手机的连接服务管理器，这里是连接管理器类
		mConnectivityManager = (ConnectivityManager) NetWorkActivity.this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Uses the runtime class of the manager, and getDeclaredField finds mService only if
			// that exact class declares it, not a superclass.
			Class<?> ConnectivityManagerClass = Class
					.forName(mConnectivityManager.getClass().getName());
			// The field is private, so setAccessible must run before get can read it.
			Field iConnectivityManagerField = ConnectivityManagerClass
					.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			Object iConnectivityManager = iConnectivityManagerField
					.get(mConnectivityManager);// 连接管理器成员变量
			Class<?> iConnectivityManagerClass = Class
					.forName(iConnectivityManager.getClass().getName());
			// The method is looked up on the runtime class of the mService value; if that class
			// lacks it, NoSuchMethodException is caught and false is returned.
			Method setMobileDataEnabledMethod = iConnectivityManagerClass
					.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
			// true means only that the reflective call returned without throwing, not that the
			// data connection actually changed.
			return true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Reached after any listed exception. Other runtime exceptions, such as a
		// NullPointerException when mService is null, are not caught here and reach the switch
		// listener.
		return false;
	}

	// 弹框提醒
	private void showTips(int aIconResId, String tips) {
		// Same shared-toast logic as ToastUtil.showTips, but with its own static instance built
		// from the application's base context rather than this activity.
		if (tipsToast != null) {
			if (Build.VERSION.SDK_INT < 14) {
				tipsToast.cancel();
			}
		} else {
			tipsToast = TipsToast.makeText_2(
					getApplication().getBaseContext(), tips, Toast.LENGTH_LONG);
		}
		// The first call's text comes from creation; later calls replace the icon and text after
		// show.
		tipsToast.show();
		tipsToast.setIcon(aIconResId);
		tipsToast.setText(tips);
	}

}
