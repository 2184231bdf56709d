// Stand-in for the Umeng share SDK: what one platform's share content keeps (text, title, target url, image).
package com.umeng.socialize.media;

public abstract class BaseShareContent {
	private String mShareContent;
	private String mTitle;
	private String mTargetUrl;
	private UMImage mShareImage;

	public void setShareContent(String text) {
		mShareContent = text;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public void setShareImage(UMImage image) {
		mShareImage = image;
	}

	// Getters for tests.
	public String getShareContent() {
		return mShareContent;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}

	public UMImage getShareImage() {
		return mShareImage;
	}
}
