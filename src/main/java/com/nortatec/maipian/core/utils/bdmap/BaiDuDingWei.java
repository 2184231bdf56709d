/*
 * Holds Baidu location settings and a listener that turns each location fix into a
 * province-city-district string plus longitude and latitude text. The static QiDongDingWei creates
 * a shared LocationClient from the application context and builds an option set for high-accuracy
 * bd09ll fixes with address and direction data.
 */
package com.nortatec.maipian.core.utils.bdmap;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度地图 定位服务
 * 
 */
public class BaiDuDingWei {
	/**
	 * Static, so every instance and caller shares the client most recently created by
	 * QiDongDingWei.
	 */
	public static LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener1();
	public String mlocation;
	private String mlongitude;
	private String mlatitude;
	private Context context;
	private static  Object requestLocation ;

	public BaiDuDingWei(Context context) {
		this.context = context;
	}

	/**
	 * 实现定位回调
	 */
	class MyLocationListener1 implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// The three parts are joined with no separator; any part that is null appears as
				// the text "null".
				mlocation = location.getProvince()+location.getCity()+location.getDistrict();
				mlongitude =String.valueOf(location.getLongitude());
				mlatitude =String.valueOf(location.getLatitude());
			}

		}
	}
	
	/**
	 * 创建百度定位客户端并构建定位参数
	 * @param context 调起百度定位的当前上下文信息
	 */
	public static void QiDongDingWei(Context context) {
		// Replaces any earlier static client, so only the latest one stays referenced.
		mLocationClient = new LocationClient(context.getApplicationContext()); // 声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The interval is in milliseconds: 5000 means one request every five seconds.
		option.setScanSpan(5000); // 设置定位请求间隔
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
	}
}
