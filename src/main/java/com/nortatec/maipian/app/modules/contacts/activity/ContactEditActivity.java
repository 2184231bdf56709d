/*
 * Lets the user edit a contact card that arrives in the launching intent under "contact", then
 * saves the edits to the server and to local storage. onCreate injects the views, builds the title
 * bar (its save icon calls saveContact), attaches clear-icon watchers and prefills the fields
 * through initEditText. saveContact takes a trimmed snapshot of the fields into the m*Str fields,
 * puts it into the shared mAbRequestParams and sends it with editContactHttpResponseListener. On
 * success code "1" that listener copies the snapshot, plus head URL and city from the reply, into
 * mContact, stores it through ContactUtil and finishes. The avatar path runs showDialog, then
 * camera or gallery, then startPhotoZoom, onActivityResult and setPicToView, which writes the
 * cropped bitmap to tempFile and adds it to the same request params as "imgFile", so the next save
 * request carries it.
 */
package com.nortatec.maipian.app.modules.contacts.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbFileUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.frame.utils.CommonUtils;
import com.nortatec.maipian.app.global.activty.BaseActivity;
import com.nortatec.maipian.app.model.contacts.Contact;
import com.nortatec.maipian.app.modules.contacts.utils.ContactUtil;
import com.nortatec.maipian.app.utils.MpCommonUtils;
import com.nortatec.maipian.core.utils.network.NetWorkUtil;
import com.nortatec.maipian.core.widget.image.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 编辑名片
 */
public class ContactEditActivity extends BaseActivity{

	private Context mContext;
	private ContactEditActivity mActivity;
	private AbTitleBar mAbTitleBar;
	/**
	 * Progress dialog created on the first request start and reused for retries and later saves.
	 */
	private Dialog mDialog;
	/** 头像*/
	@ViewInject(R.id.avatar) private RoundedImageView mAvatar;
	@ViewInject(R.id.avatar) private RoundedImageView mAvater;
	/** 姓名*/
	@ViewInject(R.id.name) private EditText mName;
	/** 手机号*/
	@ViewInject(R.id.phonenum) private EditText mPhone;
	/** 名字后面清除*/
	@ViewInject(R.id.nameclear) private ImageView mNameClear;
	/** 号码后面清除*/
	@ViewInject(R.id.phonenumclear) private ImageView mPhoneClear;
	
	@ViewInject(R.id.job) private EditText mJob;
	@ViewInject(R.id.jobclear) private ImageView mJobClear;
	@ViewInject(R.id.industry) private EditText mIndustry;
	@ViewInject(R.id.industryclear) private ImageView mIndustryClear;
	@ViewInject(R.id.company) private EditText mCompany;
	@ViewInject(R.id.companyclear) private ImageView mCompanyClear;
	@ViewInject(R.id.mail) private EditText mMail;
	@ViewInject(R.id.mailclear) private ImageView mMailClear;
	@ViewInject(R.id.birthday) private TextView mBirthday;
	@ViewInject(R.id.birthday_clear) private ImageView mBirthdayClear;
	@ViewInject(R.id.address) private EditText mAddress;
	@ViewInject(R.id.address_clear) private ImageView mAddressClear;
	@ViewInject(R.id.iv_gender_man) private ImageView mGenderMan;
	@ViewInject(R.id.iv_gender_woman) private ImageView mGenderWoman;
	
	/**
	 * Contact taken from the intent extras: the prefill source, and the object updated and stored
	 * after a successful save. It stays null when the intent has no extras, and initEditText then
	 * leaves every field empty.
	 */
	private Contact mContact;
	/**
	 * Parsed from the "relation" entry of a success reply; only its head URL and city are copied
	 * into mContact.
	 */
	private Contact mServerContact;
	/**
	 * True while a save request is pending and one retry on status 900 is still allowed; onFinish
	 * reads it to decide whether to dismiss the progress dialog.
	 */
	private boolean mRetryFlag;
	
	/**
	 * Sysid of the contact, sent as "relationid"; an empty string when the contact has no sysid,
	 * and null when no contact was passed.
	 */
	private String mRelationid;
	/**
	 * These strings are the trimmed values read in saveContact; the success handler copies them
	 * into mContact instead of reading the views again.
	 */
	private String mPhoneStr;
	private String mNameStr;
	private String mJobStr;
	private String mMailStr;
	private String mCompanyStr;
	private String mIndustryStr;
	/**
	 * Gender as sent to the server, "1" or "2", defaulting to "1"; initEditText and the two gender
	 * click handlers keep the icons matching it.
	 */
	private String mGenderStr = "1";
	private String mAddressStr = "";
	private String mBirthdayStr = "";
	
