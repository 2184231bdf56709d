/*
 * Edits an existing follow-up record. The form is prefilled from the Record passed as the "record"
 * extra. The user can append a stock phrase, attach a camera or gallery image, and fetch the
 * current address with the Baidu location client. Image picks and location fetches only store
 * their results: the image goes into the inherited mAbRequestParams and the place into fields. The
 * save button reads all of these at click time, so they must be gathered before saving. Saving
 * calls qkyEditRecord and shows a progress dialog. A status-900 failure is resent once, and server
 * code "1" returns RESULT_OK and closes the screen.
 */
package com.nortatec.maipian.app.modules.contacts.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.global.activty.BaseActivity;
import com.nortatec.maipian.app.model.contacts.Record;
import com.nortatec.maipian.app.utils.MpCommonUtils;
import com.nortatec.maipian.core.utils.network.NetWorkUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 名片详情-有关他-》编辑跟进
 * 
 */
public class ContactRecordEditActivity extends BaseActivity {
	/**
	 * Request code for the stock-phrase screen; the camera and gallery use 1024 and 1025, so all
	 * three must stay distinct in onActivityResult.
	 */
	private static final int CHOOSE_OFFEN_USED = 1;
	private Context mContext;

	private AbTitleBar mAbTitleBar;
	@ViewInject(R.id.et_add_news)
	private EditText mEditText;// 内容
	@ViewInject(R.id.iv_add_image)
	private ImageView mAddImage;
	@ViewInject(R.id.ll_loading)
	private LinearLayout mLoadingView;
	@ViewInject(R.id.tv_place_content)
	private TextView mPlaceView;// 位置

	protected String mlocation;// 位置
	/**
	 * Longitude and latitude are set only by a location fetch, so a save without a fetch sends
	 * whatever they hold, unset by default.
	 */
	protected String mlongitude;// 经度
	protected String mlatitude;// 纬度
	private LocationClient mLocationClient;// 地理客户端

	protected String mContent;// 内容
	protected String mRelationid = "0";
	/**
	 * Replaced by the record's sysid in initView; if no record extra arrives, the save sends "0".
	 */
	protected String mRecordid = "0";// 跟进记录ID

