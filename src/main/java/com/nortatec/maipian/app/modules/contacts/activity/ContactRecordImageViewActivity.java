/*
 * Shows the large image of a follow-up record passed as the "record" extra. It uses the
 * original-image URL when present and falls back to img_url. The image loader is recreated here
 * with its own loading, error and empty placeholders. A missing network only raises a toast after
 * the load has started, and the back button closes the screen.
 */
package com.nortatec.maipian.app.modules.contacts.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ab.image.AbImageLoader;
import com.ab.util.AbToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.global.activty.BaseActivity;
import com.nortatec.maipian.app.model.contacts.Record;
import com.nortatec.maipian.core.utils.network.NetWorkUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 名片详情-有关他-》查看跟进大图
 * 
 */
public class ContactRecordImageViewActivity extends BaseActivity {
	private Context mContext;
	private Record mRecord;

	@ViewInject(R.id.record_imageview)
	private ImageView mImageview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_record_imageview);
		ViewUtils.inject(this);
		mContext = this;

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			mRecord = (Record) intent.getExtras().get("record");
		}

		// 加载图片实例化对象
		mAbImageLoader = new AbImageLoader(mContext);
		mAbImageLoader.setMaxWidth(-2);
		mAbImageLoader.setMaxHeight(-2);
		
		// Placeholders shown while loading, when the load fails, and when the URL is empty.
		mAbImageLoader.setLoadingImage(R.drawable.image_loading);
		mAbImageLoader.setErrorImage(R.drawable.image_error);
		mAbImageLoader.setEmptyImage(R.drawable.image_default);
		// If both URLs are empty, nothing is displayed and the view keeps its layout default.
		if(!TextUtils.isEmpty(mRecord.getOri_img_url())) {
			mAbImageLoader.display(mImageview, mRecord.getOri_img_url());
		} else if (!TextUtils.isEmpty(mRecord.getImg_url())) {
			mAbImageLoader.display(mImageview, mRecord.getImg_url());
		}
		
		// The check runs after the load has been requested and only warns; it does not block the
		// load.
		if (!NetWorkUtil.isNetworkConnected(mContext)) {
			AbToastUtil.showToast(mContext, R.string.network_disconnect);
		}
	}

	@OnClick(R.id.btn_back_choice)
	public void onImageClick(View view) {
		// Closes the viewer without setting a result.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking, paired by name with onPageEnd in onPause.
		MobclickAgent.onPageStart("ContactRecordImageViewActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ContactRecordImageViewActivity");
		MobclickAgent.onPause(this);
	}
}
