/*
 * Shows a static about screen: onCreate sets the content layout, then initTitleBar styles the
 * inherited title bar with a title, a background, black title text, a back logo and an extra image
 * view on the right.
 */
package com.nortatec.maipian.app.modules.contacts.activity.seting;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.ab.view.titlebar.AbTitleBar;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.global.activty.BaseActivity;

/**
 * 
 * 关于小卖片
 * 
 */
public class AboutUsActivity extends BaseActivity{
    
	/** 标题栏 */
	private  AbTitleBar mAbTitleBar;
	/**
	 * Holds this activity so initTitleBar can build the right-side ImageView from it.
	 */
	private Context mContext;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setAbContentView(R.layout.activity_guanyuwomen);
		//对标题栏进行设置
		initTitleBar();
		
	}
  
    
    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText(R.string.contact_detail_guanyuwomen);
        mAbTitleBar.setTitleBarBackground(R.drawable.title_bar_bg);
        mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.black));
		mAbTitleBar.setLogo(R.drawable.btn_title_left_back);
		// The right-side view reuses the bar's background drawable, so it adds no visible icon of
		// its own.
		ImageView contactDetail = new ImageView(mContext);
        contactDetail.setImageResource(R.drawable.title_bar_bg);
        mAbTitleBar.addRightView(contactDetail);
    }
    
    
}
