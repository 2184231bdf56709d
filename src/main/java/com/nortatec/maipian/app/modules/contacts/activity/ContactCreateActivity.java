/*
 * Collects a new contact's details and an optional cropped avatar, then sends them to the server
 * through the application's HTTP config. The title-bar save button validates name and phone,
 * copies every field into the shared mAbRequestParams and starts the create request with
 * createContactHttpResponseListener. The avatar path runs showDialog, then the camera (1024) or
 * gallery (1025), then onActivityResult, startPhotoZoom (crop, 1026) and setPicToView, which
 * writes the JPEG to tempFile and adds it to mAbRequestParams as "imgFile" for the next save. On a
 * success code the listener stores the returned contact locally and finishes with RESULT_OK;
 * mRetryFlag and mDialog are shared by the request callbacks.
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
import android.view.View.OnClickListener;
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
 * 新增联系人界面
 */

public class ContactCreateActivity extends BaseActivity {
	@ViewInject(R.id.add_more)
	private TextView mAddMore;
	@ViewInject(R.id.avatar)
	private RoundedImageView mAvatar;
	@ViewInject(R.id.ll_more_infor)
	private LinearLayout mMoreInfor;
	@ViewInject(R.id.iv_gender_man)
	private ImageView mGenderMan;
	@ViewInject(R.id.iv_gender_woman)
	private ImageView mGenderWoman;
	@ViewInject(R.id.name)
	private EditText mName;
	@ViewInject(R.id.nameclear)
	private ImageView mNameClear;
	@ViewInject(R.id.job)
	private EditText mJob;
	@ViewInject(R.id.jobclear)
	private ImageView mJobClear;
	@ViewInject(R.id.industry)
	private EditText mIndustry;
	@ViewInject(R.id.industryclear)
	private ImageView mIndustryClear;
	@ViewInject(R.id.company)
	private EditText mCompany;
	@ViewInject(R.id.companyclear)
	private ImageView mCompanyClear;
	@ViewInject(R.id.phonenum)
	private EditText mPhone;
	@ViewInject(R.id.phonenumclear)
	private ImageView mPhoneClear;
	@ViewInject(R.id.mail)
	private EditText mMail;
	@ViewInject(R.id.mailclear)
	private ImageView mMailClear;
	@ViewInject(R.id.address)
	private EditText mAddress;
	@ViewInject(R.id.address_clear)
	private ImageView mAddressClear;
	@ViewInject(R.id.birthday)
	private TextView mBirthday;
	@ViewInject(R.id.birthday_clear)
	private ImageView mBirthdayClear;
	private AbTitleBar mAbTitleBar;
	/**
	 * Sent as the "gender" param: "1" after tapping the man icon, "2" after the woman icon, and
	 * "1" if neither was tapped.
	 */
	private String mGenderStr = "1";
	private String mNameStr;
	private String mPhoneStr;
	private String mJobStr;
	private String mCompanyStr;
	private String mIndustryStr;
	private String mMailStr;
	/**
	 * These start empty but are overwritten from their views on every save, so the defaults only
	 * matter before the first save.
	 */
	private String mAddressStr = "";
	private String mBirthdayStr = "";
	/**
	 * Progress dialog, created in the listener's onStart on the first request and reused for later
	 * requests and retries.
	 */
	public Dialog mDialog;
	private Context mContext;
	/**
	 * Set to true just before each save request; while true, one resend is allowed on status 900,
	 * and onFinish keeps the dialog open.
	 */
	private boolean mRetryFlag;
	/**
	 * Filled from the "relation" object of a success response, then stored through ContactUtil.
	 */
	private Contact mContact;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.fragment_contacts_create);
		// Fills the @ViewInject fields and binds the @OnClick methods, so it must run after
		// setAbContentView and before the fields are used below, or they would still be null.
		ViewUtils.inject(this);
		mContext = this;
		initTitleBar();
		// Each watcher shows the field's clear icon while it has text; birthday gets none because
		// the date dialog and its clear handler set its icon directly.
		setTextChangeLinster(mName, mNameClear);
		setTextChangeLinster(mPhone, mPhoneClear);
		setTextChangeLinster(mJob, mJobClear);
		setTextChangeLinster(mIndustry, mIndustryClear);
		setTextChangeLinster(mCompany, mCompanyClear);
		setTextChangeLinster(mMail, mMailClear);
		setTextChangeLinster(mAddress, mAddressClear);

	}


	/**
	 * 标题栏渲染
	 */
	private void initTitleBar() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.contacts_add);
		// 设置标题栏的背景颜色
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bar_bg);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.black));
		mAbTitleBar.setLogo(R.drawable.btn_title_left_back);
		ImageView contactDetail = new ImageView(this);
		contactDetail.setImageResource(R.drawable.btn_save);
		mAbTitleBar.addRightView(contactDetail);
		
		// The save flow checks the network first, then required fields, and only then builds the
		// request, so nothing is sent while offline or incomplete.
		contactDetail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 点击保存
				
				if (!NetWorkUtil.isNetworkConnected(mContext)) {
					AbToastUtil.showToast(mContext, R.string.network_disconnect);
				} else {
					mNameStr = mName.getText().toString().trim();
					mPhoneStr = mPhone.getText().toString().trim();
					mJobStr = mJob.getText().toString().trim();
					mMailStr = mMail.getText().toString().trim();
					mCompanyStr = mCompany.getText().toString().trim();
					mIndustryStr = mIndustry.getText().toString().trim();
					mAddressStr = mAddress.getText().toString().trim();
					mBirthdayStr = mBirthday.getText().toString().trim();
					// Name is checked before phone, so when both are empty only the name toast
					// appears; the other fields are optional and are sent even when empty.
					if (TextUtils.isEmpty(mNameStr)) {
						AbToastUtil.showToast(mContext, R.string.login_name_null_error);
					} else if (TextUtils.isEmpty(mPhoneStr)) {
						AbToastUtil.showToast(mContext,
								R.string.login_phonenumber_null_error);
					} else {
						// Params go into the shared mAbRequestParams, which may already hold
						// "imgFile" from setPicToView, so the avatar is uploaded with the same
						// request.
						mAbRequestParams.put("userid", mQkyApplication.getmUser()
								.getSysid());
						mAbRequestParams.put("tel", mPhoneStr);
						mAbRequestParams.put("remark", mNameStr);
						mAbRequestParams.put("post", mJobStr);
						mAbRequestParams.put("industry", mIndustryStr);
						mAbRequestParams.put("company", mCompanyStr);
						mAbRequestParams.put("email", mMailStr);
						mAbRequestParams.put("gender", mGenderStr);
						mAbRequestParams.put("address", mAddressStr);
						mAbRequestParams.put("birthday", mBirthdayStr);

						// 创建联系人
						mRetryFlag = true;
						// The call returns at once; the listener's onStart, onSuccess or
						// onFailure, and onFinish drive the dialog and the result.
						mQkyApplication.mQkyHttpConfig.qkyCreateContact(
								mAbRequestParams, new createContactHttpResponseListener());
					}
				}
			}
		});
	}

	@OnClick(R.id.avatar)
	public void onAvatarClick(View view) {
		showDialog();
	}

	@OnClick(R.id.add_more)
	public void onAddMoreClick(View view) {
		// Hides the link and reveals the extra-fields container; nothing on this screen hides them
		// again.
		mAddMore.setVisibility(View.GONE);
		mMoreInfor.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.phonenumclear)
	public void onPhoneClearClick(View view) {
		// Clearing fires the watcher, which sets the icon to INVISIBLE; the next line then sets it
		// to GONE, and GONE is the final state.
		mPhone.getText().clear();
		mPhoneClear.setVisibility(View.GONE);
	}

	@OnClick(R.id.nameclear)
	public void onNameClearClick(View view) {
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
		// Birthday has no watcher, so its icon has to be hidden here explicitly.
		mBirthday.setText("");
		mBirthdayClear.setVisibility(View.GONE);
	}

	@OnClick(R.id.address_clear)
	public void onSuoZaiDilearClick(View view) {
		mAddress.getText().clear();
		mAddressClear.setVisibility(View.GONE);
	}


	@OnClick(R.id.birthday)
	@SuppressLint("InflateParams")
	public void onBirthdayClick(View view) {
		// 生日

		final LinearLayout inputDialog = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.date_pick_dialog, null);
		final TextView image_submit = (TextView) inputDialog
				.findViewById(R.id.iv_submit_label);
		final TextView image_close = (TextView) inputDialog
				.findViewById(R.id.iv_submit_close);
		TextView titleTextView = (TextView) inputDialog
				.findViewById(R.id.tv_dialog_title);
		final DatePicker dapicker = (DatePicker) inputDialog
				.findViewById(R.id.datePicker);

		titleTextView.setText("选择日期");

		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.show();
		// The content is set on the window after show(); the submit and close listeners below
		// refer to views inside this inflated layout.
		dialog.getWindow().setContentView(inputDialog);

		image_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				int year = dapicker.getYear();
				// DatePicker months start at 0. Month and day are zero-padded, so month index 2
				// and day 5 give "-03-05".
				int month = dapicker.getMonth() + 1;
				int day = dapicker.getDayOfMonth();
				// For example, year 2000 with month index 11 and day 5 takes the else branch and
				// gives "2000-12-05".
				if (month < 10) {
					mBirthday.setText(year + "-0" + month + (day < 10 ? "-0" : "-") + day);
				} else {
					mBirthday.setText(year + "-" + month + (day < 10 ? "-0" : "-") + day);
				}

				// The birthday clear icon is shown only after a date is chosen, since no watcher
				// tracks this TextView.
				mBirthdayClear.setVisibility(View.VISIBLE);
				dialog.dismiss();
			}
		});
		image_close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@OnClick(R.id.iv_gender_man)
	public void onManClick(View view) {
		// 性别
		mGenderMan.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_man_checked));
		mGenderWoman.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_woman_default));
		// Only the icons and mGenderStr change; the value is read when save is clicked.
		mGenderStr = "1";
	}

	@OnClick(R.id.iv_gender_woman)
	public void onWomanClick(View view) {
		mGenderMan.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_man_default));
		mGenderWoman.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_woman_checked));
		mGenderStr = "2";
	}

	/**
	 * EditText的SetText的监听事件
	 */
	private void setTextChangeLinster(final EditText editText,
			final ImageView imageview) {
		// Only onTextChanged acts: when the text is empty the icon becomes INVISIBLE, which keeps
		// its space, while the clear handlers use GONE.
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = s.toString();
				if (TextUtils.isEmpty(content)) {
					imageview.setVisibility(View.INVISIBLE);
					editText.getText().clear();
				} else {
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

	@Override
	protected void onResume() {
		super.onResume();
		// 统计页面
		MobclickAgent.onPageStart("ContactCreateActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 保证 onPageEnd 在onPause 之前调
		MobclickAgent.onPageEnd("ContactCreateActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 拍照 从相册选择
	 */

	@SuppressLint("InflateParams")
	private void showDialog() {
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog,
				null);
		final Dialog dialog = new Dialog(this,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The y offset is set to the full display height, which pushes the dialog down as far as
		// the window allows, with full width and wrapped height below.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Button btn_choice_picture = (Button) view
				.findViewById(R.id.btn_choice_picture);
		Button btn_choice_camera = (Button) view
				.findViewById(R.id.btn_choice_camera);
		Button btn_choice_cancel = (Button) view
				.findViewById(R.id.btn_choice_cancel);
		// 相册选择图片
		btn_choice_picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Both the gallery and camera buttons point tempFile at the same fixed name in the
				// image download directory, so each new avatar overwrites the last one.
				tempFile = new File(AbFileUtil.getImageDownloadDir(mContext),
						getPhotoFileName());
				// 选择图片
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// Request 1025: the picked image's Uri comes back in the result Intent's data.
				startActivityForResult(intent, 1025);
			}
		});
		// 拍照
		btn_choice_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				tempFile = new File(AbFileUtil.getImageDownloadDir(mContext),
						getPhotoFileName());
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempFile));
				// Request 1024: the camera writes into tempFile through EXTRA_OUTPUT, so
				// onActivityResult reads the file, not the Intent.
				startActivityForResult(intent, 1024);
			}
		});
		// 取消
		btn_choice_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	protected File tempFile;

	/**
	 * A fixed name is returned, so crop output, upload file and camera target all share one path.
	 */
	private String getPhotoFileName() {
		String fileName = "temp_image_head000.jpg";
		return fileName;
	}

	/**
	 * 
	 * 拍照和选择图片
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The camera case checks resultCode because its image is in tempFile; the gallery and crop
		// cases check only that an Intent came back.
		switch (requestCode) {
		case 1024:
			if (resultCode == RESULT_OK) {
				// Size 160 makes the crop step ask for a 160 by 160 image.
				startPhotoZoom(Uri.fromFile(tempFile), 160);
			}
			break;
		case 1025:
			if (data != null) {
				startPhotoZoom(data.getData(), 160);
			}
			break;
		case 1026:
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 */
	private void setPicToView(Intent data) {
		if (data != null) {
			Bitmap photo = data.getParcelableExtra("data");
			// 裁剪没有返回图片：不打开文件，已有的头像文件不被清空
			if (photo == null) {
				AbToastUtil.showToast(mContext, "头像设置失败");
				return;
			}
			String fileName = tempFile.getPath();
			try {

				// The cropped bitmap is written as a JPEG at quality 100 over tempFile, replacing
				// any earlier camera shot or avatar at that path.
				FileOutputStream b = new FileOutputStream(fileName);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, b);
				b.flush();
				b.close();
				File fle_userHead = new File(fileName);
				if (fle_userHead.exists()) {
					// Adding the file under "imgFile" means the next save request uploads it; the
					// preview is decoded back from the same file.
					mAbRequestParams.put("imgFile", fle_userHead);
					mAvatar.setImageBitmap(BitmapFactory.decodeFile(fle_userHead
							.getPath()));
				} else {
					mAvatar.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.icon_home_head));
				}
			} catch (Exception e) {
				e.printStackTrace();
				AbToastUtil.showToast(mContext, "头像设置失败");
			}
		}

	}

	/**
	 * 
	 * 裁剪图片
	 * 
	 */
	private void startPhotoZoom(Uri uri, int size) {
		// The crop is fixed at a 1:1 aspect and size by size output, and return-data asks for the
		// bitmap in the "data" extra that setPicToView reads; the result comes back as request
		// 1026.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1026);
	}

	/**
	 * 异步请求创建联系人
	 */
	private class createContactHttpResponseListener extends
			AbStringHttpResponseListener {

		// 获取数据成功会调用这里
		@Override
		public void onSuccess(int statusCode, String content) {
			// Code "0" shows the server's own message, and code "1" means the contact was created;
			// any other code or an unparsable body changes nothing but the flag below.
			JSONObject jsonData = JSON.parseObject(content);
			if (jsonData != null) {
				if ("0".equals(jsonData.getString("code"))) {
					AbToastUtil.showToast(getApplicationContext(),
							jsonData.getString("msg"));
				} else if ("1".equals(jsonData.getString("code"))) {
					AbToastUtil.showToast(mContext, "创建成功");
					// When "relation" is absent, mContact keeps any value from an earlier success
					// and is stored again.
					if(jsonData.getString("relation")!=null){
						mContact=JSON.parseObject(jsonData.getString("relation"),Contact.class);
					}
					if(mContact!=null){
						// The header is set on the contact before it is inserted, so the stored
						// record already carries it.
						ContactUtil.setContactHeader(mContact);
						ContactUtil.insertContact(mContext,mContact);			
					}
					// RESULT_OK tells the calling screen that a contact was added before this
					// screen closes.
					setResult(RESULT_OK);
					finish();
				}
			}
			// Clearing the flag lets onFinish dismiss the progress dialog.
			mRetryFlag = false;
		}

		// 开始执行前
		@Override
		public void onStart() {
			// The dialog is built once and then only re-shown, so a retry started from onFailure
			// reuses the same dialog.
			if (mDialog == null) {
				mDialog = MpCommonUtils.createProgressDialog(mContext,
						"保存中...");
				mDialog.show();
			} else if (!mDialog.isShowing()) {
				mDialog.show();
			}

		}

		// 获取数据失败会调用这里
		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			// Any status other than 900, or a 900 after the single retry, ends with the failure
			// toast and leaves the form filled for another save.
			AbLogUtil.i(mContext, "statusCode" + statusCode);
			// A 900 status resends the same params with a fresh listener once: the flag is cleared
			// first, so a second 900 shows the failure toast below.
			if (statusCode == 900 && mRetryFlag) {
				mRetryFlag = false;
				mQkyApplication.mQkyHttpConfig.qkyCreateContact(
						mAbRequestParams,
						new createContactHttpResponseListener());
			} else {
				AbLogUtil.i(mContext, "创建联系人失败");
				AbToastUtil.showToast(mContext, "创建联系人失败，请稍后重试。");
				mRetryFlag = false;
			}
		}

		// 完成后调用，失败，成功，都要调用
		@Override
		public void onFinish() {
			// The flag is already cleared when a retry was sent, so the dialog is dismissed here
			// and the retry's onStart shows it again.
			if (mDialog != null && !mRetryFlag) {
				// Dismisses only when no retry is pending; on a success code the activity is also
				// finishing at this point.
				mDialog.dismiss();
			}
		}
	}
	
}
