/*
 * Shows one contact's details and paged follow-up records, and lets the user call, text, mail,
 * follow, edit or delete the contact, and share, edit or delete single records. onCreate takes the
 * Contact from the "contact" intent extra and shows it. Each onResume prefers the locally cached
 * copy from ContactUtil, falls back to a server fetch, and then reloads the record list from page
 * 1. Every network call reuses the one mAbRequestParams object, so a key put for one request, such
 * as relationid or recordid, stays set for later requests until it is overwritten. mRecord is set
 * on each long press and is the record that the share, edit and delete paths act on.
 */
package com.nortatec.maipian.app.modules.contacts.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.titlebar.AbTitleBar;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.frame.utils.CommonUtils;
import com.nortatec.maipian.app.global.activty.BaseActivity;
import com.nortatec.maipian.app.model.contacts.Contact;
import com.nortatec.maipian.app.model.contacts.MyRecord;
import com.nortatec.maipian.app.model.contacts.Record;
import com.nortatec.maipian.app.modules.contacts.adapter.ContactRecordAdapter;
import com.nortatec.maipian.app.modules.contacts.listener.UpdateMessageNumListener;
import com.nortatec.maipian.app.modules.contacts.listener.UpdateTelNumListener;
import com.nortatec.maipian.app.modules.contacts.utils.ContactUtil;
import com.nortatec.maipian.core.utils.network.NetWorkUtil;
import com.nortatec.maipian.core.widget.image.RoundedImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人详情
 */