	private Record mRecord;
	public Dialog mDialog;
	protected File tempFile;
	/**
	 * Set by each save; a first status-900 failure clears it and resends the edit once.
	 */
	private boolean mRetryFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_contact_detail_add_record);
		ViewUtils.inject(this);
		mContext = this;

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			// With no extras, mRecord stays null and initView leaves every field empty.
			mRecord = (Record) intent.getExtras().get("record");
		}
		initView();
		initTitleBar();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		if (null != mRecord) {
			mRecordid = mRecord.getSysid();
			if (!TextUtils.isEmpty(mRecord.getContent())) {
				mEditText.setText(mRecord.getContent());
				// Places the cursor after the prefilled text so typing continues at the end.
				mEditText.setSelection(mRecord.getContent().length());
			}
			if (!TextUtils.isEmpty(mRecord.getImg_url())) {
				// mAbImageLoader is inherited from BaseActivity and is not set up in this class.
				mAbImageLoader.display(mAddImage, mRecord.getImg_url());
			}
			if (!TextUtils.isEmpty(mRecord.getLocation())) {
				mPlaceView.setText(mRecord.getLocation());
				// Keeps the old address so a save without a new fetch sends it again.
				mlocation = mRecord.getLocation();
			}
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.contact_edit_record_title);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bar_bg);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(
				R.color.black));
		mAbTitleBar.setLogo(R.drawable.btn_title_left_back);

		ImageView saveBtn = new ImageView(this);
		saveBtn.setImageResource(R.drawable.btn_save);
		mAbTitleBar.addRightView(saveBtn);

		// 保存按钮-编辑跟进
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network, nothing is put into the params and no request starts.
				if (!NetWorkUtil.isNetworkConnected(mContext)) {
					AbToastUtil.showToast(mContext, R.string.network_disconnect);
				} else {
					// These puts go into the same params object that an earlier image pick filled
					// with "imgFile", so the image travels with this request.
					mAbRequestParams.put("recordid", mRecordid);
					mAbRequestParams.put("location", mlocation);
					mAbRequestParams.put("longitude", mlongitude);
					mAbRequestParams.put("latitude", mlatitude);
					mContent = mEditText.getText().toString().trim();
					mAbRequestParams.put("content", mContent);

					// Arms the single retry that onFailure performs for status 900.
					mRetryFlag = true;
					mQkyApplication.mQkyHttpConfig.qkyEditRecord(
							mAbRequestParams,
							new EditRecordHttpResponseListener());
				}
			}
		});
	}

	private class EditRecordHttpResponseListener extends
			AbStringHttpResponseListener {

		@Override
		public void onSuccess(int statusCode, String content) {
			// A body that fails to parse leaves jobj null, so no toast or result follows; onFinish
			// still dismisses the dialog.
			JSONObject jobj = null;
			try {
				jobj = JSON.parseObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jobj != null) {
				// Code "0" shows the server's msg and keeps the screen open. Code "1" finishes
				// with RESULT_OK. Any other code only clears the flag.
				if ("0".equals(jobj.getString("code"))) {
					AbToastUtil.showToast(mContext, jobj.getString("msg"));
				} else if ("1".equals(jobj.getString("code"))) {
					setResult(RESULT_OK);
					AbLogUtil.i(mContext, "编辑跟进成功");
					finish();
				}
			}
			mRetryFlag = false;
		}

		@Override
		public void onStart() {
			// One dialog is created lazily and reused, so the resend after a 900 shows the same
			// dialog instead of stacking a new one.
			if (mDialog == null) {
				mDialog = MpCommonUtils.createProgressDialog(mContext, "保存中...");
				mDialog.show();
			} else if (!mDialog.isShowing()) {
				mDialog.show();
			}
		}

		@Override
		public void onFinish() {
			// The flag is cleared by then (a 900 clears it before its one resend), so this dismisses
			// the dialog; the resend's onStart shows it again.
			if (mDialog != null && !mRetryFlag) {
				mDialog.dismiss();
			}
		}

		@Override
		public void onFailure(int statusCode, String content,
				Throwable error) {
			AbLogUtil.i(mContext, "statusCode = " + statusCode);
			// A first 900 clears the flag and resends the same params once with a fresh listener;
			// a second 900 or any other status shows an error.
			if (statusCode == 900 && mRetryFlag) {
				// Cleared before the resend so that a second 900 reaches the error branch.
				mRetryFlag = false;
				mQkyApplication.mQkyHttpConfig.qkyEditRecord(mAbRequestParams,
						new EditRecordHttpResponseListener());
			} else {
				AbToastUtil.showToast(mContext, "编辑失败");
				AbLogUtil.i(mContext, "编辑跟进失败");
				mRetryFlag = false;
			}
		}
	}

	/**
	 * Bound through ViewUtils.inject in onCreate, as are the next two click handlers.
	 */
	@OnClick(R.id.iv_add_image)
	public void onAddImageClick(View view) {
		showDialog();
	}

	@OnClick(R.id.btn_choose_offen_used)
	public void onChooseOffenUsedClick(View view) {
		Intent intent = new Intent(this, ChooseOffenUsedActivity.class);
		startActivityForResult(intent, CHOOSE_OFFEN_USED);
	}

	@OnClick(R.id.ll_get_place)
	public void onGetPlaceClick(View view) {
		if (!NetWorkUtil.isNetworkConnected(mContext)) {
			AbToastUtil.showToast(mContext, R.string.network_disconnect);
		} else {
			mLoadingView.setVisibility(View.VISIBLE);

			// Each tap builds a new client, after stopping the one of an earlier tap; every result
			// branch below stops it and hides the loading view.
			if (mLocationClient != null) {
				mLocationClient.stop();
			}
			// Uses the application context so the client is not tied to this activity's context.
			mLocationClient = new LocationClient(getApplicationContext());// 声明Locaton类实例

			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			// Asks for bd09ll coordinates, and setIsNeedAddress makes getAddrStr return a street
			// address.
			option.setCoorType("bd09ll");
			option.setIsNeedAddress(true);
			option.setNeedDeviceDirect(true);
			option.setOpenGps(true);
			mLocationClient.setLocOption(option);

			mLocationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					try {
						if (location == null) {
							mPlaceView.setText("获取失败，请点击再次获取");
							mLocationClient.stop();
							mLoadingView.setVisibility(View.GONE);
						} else {
							mlocation = location.getAddrStr();
							// An empty address or the literal text "null" counts as a failure. The
							// coordinates below are still stored in that case.
							if ("null".equals(mlocation)
									|| TextUtils.isEmpty(mlocation)) {
								mPlaceView.setText("获取失败，请点击再次获取");
							} else {
								mPlaceView.setText(mlocation);
							}
							// Concatenating with "" turns the doubles into strings for the request
							// params.
							mlongitude = location.getLongitude() + "";
							mlatitude = location.getLatitude() + "";
							mLocationClient.stop();
							mLoadingView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						AbToastUtil.showToast(mContext, "获取地理位置失败");
						mLocationClient.stop();
						mLoadingView.setVisibility(View.GONE);
					}
				}
			});
			mLocationClient.start();// 调用此方法开始定位
		}
	}

	/**
	 * 向上弹出选择框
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
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the display height with x at 0 pins the dialog to the bottom edge, where
		// the window animation slides it up.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// Applies the changed attributes to the already created window before show.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Button btn_choice_picture = (Button) view
				.findViewById(R.id.btn_choice_picture);
		Button btn_choice_camera = (Button) view
				.findViewById(R.id.btn_choice_camera);
		Button btn_choice_cancel = (Button) view
				.findViewById(R.id.btn_choice_cancel);

		// 图库选择图片
		btn_choice_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				tempFile = new File(AbFileUtil.getImageDownloadDir(mContext),
						getPhotoFileName());
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// The result reaches case 1025, which resolves the picked URI to a file path.
				startActivityForResult(intent, 1025);
			}
		});

		// 摄像头拍摄
		btn_choice_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				tempFile = new File(AbFileUtil.getImageDownloadDir(mContext),
						getPhotoFileName());
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// No output URI is given, so the camera returns its picture as a bitmap in the
				// "data" extra, which case 1024 reads.
				startActivityForResult(intent, 1024);
			}
		});

		// 取消
		btn_choice_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private String getPhotoFileName() {
		// The name is fixed, so every camera capture overwrites the same file under /myImage.
		String fileName = "temp_image_000";
		fileName += ".jpg";
		return fileName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CHOOSE_OFFEN_USED:
			if (resultCode == RESULT_OK) {
				String content = "";
				if(data != null){
					content = data.getStringExtra("content");
				}
				if(!TextUtils.isEmpty(content)){
					// Appends the chosen phrase to the current text rather than replacing it.
					mEditText.setText(mEditText.getText().toString() + content);
					mEditText.setSelection(mEditText.getText().length());
				}
			}
			break;
		case 1024:
			String fileName = null;
			FileOutputStream outputStream = null;
			Bitmap bitmapPhoto = null;
			try {
				bitmapPhoto = (Bitmap) data.getExtras().get("data");

				// mkdirs creates the folder under external storage if it is missing and does
				// nothing if it already exists.
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/myImage/");
				file.mkdirs();// 创建文件夹

				fileName = Environment.getExternalStorageDirectory()
						+ "/myImage/" + getPhotoFileName();

				outputStream = new FileOutputStream(fileName);
				// Writes the returned bitmap as a JPEG at quality 100, the highest setting.
				bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				outputStream.flush();
				outputStream.close();

				File feedImg = new File(fileName);
				if (feedImg.exists()) {
					// 把地址保存
					mAbRequestParams.put("imgFile", feedImg);
				}

				AbLogUtil.i(mContext, "照片已保存到：" + fileName);
				// The preview is decoded from the saved file because the returned bitmap is
				// recycled in the finally block.
				mAddImage.setImageBitmap(BitmapFactory.decodeFile(fileName));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Frees the returned bitmap once it is on disk. The preview holds its own decoded
				// copy.
				if(bitmapPhoto != null && !bitmapPhoto.isRecycled()) {
					bitmapPhoto.recycle();
				}
			}
			break;
		case 1025:
			if (data != null) {
				try {
					// Queries the MediaStore DATA column to turn the content URI into a file path
					// that can be sent as a File.
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// 查询我们需要的数据
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					String picturePath;
					try {
						// The query returns the row for the one picked URI, so moving to the first
						// row reads its path. The cursor is closed even if reading fails.
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						picturePath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}

					// Only an existing file is attached. Any failure up to the preview shows a
					// toast and leaves the params unchanged.
					File feedImg = new File(picturePath);
					if (feedImg.exists()) {
						// 把地址保存
						mAbRequestParams.put("imgFile", feedImg);
					}
					// 预览只有80dp，按比例缩小解码，上传的仍是原图
					mAddImage.setImageBitmap(MpCommonUtils.decodeSampledFile(picturePath, 400));

				} catch (Exception e) {
					e.printStackTrace();
					AbToastUtil.showToast(mContext, "图片获取失败");
				}
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking: the page name given here must match the one in onPageEnd.
		MobclickAgent.onPageStart("ContactRecordEditActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ContactRecordEditActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// 离开页面时停止定位
		if (mLocationClient != null) {
			// Stops any running location client before the activity is torn down, so no callback
			// arrives after destruction.
			mLocationClient.stop();
		}
		super.onDestroy();
	}
}
