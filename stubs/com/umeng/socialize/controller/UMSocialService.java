// Stand-in for the Umeng share SDK: keeps the share contents per platform and counts share panel openings; nothing is sent.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UMSocialService {
	private final Config mConfig = new Config();
	private final Map<Class<?>, BaseShareContent> mMedias = new LinkedHashMap<Class<?>, BaseShareContent>();
	private int mOpenCount;

	public Config getConfig() {
		return mConfig;
	}

	// One content per platform: a later content of the same kind replaces the earlier one.
	public void setShareMedia(BaseShareContent content) {
		mMedias.put(content.getClass(), content);
	}

	public void openShare(Activity activity, boolean forceLogin) {
		mOpenCount++;
	}

	// For tests: the contents kept, one per platform, in the order first given.
	public List<BaseShareContent> getShareMedias() {
		return new ArrayList<BaseShareContent>(mMedias.values());
	}

	// For tests: how many times the share panel was opened.
	public int getShareOpenCount() {
		return mOpenCount;
	}

	public static class Config {
		private final Set<SHARE_MEDIA> mRemoved = new LinkedHashSet<SHARE_MEDIA>();
		private final List<UMSsoHandler> mHandlers = new ArrayList<UMSsoHandler>();

		public void removePlatform(SHARE_MEDIA... platforms) {
			mRemoved.addAll(Arrays.asList(platforms));
		}

		public void setSsoHandler(UMSsoHandler handler) {
			mHandlers.add(handler);
		}

		// No sign-in activity is ever started here, so no request code belongs to a handler.
		public UMSsoHandler getSsoHandler(int requestCode) {
			return null;
		}
	}
}
