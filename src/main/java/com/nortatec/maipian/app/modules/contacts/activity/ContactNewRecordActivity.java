/*
 * Builds and saves one follow-up record: the user types text (optionally appending a stock phrase
 * chosen in another screen), may attach one photo from the gallery or camera, and may fetch the
 * current address, and the title-bar save button sends it all with qkyAddRecord. The photo and
 * location arrive asynchronously through onActivityResult and the location callback, which leave
 * their results in mAbRequestParams or in the mlocation, mlongitude and mlatitude fields. The save
 * click reads those at send time, so whatever has arrived by then is what gets posted.
 * AddRecordHttpResponseListener then drives the progress dialog, the single automatic resend and
 * the return of RESULT_OK to the caller.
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
import com.nortatec.maipian.app.utils.MpCommonUtils;
import com.nortatec.maipian.core.utils.network.NetWorkUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 新建跟进记录
 */
public class ContactNewRecordActivity extends BaseActivity {

	private Context mContext;
	private AbTitleBar mAbTitleBar;
	private LocationClient mLocationClient;
	protected File tempFile;
	/**
	 * The "0" default survives only when there is no intent; otherwise onCreate overwrites it with
	 * getStringExtra, which yields null if the caller put no relationid extra, and that null is
	 * what gets sent.
	 */
	protected String mRelationid = "0";
	protected String mlocation;
	protected String mlongitude;
	protected String mlatitude;
	protected String mContent;
	public Dialog mDialog;
	private boolean mRetryFlag;
	/**
	 * The fields with ViewInject are filled by ViewUtils.inject in onCreate, so they are null
	 * until that call has run.
	 */
	@ViewInject(R.id.ll_loading)
	private LinearLayout mLoadingView;
	@ViewInject(R.id.tv_place_content)
	private TextView mPlaceView;
	@ViewInject(R.id.et_add_news)
	private EditText mEditText;
	@ViewInject(R.id.iv_add_image)
	private ImageView mAddImage;
	
	/** 常用语选择标识 */
	private static final int CHOOSE_OFFEN_USED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局显示视图
		setAbContentView(R.layout.activity_contact_detail_add_record);
		ViewUtils.inject(this);
		mContext = this;

		initTitleBar();//初始化标题栏
		
