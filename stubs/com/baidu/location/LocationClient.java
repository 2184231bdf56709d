// Stand-in for the Baidu location SDK: once started, reports one fix to its listeners on the main looper, taken from the setting -Dlocation.fix="province,city,address,latitude,longitude" (e.g. "广东省,深圳市,广东省深圳市南山区,22.54,113.93"); without it the fix has no province, city or address.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation fix = readFix();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}

	private BDLocation readFix() {
		String[] parts = System.getProperty("location.fix", "").split(",");
		if (parts.length == 5) {
			try {
				double lat = Double.parseDouble(parts[3].trim());
				double lng = Double.parseDouble(parts[4].trim());
				boolean addr = mOption.mNeedAddress;
				return new BDLocation(lat, lng, addr ? parts[0].trim() : null, addr ? parts[1].trim() : null,
						addr ? parts[2].trim() : null);
			} catch (NumberFormatException e) {
				// a bad setting counts as no fix
			}
		}
		return new BDLocation(0, 0, null, null, null);
	}
}
