// Stand-in for the Baidu location SDK: the options of a LocationClient (only the address option changes a fix here).
package com.baidu.location;

public class LocationClientOption {
	LocationMode mMode = LocationMode.Hight_Accuracy;
	String mCoorType;
	boolean mNeedAddress;
	boolean mNeedDeviceDirect;
	boolean mOpenGps;
	int mScanSpan;

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
		mMode = mode;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setIsNeedAddress(boolean needAddress) {
		mNeedAddress = needAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		mNeedDeviceDirect = needDeviceDirect;
	}

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setScanSpan(int millis) {
		mScanSpan = millis;
	}
}
