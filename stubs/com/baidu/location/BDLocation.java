// Stand-in for the Baidu location SDK: one location fix.
package com.baidu.location;

public class BDLocation {
	final double mLatitude;
	final double mLongitude;
	final String mProvince;
	final String mCity;
	final String mAddrStr;

	BDLocation(double latitude, double longitude, String province, String city, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mProvince = province;
		mCity = city;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getAddrStr() {
		return mAddrStr;
	}

	// The part of the address after the province and city, when the address starts with them.
	public String getDistrict() {
		String head = mProvince + mCity;
		if (mAddrStr == null || mProvince == null || mCity == null || !mAddrStr.startsWith(head)) {
			return null;
		}
		return mAddrStr.substring(head.length());
	}
}