public class ContactDetailActivity extends BaseActivity implements View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	/**
	 * Fields marked with ViewInject are bound by ViewUtils.inject in onCreate, so they are still
	 * null before that call.
	 */
	@ViewInject(R.id.tv_call)
	private TextView mCallNum;
	@ViewInject(R.id.ll_call)
	private LinearLayout mCallLinearLayout;

	@ViewInject(R.id.tv_message)
	private TextView mMessageNum;
	@ViewInject(R.id.ll_message)
	private LinearLayout mMessageLinearLayout;

	@ViewInject(R.id.tv_mail)
	private TextView mMailNum;
	@ViewInject(R.id.ll_mail)
	private LinearLayout mMailLinearLayout;

	@ViewInject(R.id.iv_add_remark)
	private ImageView mAddRemark;
	
	@ViewInject(R.id.iv_add_care)
	private ImageView mAddcare;	
	
	@ViewInject(R.id.avatar)
	private RoundedImageView mAvater;
	
	@ViewInject(R.id.name)
	private TextView mName;
	
	@ViewInject(R.id.job)
	private TextView mJob;
	
	@ViewInject(R.id.company)
	private TextView mCompany;

	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * Same object as this, assigned in onCreate before initUmengShare reads it.
	 */
	private ContactDetailActivity mActivity;
	/**
	 * Record picked by the latest long press in the list. The share, edit and delete handlers all
	 * read it, so it is null until the first long press.
	 */
	public Record mRecord;

	private AbTitleBar mAbTitleBar;
	protected LinearLayout mGenjinFenxiang;
	protected LinearLayout mGenjinBianji;
	protected LinearLayout mGenjinShanchu;
	private ImageView reightDefault;
	
	private PopupWindow mPopWindow;
	protected LinearLayout mBianji;
	protected LinearLayout mShanchu;

	@ViewInject(R.id.list)
	private ListView mListView;
	private ContactRecordAdapter mContactRecordAdapter;
	/**
	 * Flat list of records behind the adapter. Page loads append to it and a header refresh clears
	 * it.
	 */
	private List<Record> mRecordList;

	private Context mContext;
	private Contact mContact;
	/**
	 * Server id of the contact, copied from its sysid in setContactDetail and sent as relationid
	 * with most requests.
	 */
	private String mRelationid;

	/**
	 * Stay empty until setContactDetail finds a non-empty phone or e-mail. The call and message
	 * handlers refuse to act while mTel is empty.
	 */
	private String mTel = "";
	private String mEmail = "";
	/**
	 * Parsed from the contact's telnum and notenum strings. Each call or message tap raises one of
	 * them before it is cached and sent.
	 */
	private int mTelCount = 0;
	private int mMessageCount = 0;
	/**
	 * Follow state, "0" or "1". It changes only when setContactDetail reads v_level, so while a
	 * follow request is pending it still holds the state from before the tap.
	 */
	private String mLevel = "0";

	// 声明mController对象
	private UMSocialService mController;

	/* 当前页 */
	private int currentpage = 1;
	
	/**
	 * Record groups parsed from the latest page. mMyRecordList copies them, and neither list is
	 * the adapter's data.
	 */
	private List<MyRecord> mServerMyRecordList;
	private List<MyRecord> mMyRecordList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mRecordList = new ArrayList<Record>();
		mMyRecordList = new ArrayList<MyRecord>();
		
		setAbContentView(R.layout.activity_contact_detail);
		ViewUtils.inject(this);
		mContext = this;

		mActivity = this;
		// Default empty contact, so mContact is not null when the intent carries no extras.
		mContact = new Contact();

		initTitleBar();
		// initUmengShare passes mActivity to every share handler, so it must run after mActivity
		// is assigned above.
		initUmengShare();

		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getExtras() != null)
				mContact = (Contact) intent.getExtras().get("contact");
		}
		// setContactDetail also fills mRelationid, which the log and the relationid parameter
		// below use. If the contact has no sysid, it stays null.
		setContactDetail();

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));

		mContactRecordAdapter = new ContactRecordAdapter(mContext, R.layout.item_contact_recordlist, mRecordList);
		mListView.setAdapter(mContactRecordAdapter);
		// A long press on a row now opens the menu built in onCreateContextMenu, and the choice is
		// handled in onContextItemSelected.
		registerForContextMenu(mListView);
		
		AbLogUtil.i("mRelationid", " mRelationid = " + mRelationid);
		// Kept in the shared parameters so that onResume's contact fetch and the record-list
		// requests carry the contact id.
		mAbRequestParams.put("relationid", mRelationid);
	}

	private void initTitleBar() {
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.contact_detail_title);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bar_bg);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.black));
		mAbTitleBar.setLogo(R.drawable.btn_title_left_back);
		
		// Right-hand title-bar icon. Each tap builds a fresh popup with edit and delete entries,
		// and their clicks go to this activity's onClick.
		reightDefault = new ImageView(mContext);
		reightDefault.setImageResource(R.drawable.btn_titlebar_right_label);
		mAbTitleBar.addRightView(reightDefault);
		
		reightDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View contentView = View.inflate(ContactDetailActivity.this, R.layout.popupwindow_item_contactdetail_right, null);
				mBianji = (LinearLayout) contentView.findViewById(R.id.ll_bianji);
				mShanchu = (LinearLayout) contentView.findViewById(R.id.ll_shanchu);
				
				mBianji.setOnClickListener(ContactDetailActivity.this);
				mShanchu.setOnClickListener(ContactDetailActivity.this);
				mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				mPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popuwindow_bg3));
				mPopWindow.setFocusable(true);
				mPopWindow.setOutsideTouchable(true);// 设置外部可点击
				// The popup's x offset lines its right edge up near the icon's right edge. For
				// example, with a 60 px icon and a 200 px popup, the offset is 60 - 200 = -140,
				// minus 20 gives -160. The popup's right edge then falls 20 px left of the icon's
				// right edge, and the y offset of -20 lifts it 20 px.
				int parentWidth = reightDefault.getMeasuredWidth();
				AbViewUtil.measureView(contentView);
				int popWidth = contentView.getMeasuredWidth();
				int offsetWidth = parentWidth - popWidth;
				mPopWindow.showAsDropDown(reightDefault, offsetWidth - 20, -20);
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Closes the title-bar popup first, so that any handled click dismisses it. This does
		// nothing when no popup is showing.
		dimissPopupWindow();
		switch (v.getId()) {
		// Deletes mRecord at once, with no confirmation dialog. On code "1" the row is removed
		// from the list in place.
		case R.id.ll_genjinshanchu:
			if (!NetWorkUtil.isNetworkConnected(mContext)) {
				AbToastUtil.showToast(mContext, R.string.network_disconnect);
			}else{
			mAbRequestParams.put("recordid", mRecord.getSysid());
			mQkyApplication.mQkyHttpConfig.qkyDelRecordList(mAbRequestParams,new AbStringHttpResponseListener() {
				
				@Override
				public void onStart() {}
				
				@Override
				public void onSuccess(int statusCode, String content) {
					JSONObject requestCoad = JSON.parseObject(content);
					if (requestCoad != null && !"0".equals(requestCoad.getString("code"))) {
						if ("1".equals(requestCoad.getString("code"))) {
							mRecordList.remove(mRecord);
							mContactRecordAdapter.notifyDataSetChanged();
							AbLogUtil.i("***********************", "删除跟进成功");
						}
					}
							
					
				}
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					
				}

				@Override
				public void onFinish() {
					
				}
			});}
			break;

		case R.id.ll_fenxiang:
			
			// Hands the record text to any app that accepts ACTION_SEND with text/plain.
			Intent intents = new Intent();
			intents.setAction(Intent.ACTION_SEND);
			intents.addCategory(Intent.CATEGORY_DEFAULT);  
            intents.setType("text/plain");
            intents.putExtra(Intent.EXTRA_TEXT, mRecord.getContent());  
            startActivity(intents);
			break;

		case R.id.ll_bianji:
			AbLogUtil.i(mContext, "details click");
			// Opens the editor with the current contact. onResume re-reads the cached contact when
			// this screen comes back.
			Intent intent = new Intent(mContext, ContactEditActivity.class);
			intent.putExtra("contact", mContact);
			startActivity(intent);
			break;
			
		case R.id.ll_shanchu:
			if (!NetWorkUtil.isNetworkConnected(mContext)) {
				AbToastUtil.showToast(mContext, R.string.network_disconnect);
			}else{
			// Only the "是" button sends the delete, and DeleteContactHttpResponseListener handles
			// the answer. "否" just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("删除");
			builder.setMessage("确认要删除该联系人吗？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// For this request, relationid is overwritten with the contact's own sysid.
					ContactDetailActivity.this.mAbRequestParams.put("relationid", mContact.getSysid());
					mQkyApplication.mQkyHttpConfig.qkyDelContact(mAbRequestParams,new DeleteContactHttpResponseListener());
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();}
			break;
		}
	}

	public void dimissPopupWindow() {
		// Nulling the reference means the next title-bar tap builds a new popup, not reusing a
		// dismissed one.
		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
			mPopWindow = null;
		}
	}
	@OnClick(R.id.ll_call)
	public void onCallClick(View view) {
		AbLogUtil.i(mContext, "call click");
		if (TextUtils.isEmpty(mTel)) {
			AbToastUtil.showToast(mContext, "电话号码为空");
		} else {
			// For example, a cached telnum of "4" gives a count of 4; this tap makes it 5, which
			// is saved in the contact and sent as "5". The label updates when onResume shows the
			// cached contact again.
			mTelCount++;
			mContact.setTelnum(mTelCount + "");
			// The local cache is updated before the server request, so the cached count stays
			// raised even if qkyUpdateTelNum fails.
			ContactUtil.updateContact(mContext,mContact);
			
			mAbRequestParams.put("relationid", mRelationid);
			mAbRequestParams.put("telnum", mTelCount + "");
			mQkyApplication.mQkyHttpConfig.qkyUpdateTelNum(mAbRequestParams,new UpdateTelNumListener(mContext));
			
			// ACTION_CALL dials at once rather than opening the dialer, which on Android needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mTel));
			mContext.startActivity(intent);
		}
	}

	/**
	 * 用你短信应用打开某个ID的会话
	 */
	@OnClick(R.id.ll_message)
	public void onMessageClick(View view) {
		AbLogUtil.i(mContext, "call onMessageClick");
		if (TextUtils.isEmpty(mTel)) {
			AbToastUtil.showToast(mContext, "电话号码为空");
		} else {
			mMessageCount++;//点击发信息自增
			mContact.setNotenum(mMessageCount + "");//设置自增后的消息数量
			ContactUtil.updateContact(mContext,mContact);

			mAbRequestParams.put("relationid", mRelationid);
			mAbRequestParams.put("messagenum", "" + mMessageCount);//异步提交更新后数量
			mQkyApplication.mQkyHttpConfig.qkyUpdateMessageNum(mAbRequestParams,new UpdateMessageNumListener(mContext));
			
			// The smsto URI opens a message composer for mTel. The count was already raised and
			// sent above, whether or not a message is sent.
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mTel));
			mContext.startActivity(mIntent);
		}
	}

	/**
	 * 跳转到邮件
	 */
	@OnClick(R.id.ll_mail)
	public void onMailClick(View view) {
		// The check reads the contact's e-mail, but the URI uses mEmail, which setContactDetail
		// copied from it. ActivityNotFoundException means no installed app handles mailto.
		if (TextUtils.isEmpty(mContact.getEmail())) {
			AbToastUtil.showToast(mContext, "联系人邮箱为空");
		} else {
			try{
				Intent data=new Intent(Intent.ACTION_SENDTO);
			    data.setData(Uri.parse("mailto:" + mEmail));
			    mContext.startActivity(data);
			}catch(ActivityNotFoundException ex){
			  AbToastUtil.showToast(mContext, "请正确配置您的邮箱");
			}
		}
	}

	/**
	 * 添加备注点击事件
	 */
	@OnClick(R.id.iv_add_remark)
	public void onAddRemarkClick(View view) {
		AbLogUtil.i(mContext, "call onAddRemarkClick");
		Intent intent = new Intent(this, ContactNewRecordActivity.class);
		intent.putExtra("relationid", mRelationid);
		// onActivityResult ignores EDIT_RECORD and ADD_RECORD. New or edited records show up through
		// the refresh that onResume starts when this screen returns.
		startActivityForResult(intent, ContactUtil.ADD_RECORD);
	}

	/*---------------------- 关注 （或取消关注）
	 * --------------------*/
	/**
	 * 关注按钮
	 * 
	 */
	@OnClick(R.id.iv_add_care)
	public void onAddCareClick(View view) {
		if (!NetWorkUtil.isNetworkConnected(mContext)) {
			AbToastUtil.showToast(mContext, R.string.network_disconnect);
		}else{
		AbLogUtil.i(mContext, "call onAddCareClick");
		mAbRequestParams.put("relationid", mRelationid);
		//根据是否关注设置请求的关注值
		if("1".equals(mLevel)){
			mAbRequestParams.put("level", "0");
			mContact.setV_level("0");
		} else {
			mContact.setV_level("1");
			mAbRequestParams.put("level", "1");
		}
		// The cache gets the new state before the server answers. UpdateLevelListener writes
		// mLevel back if the request fails or the server returns code "0".
		ContactUtil.updateContact(mContext,mContact);//缓存关注数据
	
		mQkyApplication.mQkyHttpConfig.qkyEditLevel(mAbRequestParams,new UpdateLevelListener());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//友盟数据统计API
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("ContactDetailActivity");
		MobclickAgent.onEvent(mContext,"ContactDetailActivity");
		CommonUtils.hideSoftKeybord(this);
		
		// 设置联系人详情
		Contact tmpContact = ContactUtil.getContactById(mContext,mContact.getId());
		if(tmpContact != null){
			mContact = tmpContact;
			setContactDetail();
		}else{
			// 获取联系人详情
			if (!NetWorkUtil.isNetworkConnected(mContext)) {
				AbToastUtil.showToast(mContext, R.string.network_disconnect);
				// Returning here also skips the record-list refresh below, so an uncached contact
				// with no network shows no new records.
				return;
			}else{
			mQkyApplication.mQkyHttpConfig.qkyGetContactInfo(mAbRequestParams,new getContactInfoHttpResponseListener());
			}
		}

		// 刷新列表
		if (!NetWorkUtil.isNetworkConnected(mContext)) {
			AbToastUtil.showToast(mContext, R.string.network_disconnect);
		}else{
			// Puts the pull view into its header-refresh state, so the records reload from page 1
			// through onHeaderRefresh.
			mAbPullToRefreshView.headerRefreshing();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		//友盟数据统计API
		MobclickAgent.onPageEnd("ContactDetailActivity");
		MobclickAgent.onPause(this);
	}

	// 用户的详细信息
	private void setContactDetail() {
		// Each field is written only when the contact has a non-empty value. An empty field leaves
		// the previous text or variable in place, for example mTel from an earlier contact.
		if (mContact != null) {

			if(!TextUtils.isEmpty(mContact.getSysid())){
				mRelationid = mContact.getSysid();
			}
			
			if(!TextUtils.isEmpty(mContact.getHead_url())){
				// 图标
				mAbImageLoader.display(mAvater, mContact.getHead_url());
			}
			
			if(!TextUtils.isEmpty(mContact.getCompany())){
				// 公司
				mCompany.setText(mContact.getCompany());
			}
			
			// 名字
			mName.setText(ContactUtil.getContactDisplayName(mContact));
			
			if(!TextUtils.isEmpty(mContact.getPost())){
				// 职务
				mJob.setText(mContact.getPost());
			}
			
			if(!TextUtils.isEmpty(mContact.getTelnum())) {
				try{
					// A telnum that is not a number, such as "abc", sets the count to 0, and the
					// label then reads "0次".
					mTelCount = Integer.parseInt(mContact.getTelnum());
				}catch(NumberFormatException e){
					mTelCount = 0;
				}
				
				// 电话数量
				mCallNum.setText(mTelCount + "次");
			}
			
			if(!TextUtils.isEmpty(mContact.getTel())) {
				//电话
				mTel = mContact.getTel();
			}
			
			if(!TextUtils.isEmpty(mContact.getNotenum())) {
				try{
					mMessageCount = Integer.parseInt(mContact.getNotenum());
				}catch(NumberFormatException e){
					mMessageCount = 0;
				}
				
				// 短信数量
				mMessageNum.setText(mMessageCount + "次");
			}
			
			if(!TextUtils.isEmpty(mContact.getEmail())) {
				// 邮箱
				mEmail = mContact.getEmail();
			}
			
			if(!TextUtils.isEmpty(mContact.getV_level())){
				mLevel = mContact.getV_level();
				// A v_level of "0" shows the add-follow icon, and any other non-empty value shows
				// the cancel-follow icon. An empty v_level leaves both mLevel and the icon as they
				// were.
				if("0".equalsIgnoreCase(mLevel)){
					// 显示 未收藏 图标
					mAddcare.setImageDrawable(getResources().getDrawable(R.drawable.contact_detail_addcare));
				} else {
					mAddcare.setImageDrawable(getResources().getDrawable(R.drawable.contact_cancel_care));
				}
			}
		}
	}
	
	/** 下拉刷新 **/
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		//刷新设为1
		currentpage = 1;
		// Clearing before the request means page 1 replaces the old rows instead of being appended
		// to them.
		if (mRecordList != null && mRecordList.size() > 0) {
			//清空现有跟进
			mRecordList.clear();
			mContactRecordAdapter.notifyDataSetChanged();
		}
		//设置当前页
		mAbRequestParams.put("pageNum", currentpage + "");
		// The listener appends the page to mRecordList, and it decrements currentpage if the page
		// fails or comes back empty.
		mQkyApplication.mQkyHttpConfig.qkyGetRecordList(mAbRequestParams,new getRecordlistHttpResponseListener());
	}
	
	/** 上拉加载 **/
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		//下一页
		currentpage++;
		// For example, after page 2 this requests page 3. If page 3 is empty or fails, the
		// listener steps back to 2, so the next pull asks for 3 again.
		AbLogUtil.i(mContext, "currentpage = " + currentpage);
		// 设置当前页信息
		mAbRequestParams.put("pageNum", currentpage + "");
		mQkyApplication.mQkyHttpConfig.qkyGetRecordList(mAbRequestParams,new getRecordlistHttpResponseListener());
	}

	/***************************************** 分享 *********************************************/

	private void initUmengShare() {
		// Three platforms are removed from the share panel, and Sina sign-in goes through its SSO
		// handler.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");

		// 移除人人、豆瓣、腾讯微博平台，添加新浪SSO授权
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,SHARE_MEDIA.DOUBAN,SHARE_MEDIA.TENCENT);

		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		// 添加微信
		UMWXHandler wxHandler = new UMWXHandler(mActivity,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
		// Each handler registered here adds its platform to the share panel that openShare shows
		// later.
		wxHandler.addToSocialSDK();
		
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mActivity,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
		// This second WeChat handler is flagged to post to Moments rather than to a single chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		// 添加QQ分享
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity,"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		// 支持QQ空间
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity,"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();

	}
	
	/**
	 * 设置分享内容
	 */
	private void setShareContent(){
		// 设置分享内容
        String content = mRecord.getContent();
        
     // 设置微信好友分享内容
     	// 分享文字
     	WeiXinShareContent weixinContent = new WeiXinShareContent();
     	// The record text serves as both text and title for each of the five platforms. mRecord
     	// must already be set, which onContextItemSelected does before calling this method.
     	weixinContent.setShareContent(content);
     	weixinContent.setTitle(content);
     	mController.setShareMedia(weixinContent);
     	
		// 设置微信朋友圈分享内容
	    CircleShareContent circleMedia = new CircleShareContent();
	    circleMedia.setShareContent(content);
	    //设置朋友圈title
	    circleMedia.setTitle(content);
	    mController.setShareMedia(circleMedia);
	    
	    // 设置QQ分享内容 
	    QQShareContent qqShareContent = new QQShareContent();
	    qqShareContent.setShareContent(content);
	    qqShareContent.setTitle(content);
	    mController.setShareMedia(qqShareContent);
	    
	    // 设置QQ空间分享内容 
	    QZoneShareContent qzone = new QZoneShareContent();
	    qzone.setShareContent(content);
	    qzone.setTitle(content);
	    mController.setShareMedia(qzone);
	    
	    // 设置新浪微博  分享文字
	    SinaShareContent sinaContent = new SinaShareContent();
	    sinaContent.setShareContent(content);
	    sinaContent.setTitle(content);
	    mController.setShareMedia(sinaContent);

	}

	/***************************************** 长按菜单 *********************************************/
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Menu item ids 1, 2 and 3 are the values onContextItemSelected switches on.
		super.onCreateContextMenu(menu, v, menuInfo);
		
		//联系人详情中的上下文菜单分享、编辑、删除
		menu.add(0, 1, 0, "分享");
		menu.add(0, 2, 0, "编辑");
		menu.add(0, 3, 0, "删除");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// Sets mRecord from the long-pressed row's position before the switch, so share, edit and
		// delete all act on that row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		//联系人详情中的联系列表
		mRecord = mContactRecordAdapter.getItem(info.position);
		
		switch (item.getItemId()) {		

		case 1://分享菜单
			if (!NetWorkUtil.isNetworkConnected(mContext)) {
				AbToastUtil.showToast(mContext, R.string.network_disconnect);
			}else{
			setShareContent();
			mController.openShare(mActivity, false);}
			break;		
			
		case 2://编辑跟进菜单
			Intent intent = new Intent(mContext, ContactRecordEditActivity.class);
			intent.putExtra("record", mRecord);
			// The record goes to the editor as an extra, and its changes come back through the
			// refresh in onResume.
			startActivityForResult(intent, ContactUtil.EDIT_RECORD);
			
			break;
			
		case 3://删除dialog对话框
			if (!NetWorkUtil.isNetworkConnected(mContext)) {
				AbToastUtil.showToast(mContext, R.string.network_disconnect);
			}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("删除");
			builder.setMessage("确认要删除该记录吗？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					/****************删除联系人详情联系记录逻辑**********************/
					ContactDetailActivity.this.mAbRequestParams.put("recordid",mRecord.getSysid());
					// recordid in the shared parameters now names mRecord.
					// DeleteRecordHttpResponseListener removes mRecord from the list when the
					// server returns code "1".
					mQkyApplication.mQkyHttpConfig.qkyDelRecordList(mAbRequestParams,new DeleteRecordHttpResponseListener());
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();}
			break;
		default:
			// Unknown ids go to the superclass. The three handled ids fall through to return true,
			// which marks the selection as consumed.
			return super.onContextItemSelected(item);
		}
		
		return true;
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

    }

	private class getContactInfoHttpResponseListener extends AbStringHttpResponseListener{
		@Override
		public void onStart() {

		}

		@Override
		public void onFinish() {
			// The progress dialog is removed in onSuccess, onFailure and onFinish alike, so
			// whichever callback arrives closes it.
			AbDialogUtil.removeDialog(mContext);
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			AbLogUtil.i(mContext, "获取用户信息成功");
			JSONObject requestCode = JSON.parseObject(content);
			
			if (requestCode != null) {
				// Code "0" shows the server's msg text. Code "1" carries the contact as a JSON
				// string under "relation".
				if ("0".equals(requestCode.getString("code"))) {
					AbToastUtil.showToast(mContext, requestCode.getString("msg"));
				} else if ("1".equals(requestCode.getString("code"))) {
					if (requestCode.getString("relation") != null) {
						// Replaces mContact with the server's copy; setContactDetail below then
						// shows it and resets mRelationid from its sysid.
						mContact = JSON.parseObject(requestCode.getString("relation"),Contact.class);
					} else {
						AbLogUtil.i(mContext, "the contact info is null");
					}
					
					if (mContact != null) {
						Log.i("ContactDetail", "mUserInfo = " + mContact.toString());
						setContactDetail();
					}
				}
			}
			AbDialogUtil.removeDialog(mContext);
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			AbLogUtil.i(mContext, "获取用户信息失败");
			AbLogUtil.i(mContext, "statusCode" + statusCode);
			AbDialogUtil.removeDialog(mContext);
		}
		
	}

	/**
	 * 修改关注
	 * 
	 */
	public class UpdateLevelListener extends AbStringHttpResponseListener{
		@Override
		public void onStart() {
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			AbLogUtil.i(mContext, "关注失败");
			AbToastUtil.showToast(mContext, "关注失败");
			AbLogUtil.i(mContext, "statusCode" + statusCode);
			// 服务器未接受：缓存恢复原关注状态
			mContact.setV_level(mLevel);
			ContactUtil.updateContact(mContext,mContact);
			AbDialogUtil.removeDialog(mContext);
		}

		@Override
		public void onFinish() {
			AbDialogUtil.removeDialog(mContext);
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			AbLogUtil.i(mContext, "关注成功");
			JSONObject requestCode = JSON.parseObject(content);

			if (requestCode != null) {
				if ("0".equals(requestCode.getString("code"))) {
					AbToastUtil.showToast(mContext, requestCode.getString("msg"));
					// The server refused the change, so the cached contact is rolled back the same
					// way as on failure.
					mContact.setV_level(mLevel);
					ContactUtil.updateContact(mContext,mContact);
				} else if ("1".equals(requestCode.getString("code"))) {
					/*************更新关注信息**************/
					// 设置联系人详情
					mQkyApplication.mQkyHttpConfig.qkyGetContactInfo(mAbRequestParams,new getContactInfoHttpResponseListener());
				}
			}
			AbDialogUtil.removeDialog(mContext);
		}
		
	}
	
	private class getRecordlistHttpResponseListener extends AbStringHttpResponseListener{
		@Override
		public void onStart() {}
		
		@Override
		public void onFinish() {
			// Keeps the page from staying at 0 after a failed first-page load, so the next footer
			// load asks for page 1 or later.
			if (currentpage == 0) {
				currentpage = 1;
			}
			// Both finish calls are made, so whichever indicator started the request stops
			// spinning.
			mAbPullToRefreshView.onFooterLoadFinish();
			mAbPullToRefreshView.onHeaderRefreshFinish();
			
		}
		
		@Override
		public void onSuccess(int statusCode, String content) {
			JSONObject requestCoad = JSON.parseObject(content);
			if(requestCoad != null) {
				if("0".equals(requestCoad.getString("code"))){
					// 获取失败
					currentpage--;
					System.out.println(requestCoad.getString("msg"));
				}else if("1".equals(requestCoad.getString("code"))){
					//获取成功
					JSONArray jsonarray = JSON.parseObject(content).getJSONArray("relationList");
					
					// Each MyRecord holds its own array of Record objects, and the loop below
					// appends all of them to mRecordList in order.
					mServerMyRecordList = JSON.parseArray(jsonarray.toString(), MyRecord.class);
					
					AbLogUtil.i(mContext, "mServerRecordList = " + mServerMyRecordList);
					if (mServerMyRecordList != null && mServerMyRecordList.size() > 0) {

						// mMyRecordList ends up holding only the latest page's groups, while
						// mRecordList keeps growing across pages.
						mMyRecordList.clear();
						mMyRecordList.addAll(mServerMyRecordList);
						
						/***********更新列表数据**************************/
						for (int i=0;i<mServerMyRecordList.size();i++){
							//当前请求联系列表+从服务器获取的联系列表
							mRecordList.addAll(mServerMyRecordList.get(i).getArray());
						}
						mContactRecordAdapter.notifyDataSetChanged();
					}else{
						//联系记录空
						currentpage--;
					}
				}
			}
			
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			// A transport failure undoes the increment just as an empty page or code "0" does.
			currentpage--;
			AbLogUtil.i(mContext, "获取跟进信息失败");
			AbLogUtil.i(mContext, "statusCode" + statusCode);
			
		}
		
	}
	
	private class DeleteContactHttpResponseListener extends AbStringHttpResponseListener{

		@Override
		public void onStart() {}
		@Override
		public void onFinish() {}
		
		@Override
		public void onSuccess(int statusCode, String content) {
			JSONObject requestCoad = JSON.parseObject(content);
			if (requestCoad != null) {
				if ("0".equals(requestCoad.getString("code"))) {
					Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
				} else if ("1".equals(requestCoad.getString("code"))) {
					Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
					// The local copy is deleted only after the server confirms, and then the
					// screen closes.
					ContactUtil.deleteContact(mContext, mContact);
					finish();
				}
			}
		} 
		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	private class DeleteRecordHttpResponseListener extends AbStringHttpResponseListener{
		@Override
		public void onStart() {
		}

		@Override
		public void onFinish() {
		}
		@Override
		public void onSuccess(int statusCode, String content) {
			JSONObject requestCode = JSON.parseObject(content);
			if (requestCode != null) {
				if ("0".equals(requestCode.getString("code"))) {
					AbToastUtil.showToast(mContext, "删除失败");
				} else if ("1".equals(requestCode.getString("code"))){
					AbToastUtil.showToast(mContext, "删除成功");
					// Removes mRecord, the row chosen in onContextItemSelected, and redraws the
					// list without reloading it.
					mRecordList.remove(mRecord);
					mContactRecordAdapter.notifyDataSetChanged();
					AbLogUtil.i("***********************", "删除跟进成功");
				}
			}
			
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			
			AbLogUtil.i(mContext, "删除跟进信息失败");
			AbLogUtil.i(mContext, "statusCode" + statusCode);
			AbToastUtil.showToast(mContext, "删除失败");
		}		
		
		
	}


}
