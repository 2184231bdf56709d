/*
 * Edits the signed-in user's own profile and sends it to the server. onCreate reads the
 * application's user, fills the form and binds clear icons, gender toggles, a birthday picker and
 * an avatar picker. The avatar goes through pick or capture, then crop, then a saved file that is
 * put into the inherited mAbRequestParams as imgFile, so the next save uploads it with the text
 * fields. saveContact checks the network, name and phone, then sends qkyEditMe. On a success code
 * of "1" the listener replaces the user in the application and in the local User table, opens
 * ContactChooseVcardActivity and finishes.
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
import com.nortatec.maipian.app.db.UserInsideDao;
import com.nortatec.maipian.app.frame.utils.CommonUtils;
import com.nortatec.maipian.app.global.activty.BaseActivity;
import com.nortatec.maipian.app.model.personal.User;
import com.nortatec.maipian.app.utils.MpCommonUtils;
import com.nortatec.maipian.core.utils.bitmap.BitmaptoCard;
import com.nortatec.maipian.core.utils.network.NetWorkUtil;
import com.nortatec.maipian.core.widget.image.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class ContactMeEditActivity extends BaseActivity {
	private Context mContext;
	private ContactMeEditActivity mActivity;
	@ViewInject(R.id.avatar)
	private RoundedImageView mAvatar;
	@ViewInject(R.id.name)
	private EditText mName;

	@ViewInject(R.id.job)
	private EditText mJob;

	@ViewInject(R.id.industry)
	private EditText mIndustry;

	@ViewInject(R.id.company)
	private EditText mCompany;

	@ViewInject(R.id.mail)
	private EditText mMail;

	@ViewInject(R.id.phonenum)
	private TextView mPhone;

	@ViewInject(R.id.nameclear)
	private ImageView mNameClear;

	@ViewInject(R.id.jobclear)
	private ImageView mJobClear;

	@ViewInject(R.id.industryclear)
	private ImageView mIndustryClear;

	@ViewInject(R.id.companyclear)
	private ImageView mCompanyClear;

	@ViewInject(R.id.mailclear)
	private ImageView mMailClear;

	@ViewInject(R.id.phonenumclear)
	private ImageView mPhoneClear;

	@ViewInject(R.id.iv_gender_man)
	private ImageView mGenderMan;

	@ViewInject(R.id.iv_gender_woman)
	private ImageView mGenderWoman;
	/**
	 * Gender code sent to the server: "1" while the man icon is checked, "2" while the woman icon
	 * is checked. It defaults to "1" when the user has no gender.
	 */
	private String mGenderStr = "1";

	@ViewInject(R.id.birthday)
	private TextView mBirthday;
	@ViewInject(R.id.birthday_clear)
	private ImageView mBirthdayClear;
	@ViewInject(R.id.qq)
	private EditText mQQ;
	@ViewInject(R.id.qq_clear)
	private ImageView mQQClear;
	private String mQQStr = "";
	private String mBirthdayStr = "";
	/**
	 * These string fields are filled from the views only inside saveContact, just before the
	 * request parameters are built.
	 */
	private String mNameStr;
	private String mJobStr;
	private String mCompanyStr;
	private String mIndustryStr;
	private String mPhoneStr;
	private String mMailStr;
	/**
	 * Progress dialog created on the first request's onStart and reused by later requests and by
	 * the resend.
	 */
	private Dialog mDialog;
	/* 头像文件 */
	private File tempFile;
	/**
	 * Set true before each save so a 900 failure can resend once; onFailure and onSuccess both
	 * clear it.
	 */
	private boolean mRetryFlag;
	private UserInsideDao mUserInsideDao;
	/**
	 * User parsed from a successful response; it is written to the application and the database
	 * only when not null.
	 */
	public User mUserInfo;
	/**
	 * Snapshot of the application user taken in onCreate and used only to prefill the form.
	 */
	private User mUser;
	private AbTitleBar mAbTitleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_contact_editme);
		// Must run before any annotated field is used; it also binds the @OnClick handlers below.
		ViewUtils.inject(this);
		this.mContext = this;
		this.mActivity = this;
		mUser = mQkyApplication.getmUser();
		initTitleBar();
		// Watchers are attached before initEditText, so the setText calls during prefill fire them
		// and show the clear icon of each prefilled field.
		setTextChangeLinster(mName, mNameClear);
		setTextChangeLinster(mJob, mJobClear);
		setTextChangeLinster(mIndustry, mIndustryClear);
		setTextChangeLinster(mCompany, mCompanyClear);
		setTextChangeLinster(mMail, mMailClear);
		setTextChangeLinster(mQQ, mQQClear);
		initEditText();
	}
	/**
	 * Each view is set only when the stored value is non-empty, so empty values keep the layout's
	 * defaults.
	 */
	private void initEditText(){
		if (mUser != null) {
			// 配置显示头像
			if(!TextUtils.isEmpty(mUser.getHead_url())){
				mAbImageLoader.display(mAvatar, mUser.getHead_url());
			}
			if(!TextUtils.isEmpty(mUser.getTruename())){
				mName.setText(mUser.getTruename());
			}
			
			if(!TextUtils.isEmpty(mUser.getPost())){
				mJob.setText(mUser.getPost());
			}
			
			if(!TextUtils.isEmpty(mUser.getCompany())){
				mCompany.setText(mUser.getCompany());
			}
			
			if(!TextUtils.isEmpty(mUser.getIndustry())){
				mIndustry.setText(mUser.getIndustry());
			}
			
			if(!TextUtils.isEmpty(mUser.getEmail())){
				mMail.setText(mUser.getEmail());
			}
			
			if(!TextUtils.isEmpty(mUser.getTel())){
				mPhone.setText(mUser.getTel());
			}
			
			if(!TextUtils.isEmpty(mUser.getQq())){
				mQQ.setText(mUser.getQq());
			}
			
			if(!TextUtils.isEmpty(mUser.getBirthday())){
				mBirthday.setText(mUser.getBirthday());
			}
			if(!TextUtils.isEmpty(mUser.getGender())){
				mGenderStr = mUser.getGender();
				// Only "2" selects woman; any other non-empty value, e.g. "0", is rewritten to "1"
				// and shows man checked. An empty gender leaves mGenderStr at "1" and the layout's
				// icons unchanged.
				if("2".equals(mGenderStr)){
					mGenderMan.setImageDrawable(getResources().getDrawable(R.drawable.icon_man_default));
					mGenderWoman.setImageDrawable(getResources().getDrawable(R.drawable.icon_woman_checked));
				}else{
					mGenderStr = "1";
					mGenderMan.setImageDrawable(getResources().getDrawable(R.drawable.icon_man_checked));
					mGenderWoman.setImageDrawable(getResources().getDrawable(R.drawable.icon_woman_default));
				}
			}
		}
	}
	/**
	 * The back logo hides the soft keyboard and finishes without saving. The added save image
	 * triggers saveContact.
	 */
	private void initTitleBar() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.contact_edit_me);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bar_bg);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.black));
		mAbTitleBar.setLogo(R.drawable.btn_title_left_back);
		ImageView contactDetail = new ImageView(mContext);
		contactDetail.setImageResource(R.drawable.btn_save);
        mAbTitleBar.addRightView(contactDetail);
		mAbTitleBar.setLogoOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.hideSoftKeybord(mActivity);
				finish();
			}
		});
		
		contactDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveContact();
			}
		});
	}

	@OnClick(R.id.avatar)
	public void onAvatarClick(View view) {
		showDialog();
	}
	
	@OnClick(R.id.nameclear)
	public void onNameClearClick(View view) {
		// Clearing fires the text watcher, which sets the icon INVISIBLE; the next line then makes
		// it GONE, so GONE is the final state.
		mName.getText().clear();
		mNameClear.setVisibility(View.GONE);
	}
	
	@OnClick(R.id.jobclear)
	public void onJobClearClick(View view) {
		mJob.getText().clear();
		mJobClear.setVisibility(View.GONE);
	}
	
	@OnClick(R.id.industryclear)
	public void onIndustryClearClick(View view) {
		mIndustry.getText().clear();
		mIndustryClear.setVisibility(View.GONE);
	}
	@OnClick(R.id.companyclear)
	public void onCompanyClearClick(View view) {
		mCompany.getText().clear();
		mCompanyClear.setVisibility(View.GONE);
	}
	@OnClick(R.id.mailclear)
	public void onMailClearClick(View view) {
		mMail.getText().clear();
		mMailClear.setVisibility(View.GONE);
	}
	
	@OnClick(R.id.birthday_clear)
	public void onBosdayClearClick(View view) {
		// The birthday is a TextView with no watcher, so its clear icon has to be hidden here
		// directly.
		mBirthday.setText("");
		mBirthdayClear.setVisibility(View.GONE);
	}
	
	@OnClick(R.id.qq_clear)
	public void onSuoZaiDilearClick(View view) {
		mQQ.getText().clear();
		mQQClear.setVisibility(View.GONE);
	}
	

	/**
	 * @Title: saveContact
	 * @Description: 保存联系人信息
	 */
	public void saveContact() {
		// With no network, only a toast is shown and nothing is read or sent.
		if (!NetWorkUtil.isNetworkConnected(mContext)) {
			AbToastUtil.showToast(mContext, R.string.network_disconnect);
		} else {
			// All values are trimmed, so a field holding only spaces counts as empty in the checks
			// below.
			mNameStr = mName.getText().toString().trim();
			mPhoneStr = mPhone.getText().toString().trim();
			mJobStr = mJob.getText().toString().trim();
			mMailStr = mMail.getText().toString().trim();
			mCompanyStr = mCompany.getText().toString().trim();
			mIndustryStr = mIndustry.getText().toString().trim();
			mQQStr = mQQ.getText().toString().trim();
			mBirthdayStr = mBirthday.getText().toString().trim();
			
			// Name is checked before phone, and only the first failure shows a toast. The phone
			// comes from a TextView that only prefill sets.
			if (TextUtils.isEmpty(mNameStr)) {
				AbToastUtil.showToast(mContext, R.string.login_name_null_error);
			} else if (TextUtils.isEmpty(mPhoneStr)) {
				AbToastUtil.showToast(mContext, R.string.login_phonenumber_null_error);
			} else {
				// The user id is read from the application user at save time. Because
				// mAbRequestParams is shared, any imgFile put there by setPicToView is sent with
				// these fields.
				mAbRequestParams.put("userid", mQkyApplication.getmUser().getSysid());
				mAbRequestParams.put("tel", mPhoneStr);
				mAbRequestParams.put("truename", mNameStr);
				mAbRequestParams.put("post", mJobStr);
				mAbRequestParams.put("industry", mIndustryStr);
				mAbRequestParams.put("company", mCompanyStr);
				mAbRequestParams.put("email", mMailStr);
				mAbRequestParams.put("gender", mGenderStr);
				mAbRequestParams.put("qq", mQQStr);
				mAbRequestParams.put("birthday", mBirthdayStr);
				// Arms the single resend allowed in onFailure.
				mRetryFlag = true;
				mQkyApplication.mQkyHttpConfig.qkyEditMe(mAbRequestParams, new editMeHttpResponseListener());
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Page start here is paired with page end in onPause, each wrapped by the session calls in
		// the same order.
		MobclickAgent.onPageStart("ContactMeEditActivity");
		MobclickAgent.onEvent(mContext, "ContactMeEditActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ContactMeEditActivity");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * The two gender handlers swap both icons and set mGenderStr together, so the icons always
	 * match the value that will be sent.
	 */
	@OnClick(R.id.iv_gender_man)
	public void onManClick(View view) {
		mGenderMan.setImageDrawable(getResources().getDrawable(R.drawable.icon_man_checked));
		mGenderWoman.setImageDrawable(getResources().getDrawable(R.drawable.icon_woman_default));
		mGenderStr = "1";
	}
	
	@OnClick(R.id.iv_gender_woman)
	public void onWomanClick(View view) {
		mGenderMan.setImageDrawable(getResources().getDrawable(R.drawable.icon_man_default));
		mGenderWoman.setImageDrawable(getResources().getDrawable(R.drawable.icon_woman_checked));
		mGenderStr = "2";
	}

	/**
	 * On each change, empty text hides the icon as INVISIBLE and clears the already empty
	 * editable; any other text shows the icon.
	 */
	private void setTextChangeLinster(final EditText editText ,final ImageView imageview){
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String mStr=s.toString();
				if(TextUtils.isEmpty(mStr)){
					imageview.setVisibility(View.INVISIBLE);
					editText.getText().clear();
				}else{
					imageview.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	@OnClick(R.id.birthday)
	@SuppressLint("InflateParams")
	public void onBirthdayClick(View view) {
		// A new dialog is inflated on every click, so the picker opens at its default date, not at
		// the current birthday text.
		LinearLayout inputDialog =  (LinearLayout) LayoutInflater.from(this).inflate(R.layout.date_pick_dialog, null);
		final TextView imageSubmit = (TextView)inputDialog.findViewById(R.id.iv_submit_label);
		TextView imageClose = (TextView)inputDialog.findViewById(R.id.iv_submit_close);
		TextView titleTextView = (TextView)inputDialog.findViewById(R.id.tv_dialog_title);
		final DatePicker dapicker = (DatePicker)inputDialog.findViewById(R.id.datePicker);
		titleTextView.setText("选择日期");
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.show();
		// The inflated layout is set on the window after show rather than through setContentView
		// on the dialog.
		dialog.getWindow().setContentView(inputDialog);
		imageSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int year = dapicker.getYear();
				// DatePicker months are zero-based. Month and day are zero-padded, e.g. picker
				// month 2, day 5 gives "1990-03-05", and month 11, day 25 gives "1990-12-25".
				int month = dapicker.getMonth() +1;
				int day = dapicker.getDayOfMonth();
				if(month < 10){
					
					mBirthday.setText(year + "-0" + month + (day < 10 ? "-0" : "-") + day);
				}else{
					mBirthday.setText(year + "-" + month + (day < 10 ? "-0" : "-") + day);
				}
				// Picking a date shows the clear icon because this TextView has no watcher to do
				// it.
				mBirthdayClear.setVisibility(View.VISIBLE);

				dialog.dismiss();
			}
		});

		imageClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 展示选择头像的dialog
	 */
	@SuppressLint("InflateParams")
	private void showDialog() {
		
		// The dialog is laid out full width at the bottom of the screen: wl.y is set to the
		// display height and the height wraps its content.
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);//设置窗口弹出动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Button btn_choice_picture = (Button) view.findViewById(R.id.btn_choice_picture);
		Button btn_choice_camera = (Button) view.findViewById(R.id.btn_choice_camera);
		Button btn_choice_cancel = (Button) view.findViewById(R.id.btn_choice_cancel);
		
		btn_choice_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each choice dismisses the dialog before starting the next activity.
				dialog.dismiss();
				tempFile = new File(AbFileUtil.getImageDownloadDir(mContext), getPhotoFileName());
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request codes used in onActivityResult: 1025 for the gallery, 1024 for the
				// camera and 1026 for the crop.
				startActivityForResult(intent, 1025);
			}
		});
		btn_choice_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				tempFile = new File(AbFileUtil.getImageDownloadDir(mContext), getPhotoFileName());
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image into tempFile, so case 1024 crops
				// Uri.fromFile(tempFile) instead of reading the result intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				startActivityForResult(intent, 1024);
			}
		});
		btn_choice_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	// 头像临时文件的固定名称
	private String getPhotoFileName() {
		// A fixed name means each new avatar overwrites the same file, and setPicToView rebuilds
		// the same path from it.
		String fileName = "temp_image_head000.jpg";
		return fileName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The flow is capture or pick, then a crop returning to 1026, then setPicToView. Case 1024
		// checks resultCode, while 1025 and 1026 check only that data is not null.
		switch (requestCode) {
		// 当选择拍照时调用
		case 1024:
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(tempFile), 400);
			}
			break;
		// 当选择从本地获取图片时
		case 1025:
			if (data != null){
				// 做非空判断，当我们觉得不满意想重新剪裁的时候便不会报异常，下同
				startPhotoZoom(data.getData(), 400);
			}
				
			break;
		case 1026:
			if (data != null)
				setPicToView(data);
			break;
		default:
			break;
		}

	}

	/**
	 * Reads the cropped bitmap from the "data" extra that startPhotoZoom asks for, saves it at
	 * quality 100 to the fixed avatar file and reads it back.
	 */
	private void setPicToView(Intent data) {
		if (data != null) {
			Bitmap photo = data.getParcelableExtra("data");
			String imgFileName = AbFileUtil.getImageDownloadDir(mActivity) + "/" + getPhotoFileName();
			BitmaptoCard.saveBmpToSd(imgFileName, photo, 100);
			File fle_userHead = new File(AbFileUtil.getImageDownloadDir(mActivity) + "/" + getPhotoFileName());
			// Only a file that exists is attached as imgFile for the next save and shown;
			// otherwise the default head icon is shown and no file is attached.
			if (fle_userHead.exists()) {
				mAbRequestParams.put("imgFile", fle_userHead);
				mAvatar.setImageBitmap(BitmapFactory.decodeFile(fle_userHead.getPath()));
			}else {
				mAvatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_home_head));
			}
		}
	}

	/**
	 * With size 400 the crop asks for a 400 by 400 square at aspect 1:1. return-data makes the
	 * crop return the bitmap in its result intent, not in a file.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1026);
	}
	
	/**
	 * Callbacks for one qkyEditMe request. A resend creates a new instance with the same shared
	 * params.
	 */
	private class editMeHttpResponseListener extends AbStringHttpResponseListener {
		@Override
		public void onStart() {
			// Only the first start creates the dialog; later starts, including a resend, show the
			// same dialog again if it is hidden.
			if(mDialog == null){
				mDialog = MpCommonUtils.createProgressDialog(mContext, "保存中...");
				mDialog.show();
			}else if(!mDialog.isShowing()){
				mDialog.show();
			}
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			AbLogUtil.i(mContext, "编辑个人信息成功");

			
			// The response is a JSON object: code "0" shows msg as a toast; code "1" carries the
			// updated user under "user". Any other code shows nothing.
			JSONObject requestCode = JSON.parseObject(content);
			if(requestCode != null){
				if("0".equals(requestCode.getString("code"))){
					AbToastUtil.showToast(mContext, requestCode.getString("msg"));
				} else if("1".equals(requestCode.getString("code"))){
					//更新user信息
					if(requestCode.getString("user") != null ){
						mUserInfo = JSON.parseObject(requestCode.getString("user"), User.class);
					}else{
						AbLogUtil.i(mContext, "the user info is null");
					}
					if(mUserInfo!= null){
						mQkyApplication.setmUser(mUserInfo);
						//将用户登录信息更新存入到数据库中
						mUserInsideDao = new UserInsideDao(mContext);
						// Every row read from the User table is deleted before the insert, so the
						// table holds only the new user afterwards.
						mUserInsideDao.startReadableDatabase();
						mUserInsideDao.startWritableDatabase(false);
						List<User> tmpUserInfoList=mUserInsideDao.rawQuery("select distinct * from User;", null, User.class);
						if(tmpUserInfoList.size()>0){
							for(int i=0;i<tmpUserInfoList.size();i++){
								mUserInsideDao.delete(tmpUserInfoList.get(i).getId());
							}
						}
						// A failed insert, which returns -1, only shows a toast; the database is
						// still closed and the screen still finishes.
						if(mUserInsideDao.insert(mUserInfo) == -1){
							AbToastUtil.showToast(mContext, "登录用户信息写入数据库失败");
						}
						mUserInsideDao.closeDatabase();
						
						// After a successful save the screen opens ContactChooseVcardActivity,
						// returns RESULT_OK to its caller and closes.
						Intent intent = new Intent(mContext, ContactChooseVcardActivity.class);
						startActivity(intent);
						setResult(RESULT_OK);
						finish();
					}
				}
			
			}
			
			// Cleared on every success, so a later failure on this screen will not resend unless
			// saveContact runs again.
			mRetryFlag = false;
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			AbLogUtil.i(mContext, "statusCode"+statusCode);
			// A 900 status resends the same params only while mRetryFlag is set, and clears it, so
			// the save is resent once. Any other failure shows a toast and clears the flag.
			if(statusCode == 900 && mRetryFlag){
				mRetryFlag = false;
				// The resend reuses the same mAbRequestParams, including any imgFile.
				mQkyApplication.mQkyHttpConfig.qkyEditMe(mAbRequestParams, new editMeHttpResponseListener());
			}else{
				AbLogUtil.i(mContext, "编辑保存联系人失败");
				AbToastUtil.showToast(mContext, "编辑个人信息失败，请稍后重试。");
			
				mRetryFlag = false;
			}
			
		}
		@Override
		public void onFinish() {
			// mRetryFlag is already cleared when onFailure sent a resend, so the dialog is
			// dismissed here and shown again by the resend's onStart.
			if (mDialog != null && !mRetryFlag) {
				mDialog.dismiss();
			}
		}
	}
	

}
