/*
 * Sends the user's feedback text to the server. onCreate reads the current user's sysid from the
 * application and puts it under "userid" in one request-params object kept for the activity's
 * life. Each tap on the submit view checks connectivity, adds the trimmed text under "content" to
 * that same object, and posts it through the application's HTTP config. A reply whose code is "1"
 * clears the box and closes the screen, code "0" shows the server's msg, and any other reply or a
 * failure leaves the screen as it is.
 */
package com.nortatec.maipian.app.modules.contacts.activity.seting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.global.activty.BaseActivity;
import com.nortatec.maipian.app.global.application.QKYApplication;
import com.nortatec.maipian.core.utils.network.NetWorkUtil;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

	private AbTitleBar mAbTitleBar;
	private Context mContext;
	private TextView tv_tijiao;
	private EditText et_fankui;
	
	public QKYApplication mQkyApplication;
	/**
	 * Shared by every submission from this screen: userid is put once in onCreate and content is
	 * put again on each tap.
	 */
	public AbRequestParams mAbRequestParams;
	private String mUserID;
	
	private String mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化application
    	mQkyApplication = (QKYApplication) getApplication();
    	mAbRequestParams = new AbRequestParams();
    	    	
    	// The user id is read only once, at creation, so every submission from this screen carries
    	// the same userid.
    	mUserID = mQkyApplication.getmUser().getSysid();
    	mAbRequestParams.put("userid", mUserID);
    	
		mContext=this;
		setAbContentView(R.layout.activity_fankui);
		tv_tijiao=(TextView) findViewById(R.id.tv_tijiao);
		et_fankui=(EditText) findViewById(R.id.et_fankui);
		//对标题栏进行设置
		initTitleBar();
		tv_tijiao.setOnClickListener(this);
	}
  
    
    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText(R.string.contact_detail_fankui);
        mAbTitleBar.setTitleBarBackground(R.drawable.title_bar_bg);
        mAbTitleBar.setTitleTextColor(this.getResources().getColor(R.color.black));
		mAbTitleBar.setLogo(R.drawable.btn_title_left_back);
		ImageView contactDetail = new ImageView(mContext);
        contactDetail.setImageResource(R.drawable.title_bar_bg);
        mAbTitleBar.addRightView(contactDetail);
    }


	@Override
	public void onClick(View v) {
		
		// With no network, only a toast is shown and no request is sent.
		if (!NetWorkUtil.isNetworkConnected(mContext)) {
		    AbToastUtil.showToast(mContext, R.string.network_disconnect);
		}else{	
			// Trimming means whitespace-only input is sent as an empty content value.
			mContent = et_fankui.getText().toString().trim();
			mAbRequestParams.put("content", mContent);
			
			mQkyApplication.mQkyHttpConfig.qkyAddFanKui(mAbRequestParams,
					new AbStringHttpResponseListener() {
						
						@Override
						public void onStart() {
						}
						
						@Override
						public void onSuccess(int statusCode, String content) {
							// The body is read as a JSON object; its string field code picks the
							// branch and msg holds the server's text.
							JSONObject requestCoad = JSON.parseObject(content);
							AbLogUtil.i("wang**********************", String.valueOf(requestCoad));
							if(requestCoad != null){
								if("0".equals(requestCoad.getString("code"))){
									System.out.println(requestCoad.getString("msg"));
									AbToastUtil.showToast(getApplicationContext(), requestCoad.getString("msg"));
								}else if("1".equals(requestCoad.getString("code"))){
									// On code "1" the input is cleared and the activity finishes,
									// returning to the screen that started it.
									Toast.makeText(mApplicationContext, "感谢您的反馈", Toast.LENGTH_LONG).show();
									et_fankui.setText("");
									AbLogUtil.i("***************************", "成功");
									finish();
								}
							}
						}
						
						@Override
						public void onFinish() {
						}
						
						@Override
						public void onFailure(int statusCode, String content, Throwable error) {
							
						}
					});
			
		}
		
	}
}