		Intent intent = getIntent();
		if (intent != null) {
			mRelationid = intent.getStringExtra("relationid");
		}	
	}

	private void initTitleBar() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.contact_create_record_title);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bar_bg);// 标题栏背景颜色
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.black));// 标题颜色
		mAbTitleBar.setLogo(R.drawable.btn_title_left_back);
		ImageView saveBtn = new ImageView(this);
		saveBtn.setImageResource(R.drawable.btn_save);
		mAbTitleBar.addRightView(saveBtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetWorkUtil.isNetworkConnected(mContext)) {
					AbToastUtil.showToast(mContext, R.string.network_disconnect);
				} else {
					// mAbRequestParams belongs to the base class and is not cleared here, so an
					// imgFile put earlier by onActivityResult rides along with these text fields,
					// and a second tap resends the same accumulated map.
					mAbRequestParams.put("relationid", mRelationid);
					mAbRequestParams.put("location", mlocation);
					mAbRequestParams.put("longitude", mlongitude);
					mAbRequestParams.put("latitude", mlatitude);
					mContent = mEditText.getText().toString().trim();
					mAbRequestParams.put("words", mContent);
					mAbRequestParams.put("type", "0");
					mAbRequestParams.put("userid", mQkyApplication.getmUser().getSysid());
					// Set before each send. A first 900 failure clears it and resends once; onSuccess
					// or any other failure clears it too.
					mRetryFlag = true;
					mQkyApplication.mQkyHttpConfig.qkyAddRecord(mAbRequestParams, new AddRecordHttpResponseListener());
				}
			}

		});
	}

	@OnClick(R.id.iv_add_image)
	public void onAddImageClick(View v) {
		//加入照片
		showDialog();
	}
	@OnClick(R.id.btn_choose_offen_used)
	public void onChooseOffenUsedClick(View v) {
		//选择常用语
		Intent intent = new Intent(this,ChooseOffenUsedActivity.class);
		// Request code 1 is kept apart from the photo codes 1024 and 1025 so that onActivityResult
		// can tell the phrase picker's reply from a photo.
		startActivityForResult(intent, CHOOSE_OFFEN_USED);
	}
	@OnClick(R.id.ll_get_place)
	public void onGetPlaceClick(View v) {
		if (!NetWorkUtil.isNetworkConnected(mContext)) {
			AbToastUtil.showToast(mContext, R.string.network_disconnect);
		} else {
			// 显示loading页面
			mLoadingView.setVisibility(View.VISIBLE);
			// A fresh client and listener are made per tap, after stopping the client of an earlier
			// tap. mlocation, mlongitude and mlatitude stay null until a fix arrives and are sent
			// that way if the user saves first.
			if (mLocationClient != null) {
				mLocationClient.stop();
			}
			mLocationClient = new LocationClient(getApplicationContext());
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			option.setCoorType("bd09ll");// 设置坐标系类型
			option.setIsNeedAddress(true);//设置是否需要地址信息，默认为无地址
			option.setNeedDeviceDirect(true);//设置是否需要设备方向结果
			option.setOpenGps(true);//设置是否需要使用gps
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(new BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					try {
						if (location == null) {
							mPlaceView.setText("获取失败，请点击再次获取");
							// The client is stopped after the first callback, whether it succeeded
							// or not, so each tap yields one result and the loading view is hidden
							// again.
							mLocationClient.stop();
							mLoadingView.setVisibility(View.GONE);
						} else {
							mlocation = location.getAddrStr();
							// A missing address, whether empty or the literal text "null", only
							// changes the label; the coordinates below are still stored and sent.
							if (!"null".equals(mlocation) && !TextUtils.isEmpty(mlocation)) {
								mPlaceView.setText(mlocation);
							} else {
								mPlaceView.setText("获取失败，请点击再次获取");
							}
							// Concatenating with an empty string turns the double into its decimal
							// text, for example 116.404 becomes "116.404", which is the form the
							// request parameters take.
							mlongitude = location.getLongitude() + "";
							mlatitude = location.getLatitude() + "";
							mLocationClient.stop();
							mLoadingView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						// Any exception in the callback still stops the client and hides the
						// loading view, so the spinner cannot stay on screen after a failure.
						if (mLocationClient != null) {
							AbToastUtil.showToast(mContext, "获取地理位置失败");
							mLocationClient.stop();
							mLoadingView.setVisibility(View.GONE);
						}
					}
				}

			});
			mLocationClient.start();
		}
	}

	/**
	 * 选择图片
	 */
	@SuppressLint("InflateParams")
	private void showDialog() {
		final View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		// 定制Dialog主题，参数：（上下文，主题）
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		// 指定自定义layout显示
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Offsetting the window by the full display height, together with the width and height
		// below, places the full-width sheet at the bottom of the screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 以下两句话设置才能让对话框横向填满屏幕
		wl.width = WindowManager.LayoutParams.FILL_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围可以消除
		dialog.setCanceledOnTouchOutside(true);
		// 展示窗口
		dialog.show();
		// 从相册获取照片
		Button btn_choice_picture = (Button) view.findViewById(R.id.btn_choice_picture);
		// 从相机获取照片
		Button btn_choice_camera = (Button) view.findViewById(R.id.btn_choice_camera);
		// 取消按钮
		Button btn_choice_cancel = (Button) view.findViewById(R.id.btn_choice_cancel);

		// 设置按钮监听器
		btn_choice_picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 界面关掉
				dialog.dismiss();

				tempFile = new File(AbFileUtil.getImageDownloadDir(mContext), getPhotoFileName());

				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// 1025 is the gallery request code that onActivityResult handles.
				startActivityForResult(intent, 1025); // 采用ForResult打开
			}
		});
		// 打开相机获取图片
		btn_choice_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 界面关掉
				dialog.dismiss();
				tempFile = new File(AbFileUtil.getImageDownloadDir(mContext), getPhotoFileName());
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// No output URI is passed, so the camera returns only a small bitmap in the "data"
				// extra, which case 1024 saves to disk itself.
				startActivityForResult(intent, 1024); // 采用ForResult打开
			}

		});
		btn_choice_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 界面关掉
				dialog.dismiss();
			}
		});
	}

	/**
	 * 取得的图片使用固定的文件名
	 * 
	 * @return
	 */
	private String getPhotoFileName() {
		// Because the name never changes, each camera shot overwrites the same file in myImage,
		// and only the latest capture exists on disk.
		return "temp_image_000.jpg";

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The phrase is appended to the existing text, not substituted, and the cursor moves to the
		// end.
		case CHOOSE_OFFEN_USED:
			if (resultCode == RESULT_OK) {
				String content = "";
				if (data != null) {
					content = data.getStringExtra("content");
				}
				if (!TextUtils.isEmpty(content)) {
					mEditText.setText(mEditText.getText().toString() + content);
					mEditText.setSelection(mEditText.getText().length());
				}
			}
			break;
		// 从相册选取
		case 1025:
			// The result code is not checked here; a cancelled pick normally returns no data and
			// is skipped. A null cursor or a missing path throws inside the try and ends in the
			// toast below.
			if (data != null) {
				try {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					String picturePath;
					try {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						// 图片的完整路径
						picturePath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}
					// 根据路径，新建FILE类型的文件(图片文件)
					File file = new File(picturePath);
					// The file is added only if it exists at the resolved path; a path the
					// provider cannot map to a real file leaves the parameters unchanged.
					if (file.exists()) {
						// 将图像添加到普通参数Map中
						mAbRequestParams.put("imgFile", file);
					}
					// 预览只有80dp，按比例缩小解码，上传的仍是原图
					mAddImage.setImageBitmap(MpCommonUtils.decodeSampledFile(picturePath, 400));// 刷新ImageView
				} catch (Exception e) {
					e.printStackTrace();
					AbToastUtil.showToast(mContext, "图片获取失败");
				}
			}
			break;
		// This case does not check the result code either: if the camera is cancelled, a null data
		// or missing extras throws at the next line, is caught, and leaves the preview and
		// parameters as they were.
		case 1024:
			Bitmap bitmap = null;
			FileOutputStream fos = null;
			try {
				bitmap = (Bitmap) data.getExtras().get("data");
				// 文件夹不存在，则创建它
				File file = new File(Environment.getExternalStorageDirectory() + "/myImage/");
				file.mkdirs();// 创建文件夹

				// 新建图像文件存放位置
				String fileName = Environment.getExternalStorageDirectory() + "/myImage/" + getPhotoFileName();
				fos = new FileOutputStream(fileName);
				// 写入数据
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				// 刷新输出
				fos.flush();
				// 关闭
				fos.close();

				// 根据路径，新建FILE类型的文件(图片文件)
				File uploadFile = new File(fileName);
				if (uploadFile.exists()) {
					// 将图像添加到普通参数Map中
					mAbRequestParams.put("imgFile", uploadFile);
				}
				AbLogUtil.i(mContext, "照片已保存到：" + fileName);
				// The preview is decoded again from the saved file, so recycling the camera bitmap
				// in the finally block does not clear the image that is shown.
				mAddImage.setImageBitmap(BitmapFactory.decodeFile(fileName));// 刷新ImageView
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The camera thumbnail is needed only until it has been compressed to the file, so
				// it is recycled on both the success and the failure path.
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name given here has to match the one passed to onPageEnd in onPause so that the
		// analytics SDK pairs the two calls.
		MobclickAgent.onPageStart("ContactNewRecordActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ContactNewRecordActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// 离开页面时停止定位
		if (mLocationClient != null) {
			// The client is stopped before super.onDestroy so that a late location callback does
			// not arrive for a destroyed activity.
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * 添加跟进返回消息数据处理
	 */
	private class AddRecordHttpResponseListener extends AbStringHttpResponseListener {

		@Override
		public void onSuccess(int statusCode, String content) {
			// 获取数据成功会调用这里 content(返回字符串数据)
			JSONObject requestCode = null;
			try {
				// A body that is not valid JSON leaves requestCode null, so nothing is shown and
				// the screen stays open; only the retry flag is reset below.
				requestCode = JSON.parseObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (requestCode != null) {
				// The server code chooses the outcome: "0" shows the server's msg and keeps the
				// form open for another try, "1" finishes with RESULT_OK, and any other or missing
				// code does nothing visible.
				if ("0".equals(requestCode.getString("code"))) {
					AbToastUtil.showToast(mContext, requestCode.getString("msg"));
				} else if ("1".equals(requestCode.getString("code"))) {
					setResult(RESULT_OK);
					AbLogUtil.i(mContext, "添加跟进成功");
					finish();
				}
			}
			mRetryFlag = false;
		}

		@Override
		public void onStart() {
			// One dialog is reused for the activity's lifetime and shown only when hidden, so a
			// resend's onStart shows the same dialog again rather than a second one.
			if (mDialog == null) {
				// The dialog is created on first use and kept in a field so that later saves reuse
				// it.
				mDialog = MpCommonUtils.createProgressDialog(mContext, "保存中...");
				mDialog.show();
			} else {
				if (!mDialog.isShowing()) {
					mDialog.show();
				}
			}
		}

		@Override
		public void onFinish() {
			// The flag is cleared by then (a 900 clears it before its one resend), so the dialog is
			// dismissed; the resend's onStart shows it again.
			if (mDialog != null && !mRetryFlag) {
				mDialog.dismiss();
			}
		}

		// 失败，调用
		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			// statusCode is the value passed to onFailure; 900 is the only one handled apart from
			// the rest.
			AbLogUtil.i(mContext, "statusCode = " + statusCode);
			// Only status 900 triggers an automatic resend, and only while mRetryFlag is still
			// set. The flag is cleared before resending, so a save is resent at most once and a
			// second 900 shows the failure.
			if (statusCode == 900 && mRetryFlag) {
				mRetryFlag = false;
				// 重试创建
				mQkyApplication.mQkyHttpConfig.qkyAddRecord(mAbRequestParams, new AddRecordHttpResponseListener());
			} else {
				// Once the resend has been used, or for any other status, the user sees a generic
				// toast and the typed data stays on screen for another manual save.
				AbToastUtil.showToast(mContext, "添加失败");
				AbLogUtil.i(mContext, "添加跟进失败");
				mRetryFlag = false;
			}
		}

	}
}
