/*
 * Settings menu that opens the about and feedback screens. onCreate sets the layout and runs
 * ViewUtils.inject, which binds the @OnClick methods to the fa_wrap_10 and fa_wrap_12 views. It
 * also registers this activity as the click listener of the iv_guanyume and iv_fankui images.
 * Either path starts AboutUsActivity or FeedbackActivity with a plain intent.
 */
package com.nortatec.maipian.app.modules.contacts.activity.seting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ab.view.titlebar.AbTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.global.activty.BaseActivity;

public class SetingActivity extends BaseActivity implements View.OnClickListener{
	/** 标题栏 */
	private  AbTitleBar mAbTitleBar;
	private ImageView iv_guanyume;
	private ImageView iv_fankui;
	
	private Context mContext;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate; it is read only later, in onClick.
		mContext=this;
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.fragment_more);
		// Injection runs after setAbContentView so the annotated view ids can be found in the
		// inflated layout.
		ViewUtils.inject(this);
		iv_guanyume=(ImageView) findViewById(R.id.iv_guanyume);
		iv_fankui = (ImageView) findViewById(R.id.iv_fankui);
		iv_guanyume.setOnClickListener(this);
		iv_fankui.setOnClickListener(this);
		initTitleBar();
	
	}

    
    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText(R.string.contact_detail_seting);
        mAbTitleBar.setTitleBarBackground(R.drawable.title_bar_bg);
        mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.black));
		mAbTitleBar.setLogo(R.drawable.btn_title_left_back);
		ImageView contactDetail = new ImageView(this);
		contactDetail.setImageResource(R.drawable.title_bar_bg);
		mAbTitleBar.addRightView(contactDetail);
    }

	@Override
	public void onClick(View v) {
		Intent intent;
		// Ids other than the two images match no case and do nothing.
		switch(v.getId()){
		case R.id.iv_guanyume:
			 intent=new Intent(mContext, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_fankui:
			 intent=new Intent(mContext,FeedbackActivity.class);
			startActivity(intent);
			break;
		}
		
	}
	
	@OnClick(R.id.fa_wrap_12)
	public void onFeedBackClick(View v){
		Intent intent=new Intent(this,FeedbackActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.fa_wrap_10)
	public void onAboutMeClick(View v){
		Intent intent=new Intent(this,AboutUsActivity.class);
		startActivity(intent);
	}
}
