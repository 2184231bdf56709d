/*
 * Starts Baidu location updates and writes each fix into a map the caller already holds.
 * getMyLocationCon stops the current client and builds a fresh one with GPS, bd09ll coordinates, a
 * 10000 ms interval and address data. It returns the map at once, and the listener fills it later
 * and refreshes it on every fix. stopPositioning stops whichever client was started last.
 */
package com.nortatec.maipian.core.utils.bdmap;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class BaiDuMapLocationUtil {

	private Context mContext;
	private LocationClient mLocClient;
	
	//定位需要
	private double mLatitude;
	private double mLongitude;
	private String mLocationName;

	
	public BaiDuMapLocationUtil(Context mContext) {
		
		this.mContext = mContext;
		mLocClient = new LocationClient(mContext);
	}
	
	/**
	 * 获取当前位置信息
	 */
	public Map<String, String> getMyLocationCon(){
		// Returned before any fix arrives, so it starts empty; callers must read it after the
		// callback has run.
		final Map<String,String> mLocation = new HashMap<String,String>();
			
		  // 每次定位换用新的定位客户端，先停掉旧的，旧的监听不再收到位置
		  mLocClient.stop();
		  mLocClient = new LocationClient(mContext);
		  // Each non-null fix overwrites the same three keys, so the map holds only the most
		  // recent location; a null fix leaves it unchanged.
		  mLocClient.registerLocationListener( new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (null != location ) {
					mLatitude = location.getLatitude();
					mLongitude = location.getLongitude();
					mLocationName = location.getAddrStr();
					mLocation.put("mLatitude", mLatitude + "");
					mLocation.put("mLongitude", mLongitude + "");
					mLocation.put("mLocationName", mLocationName);
					LogUtils.i("mLatitude:"+mLatitude + "  mLongitude:"+mLongitude+"    mLocationName:"+mLocationName);
				}
			}

		});
		  LocationClientOption option = new LocationClientOption();
		  option.setOpenGps(true);//打开GPS
		  option.setCoorType("bd09ll");//设置坐标类型
		  // Repeats every 10000 ms, so the callback keeps updating the map until stopPositioning
		  // or the next getMyLocationCon stops this client.
		  option.setScanSpan(10000);
		  option.setIsNeedAddress(true);//设置需要地址信息
		  mLocClient.setLocOption(option);
		 
		  mLocClient.start();
		
		  return mLocation;
	}

	/**
	 * 结束定位
	 */
	public void stopPositioning() {
		// Stops only the current client; clients replaced earlier were already stopped inside
		// getMyLocationCon.
		mLocClient.stop();
	}
}
