// Stand-in for the Umeng share SDK: a share image, kept as its source (an image url or a drawable resource id).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final Object mSource;

	public UMImage(Context context, String url) {
		mSource = url;
	}

	public UMImage(Context context, int resId) {
		mSource = Integer.valueOf(resId);
	}

	// For tests: the url (String) or the resource id (Integer).
	public Object getSource() {
		return mSource;
	}
}