	/** 从相册跳转 */
	private static final int HANDLE_PHOTO_FROM_ALBUM = 0x401;
	/** 从相机跳转 */
	private static final int HANDLE_PHOTO_FROM_CAMERA = 0x400;
	/** 从图片裁切跳转 */
	private static final int HANDLE_PHOTO_FROM_CABMERA_CROP = 0x402;
	/**
	 * Set to the same fixed file in the image download directory each time camera or gallery is
	 * chosen; the camera writes into it, and setPicToView overwrites it with the cropped JPEG.
	 */
	protected File tempFile;// 缓存的头像 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_contact_edit);
		ViewUtils.inject(this);
		mContext = this;
		mActivity = this;
		initTitleBar();
		Intent inthnt = getIntent();
		if (inthnt!=null && inthnt.getExtras()!=null) {
			mContact = (Contact)inthnt.getExtras().get("contact");
		}
		// The watchers are attached before initEditText, so the setText calls made during prefill
		// already show the clear icons for non-empty fields.
		setTextChangeLinster(mName,mNameClear);
		setTextChangeLinster(mPhone,mPhoneClear);
		setTextChangeLinster(mJob,mJobClear);
		setTextChangeLinster(mIndustry,mIndustryClear);
		setTextChangeLinster(mCompany,mCompanyClear);
		setTextChangeLinster(mMail,mMailClear);
		setTextChangeLinster(mAddress,mAddressClear);
		initEditText();
	}

	/**
	 * @Description：初始化 数据
	 * @return void
	 */
	private void initEditText(){
		if (mContact!=null) {
			if (!TextUtils.isEmpty(mContact.getSysid())) {
				// A missing sysid becomes an empty string, so "relationid" is still put into the
				// request params.
				mRelationid = mContact.getSysid();
			} else {
				mRelationid = "";
			}
			
			if (!TextUtils.isEmpty(mContact.getHead_url())) {
				mAbImageLoader.display(mAvatar, mContact.getHead_url());
			}
			
			// The name field shows the remark when one exists and the true name otherwise; saving
			// sends the field back as "remark".
			mName.setText(TextUtils.isEmpty(mContact.getRemark()) ? mContact.getTruename() : mContact.getRemark());
			if (!TextUtils.isEmpty(mContact.getPost())) {
				mJob.setText(mContact.getPost());
			}
			if (!TextUtils.isEmpty(mContact.getCompany())) {
				mCompany.setText(mContact.getCompany());
			}
			if (!TextUtils.isEmpty(mContact.getIndustry())) {
				mIndustry.setText(mContact.getIndustry());
			}
			if (!TextUtils.isEmpty(mContact.getEmail())) {
				mMail.setText(mContact.getEmail());
			}
			if (!TextUtils.isEmpty(mContact.getTel())) {
				mPhone.setText(mContact.getTel());
			}
			if (!TextUtils.isEmpty(mContact.getAddress())) {
				mAddress.setText(mContact.getAddress());
			}
			// The birthday is a TextView filled by the date dialog, so it has no text watcher; its
			// clear icon is shown only by the date picker's submit handler.
			if (!TextUtils.isEmpty(mContact.getBirthday())) {
				mBirthday.setText(mContact.getBirthday());
			}
			if (!TextUtils.isEmpty(mContact.getGender())) {
				mGenderStr = mContact.getGender();
				// "2" selects woman; any other non-empty value is normalised to "1" (man). An
				// empty gender keeps the default "1" and the icons as the layout draws them.
				if ("2".equals(mGenderStr)) {
					mGenderMan.setImageDrawable(getResources().getDrawable(R.drawable.icon_man_default));
					mGenderWoman.setImageDrawable(getResources().getDrawable(R.drawable.icon_woman_checked));
				} else {
					mGenderStr = "1";
					mGenderMan.setImageDrawable(getResources().getDrawable(R.drawable.icon_man_checked));
					mGenderWoman.setImageDrawable(getResources().getDrawable(R.drawable.icon_woman_default));
				}
			}
		}
	}
	
	/**
	 * @Description：初始化标题栏
	 * @return void
	 */
	private void initTitleBar(){
		//实例化标题栏对象
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.contact_detail_edit);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bar_bg);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.black));
		mAbTitleBar.setLogo(R.drawable.btn_title_left_back);
		//添加保存按钮
		ImageView mMenuView = new ImageView(mContext);
		mMenuView.setImageResource(R.drawable.btn_save);
		mAbTitleBar.addRightView(mMenuView);
		//左侧栏返回键，点击事件
		mAbTitleBar.setLogoOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The soft keyboard is hidden before finishing.
				CommonUtils.hideSoftKeybord(mActivity);
				finish();
			}
		});
		//保存名片信息
		mMenuView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveContact();
			}
		});
	}
	/**
	 * @Description：更新头像
	 * @param v
	 * @return void
	 */
	@OnClick(R.id.avatar) 
	public void onAvatarClick(View v){
		showDialog();
	}
	
	/**
	 * 清除 电话号码
	 */
	@OnClick(R.id.phonenumclear)
	public void onPhoneClearClick(View v){
		// When the text was non-empty, clear() fires the watcher, which sets the icon INVISIBLE;
		// the next line then sets it GONE so it takes no space.
		mPhone.getText().clear();
		mPhoneClear.setVisibility(View.GONE);
	}
	
	/**
	 * 清除 姓名
	 */
	@OnClick(R.id.nameclear)
	public void onNameClearClick(View v){
		mName.getText().clear();
		mNameClear.setVisibility(View.GONE);
	}
	
	/**
	 * 清除 职位
	 */
	@OnClick(R.id.jobclear)
	public void onJobClearClick(View v){
		mJob.getText().clear();
		mJobClear.setVisibility(View.GONE);
	}
	/**
	 * 清除 行业
	 */
	@OnClick(R.id.industryclear)
	public void onIndustryClearClick(View v){
		mIndustry.getText().clear();
		mIndustryClear.setVisibility(View.GONE);
	}
	/**
	 * 清除 公司
	 */
	@OnClick(R.id.companyclear)
	public void onCompanyClearClick(View v){
		mCompany.getText().clear();
		mCompanyClear.setVisibility(View.GONE);
	}
	/**
	 * 清除 邮箱
	 */
	@OnClick(R.id.mailclear)
	public void onMailClearClick(View v){
		mMail.getText().clear();
		mMailClear.setVisibility(View.GONE);
	}
	
	/**
	 * 清除 生日
	 */
	@OnClick(R.id.birthday_clear)
	public void onBosdayClearClick(View v){
		// The birthday has no watcher, so its icon visibility is set only here and in the date
		// dialog.
		mBirthday.setText("");
		mBirthdayClear.setVisibility(View.GONE);
	}
	
	/**
	 * 清除 所在地
	 */
	@OnClick(R.id.address_clear)
	public void onSuoZaiDilearClick(View v){
		mAddress.getText().clear();
		mAddressClear.setVisibility(View.GONE);
	}
	
	/**
	 * 保存名片
	 */
	public void saveContact(){
		// Connectivity is checked first, so offline nothing is read, validated or sent.
		if(!NetWorkUtil.isNetworkConnected(mContext)){
			AbToastUtil.showToast(mContext, R.string.network_disconnect);
			return;
		}
		// Values are trimmed, so a name or phone made only of spaces counts as empty in the checks
		// below.
		mNameStr = mName.getText().toString().trim();
		mPhoneStr = mPhone.getText().toString().trim();
		mJobStr = mJob.getText().toString().trim();
		mMailStr = mMail.getText().toString().trim();
		mCompanyStr = mCompany.getText().toString().trim();
		mIndustryStr = mIndustry.getText().toString().trim();
		mAddressStr = mAddress.getText().toString().trim();
		mBirthdayStr = mBirthday.getText().toString().trim();
		
		// Only name and phone are required; every other field may be empty and is sent as an empty
		// string.
		if (TextUtils.isEmpty(mNameStr)) {
			AbToastUtil.showToast(mContext, R.string.login_name_null_error);
			return;
		} 
		if (TextUtils.isEmpty(mPhoneStr)) {
			AbToastUtil.showToast(mContext, R.string.login_phonenumber_null_error);
			return;
		}
		
		// These go into the activity's shared params, which may already hold "imgFile" from
		// setPicToView; the retry in onFailure resends this same object.
		mAbRequestParams.put("relationid", mRelationid);
		mAbRequestParams.put("tel", mPhoneStr);
		mAbRequestParams.put("remark", mNameStr);
		mAbRequestParams.put("post", mJobStr);
		mAbRequestParams.put("industry", mIndustryStr);
		mAbRequestParams.put("company", mCompanyStr);
		mAbRequestParams.put("email", mMailStr);
		mAbRequestParams.put("gender", mGenderStr);
		mAbRequestParams.put("address", mAddressStr);
		mAbRequestParams.put("birthday", mBirthdayStr);
		// Set before sending, so the first failure with status 900 triggers one automatic resend.
		mRetryFlag = true;
		
		mQkyApplication.mQkyHttpConfig.qkyEditContact(mAbRequestParams,
				new editContactHttpResponseListener());
	} 
	
	/**
	 * Handles one save request; a new instance is made per request, and all state lives in the
	 * activity fields it reads and writes.
	 */
	private class editContactHttpResponseListener extends AbStringHttpResponseListener{
	    
		//开始执行前
	    @Override
	    public void onStart() {
	    	// The dialog is built once with the text "保存中..." and only shown again when it is not
	    	// already showing.
	    	if (mDialog==null) {
				mDialog = MpCommonUtils.createProgressDialog(mContext, "保存中...");
				mDialog.show();
			}else if(!mDialog.isShowing()){
				mDialog.show();
			}
	    }
	    
		//请求成功会调用这里
		@Override
		public void onSuccess(int statusCode, String content) {
			AbLogUtil.i(mContext, "编辑保存联系人成功");
			// The reply is JSON with a "code", a "msg" and, on success, an optional "relation"
			// object.
			JSONObject selM = JSON.parseObject(content);
			if (selM != null) {
				String selcode = selM.getString("code");
				// Code "0" only shows the server message, so the activity stays open with the
				// user's edits; any other code except "1" does nothing visible.
				if ("0".equals(selcode)) {
					AbToastUtil.showToast(mContext, selM.getString("msg"));
				} else if ("1".equals(selcode)) {
					AbToastUtil.showToast(mContext, selM.getString("msg"));
					if (selM.getString("relation")!=null) {
						mServerContact = JSON.parseObject(selM.getString("relation"), Contact.class);
					}
					// The local contact gets the snapshot strings taken when save was tapped, so
					// typing done after that is not included.
					mContact.setTel(mPhoneStr);
					mContact.setRemark(mNameStr);
					mContact.setPost(mJobStr);
					mContact.setIndustry(mIndustryStr);
					mContact.setCompany(mCompanyStr);
					mContact.setEmail(mMailStr);
					mContact.setAddress(mAddressStr);
					mContact.setGender(mGenderStr);
					mContact.setBirthday(mBirthdayStr);
					// Head URL and city from the server overwrite local values only when they are
					// non-empty.
					if (mServerContact!=null) {
						if (!TextUtils.isEmpty(mServerContact.getHead_url())) {
							mContact.setHead_url(mServerContact.getHead_url());
						}
						if (!TextUtils.isEmpty(mServerContact.getCity())) {
							mContact.setCity(mServerContact.getCity());
						}
					}
					// setContactHeader runs on the updated contact before it is stored, then the
					// activity closes.
					ContactUtil.setContactHeader(mContact);
					ContactUtil.updateContact(mContext, mContact);
					finish();
				} 
			}
			// Cleared for every reply, so onFinish dismisses the dialog.
			mRetryFlag = false;
		}

		//请求 网络失败或数据转化失败 会调用这里
		@Override
		public void onFailure(int statusCode, String content,Throwable error) {
			AbLogUtil.i(mContext, "statusCode"+statusCode);
			// A 900 status while a save is pending resends the same shared params with a new
			// listener once. mRetryFlag is cleared first, so a second 900 is reported below.
			if (statusCode==900 && mRetryFlag) {
				mRetryFlag = false;
				mQkyApplication.mQkyHttpConfig.qkyEditContact(mAbRequestParams,
						new editContactHttpResponseListener());
			} else {
				AbLogUtil.i(mContext, "编辑保存联系人失败");
				AbToastUtil.showToast(mContext, "编辑保存联系人失败，请稍后重试。");
				// Cleared here as well, so onFinish dismisses the dialog after the error toast.
				mRetryFlag = false;
			}
		}

		//完成后会调用，无论成功或失败
		@Override
		public void onFinish() {
			// mRetryFlag is already cleared when a retry was sent, so this dismisses the dialog
			// and the retry's onStart shows it again.
			if (mDialog!=null && !mRetryFlag) {
				mDialog.dismiss();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics: the page is started and an event with the same name is logged on each
		// resume; onPause ends the page before pausing the session.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("ContactEditActivity");
		MobclickAgent.onEvent(mContext, "ContactEditActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ContactEditActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * @Description：选择男
	 * @param v
	 * @return void
	 */
	@OnClick(R.id.iv_gender_man) 
	public void onManClick(View v){
		mGenderMan.setImageDrawable(getResources().getDrawable(R.drawable.icon_man_checked));
		mGenderWoman.setImageDrawable(getResources().getDrawable(R.drawable.icon_woman_default));
		// Updates the icons and the value sent on the next save; nothing is sent until
		// saveContact.
		mGenderStr = "1";
	}
	
	/**
	 * @Description：选择女
	 * @param v
	 * @return void
	 */
	@OnClick(R.id.iv_gender_woman) 
	public void onWomanClick(View v){
		mGenderMan.setImageDrawable(getResources().getDrawable(R.drawable.icon_man_default));
		mGenderWoman.setImageDrawable(getResources().getDrawable(R.drawable.icon_woman_checked));
		mGenderStr = "2";
	}
	
	/**
	 * @Description：为editText添加监听事件
	 * @param editText
	 * @param imageview 
	 * @return void
	 */
	private void setTextChangeLinster(final EditText editText,final ImageView imageview){
		// The watcher shows the icon whenever the text is non-empty and makes it INVISIBLE, which
		// keeps its layout space, when the text becomes empty.
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String textStr = s.toString();
				if (TextUtils.isEmpty(textStr)){
					imageview.setVisibility(View.INVISIBLE);
					editText.getText().clear();
				} else{ 
					imageview.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * @Description: 弹出  日期选择框
	 * @param v  
	 * @return void
	 */
	@OnClick(R.id.birthday) 
	@SuppressLint("InflateParams")
	public void onBirthdayClick(View v){
		// Inflated with no parent, which is why the InflateParams lint warning is suppressed.
		LinearLayout inputDialog = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.date_pick_dialog, null); 
		TextView mImageSubmit = (TextView) inputDialog.findViewById(R.id.iv_submit_label);
		TextView mImageClose = (TextView) inputDialog.findViewById(R.id.iv_submit_close);
		TextView mTitleTextView = (TextView) inputDialog.findViewById(R.id.tv_dialog_title);
		final DatePicker dapicker = (DatePicker) inputDialog.findViewById(R.id.datePicker);//获得日历选择对象  
		mTitleTextView.setText("选择日期");
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);//实例化dialog  
        dialog.show();
        // The dialog is shown first and then gets the inflated view as its window content.
        dialog.getWindow().setContentView(inputDialog); //inputDialog为dialog设置视图
        //时间选择器  
        mImageSubmit.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
                int year=dapicker.getYear();  
                // DatePicker months are zero-based, so 1 is added: a picked index of 2 becomes
                // March.
                int month=dapicker.getMonth()+1;  
                int day=dapicker.getDayOfMonth();  
                // Month and day are zero-padded to yyyy-MM-dd: year 1990, month 3, day 7 gives
                // "1990-03-07", and month 11, day 5 gives "1990-11-05".
                if (month<10) {
                	mBirthday.setText(new StringBuilder().append(year)  
                            .append("-0")  
                            .append(month).append(day < 10 ? "-0" : "-")  
                            .append(day).toString());  
                } else {
                	mBirthday.setText(new StringBuilder().append(year)  
                            .append("-")  
                            .append(month).append(day < 10 ? "-0" : "-")  
                            .append(day).toString());  
                }
                // The clear icon is shown because the birthday now has a value.
                mBirthdayClear.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }  
        });  
        //关闭 生日框
        mImageClose.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		dialog.dismiss();
            }
        });
	}
	
	/**
     * 显示修改头像的对话框
     */
    @SuppressLint("InflateParams")
	private void showDialog() {
    	final View view = getLayoutInflater().inflate(
                R.layout.photo_choose_dialog, null);
        final Dialog dialog = new Dialog(this,
                R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // x of 0 and y equal to the display height, with full width and wrapped height, place the
        // chooser along the bottom edge of the screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Applies the changed position and size to the dialog window before it is shown.
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        
        Button btn_choice_picture = (Button)view.findViewById(R.id.btn_choice_picture);
        Button btn_choice_camera = (Button)view.findViewById(R.id.btn_choice_camera);
        Button btn_choice_cancel = (Button)view.findViewById(R.id.btn_choice_cancel);
        
        btn_choice_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
		        // 获取缓存地址
				tempFile = new File(AbFileUtil.getImageDownloadDir(mContext), getPhotoFileName());
				Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
				galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(galleryIntent, HANDLE_PHOTO_FROM_ALBUM);
			}
		});
        
        btn_choice_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 dialog.dismiss();
			        // 获取缓存地址
					tempFile = new File(AbFileUtil.getImageDownloadDir(mContext), getPhotoFileName());
			        // 拍照结果写入缓存文件
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full photo to tempFile through a file URI;
					// onActivityResult reads it from there for cropping.
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(cameraIntent, HANDLE_PHOTO_FROM_CAMERA);
			}
		});
        
        btn_choice_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 dialog.dismiss();
			}
		});
    }
    
    /**
     *  获得图片名
     */
    private String getPhotoFileName() {
        // The name is fixed, so each new avatar overwrites the same cache file.
        return "temp_image_head000.jpg";
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each of the three stages of the avatar flow has its own request code: camera or album,
        // then crop.
        switch (requestCode) {
            case HANDLE_PHOTO_FROM_CAMERA:{
                // The camera path checks resultCode because its image is in tempFile, not in data;
                // the album and crop paths only check that data is non-null.
                if (resultCode == RESULT_OK) {
                    // 160 is passed as the crop size, so the cropped avatar is 160 by 160 pixels.
                    startPhotoZoom(Uri.fromFile(tempFile), 160);
                }
                break;
            }
            case HANDLE_PHOTO_FROM_ALBUM:{
                if(data != null) {
                    startPhotoZoom(data.getData(), 160);
                }
                break;
            }
            case HANDLE_PHOTO_FROM_CABMERA_CROP:{
                if (data != null) {
                    setPicToView(data);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 保存裁剪后的头像并显示
     */
    private void setPicToView(Intent data) {
        if (data != null) {
            // The crop returns the bitmap in the "data" extra because startPhotoZoom sets
            // "return-data" to true.
            Bitmap photo = data.getParcelableExtra("data");
            // 裁剪没有返回图片：不打开文件，已有的头像文件不被清空
            if (photo == null) {
                AbToastUtil.showToast(mContext, "头像设置失败");
                return;
            }
            String fileName = tempFile.getPath();
            try {
                FileOutputStream fos = new FileOutputStream(fileName);
                // The bitmap is written as JPEG at quality 100 over tempFile, replacing the full
                // camera photo when that was the source.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                File fle_userHead = new File(fileName);
                // When the file exists it is added to the save params as "imgFile" and displayed
                // from disk; otherwise the default head drawable is shown.
                if(fle_userHead.exists()) {
                	mAbRequestParams.put("imgFile", fle_userHead);
                    mAvatar.setImageBitmap(BitmapFactory.decodeFile(fle_userHead.getPath()));
                } else {
                	mAvatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_home_head));
				}
            } catch (Exception e) {
                e.printStackTrace();
                // Any error while writing or decoding shows a failure toast.
                AbToastUtil.showToast(mContext, "头像设置失败");
            }
        }
    }

    /**
     * @Description: Photo Zoom
     * @param uri
     * @param size  
     * @return void
     */
    private void startPhotoZoom(Uri uri, int size) {
        // Sends the picked image to an external crop activity with a square 1:1 aspect ratio and a
        // size-by-size output.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        // Asks the cropper to return the bitmap inside the result intent, where setPicToView reads
        // it.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, HANDLE_PHOTO_FROM_CABMERA_CROP);
    }

}
