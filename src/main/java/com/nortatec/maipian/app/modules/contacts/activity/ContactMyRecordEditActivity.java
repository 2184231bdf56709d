/*
 * Lets the user edit an existing follow-up record, received as the "record" extra, by changing its
 * text, attached image and location, then saves it with an edit-record request. onCreate fills the
 * form from that record. The add-image view opens a photo chooser dialog, the common-phrases row
 * opens a phrase picker, and the place row takes one location fix; their results come back through
 * onActivityResult or the location listener. The text, address, coordinates and any chosen image
 * file all go into the inherited request parameter object, so an image picked before saving is
 * sent with the save. The title-bar save button sends the request, and
 * EditRecordHttpResponseListener shows a progress dialog, resends once on status 900, and on
 * server code "1" returns RESULT_OK and closes.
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
 * 联系人模块
 * 编辑跟进
 */
public class ContactMyRecordEditActivity extends BaseActivity{
	
	private AbTitleBar mAbTitleBar;
	//地址信息
	protected String mlocation ;
	/**
	 * These hold the coordinates of a location fix as decimal text and are set only by the place
	 * row's listener; they stay null until a fix arrives, because initView does not restore them
	 * from the record.
	 */
	protected String mlongitude;
	protected String mlatitude;
	
	private Context mContext;
	
	//要编辑的跟进记录
	private Record mRecord;
	protected String mRelationid = "0";
	/**
	 * Sent as recordid on save; it becomes the record's sysid when a record was passed in and
	 * otherwise stays "0".
	 */
	protected String mRecordid = "0";
	
	/**
	 * A new client is created on each place tap, and it is stopped after the first report, on
	 * failure, or in onDestroy.
	 */
	private LocationClient mLocationClient;
	
	/**
	 * Request code for the phrase picker; it is kept apart from 1024 (camera) and 1025 (gallery),
	 * which onActivityResult handles too.
	 */
	private static final int CHOOSE_OFFEN_USED = 1;
	
	//跟进的文字内容
	protected String mContent;
	
	/**
	 *控件定义
	 */
	@ViewInject(R.id.et_add_news)
	private EditText mEditText;
	@ViewInject(R.id.ll_loading)
	private LinearLayout mLoadingView;
	@ViewInject(R.id.tv_contact_name)
	private TextView mContactName;
	@ViewInject(R.id.tv_place_content)
	private TextView mPlaceView;
	@ViewInject(R.id.iv_nextview)
	private ImageView mNextImageView;
	@ViewInject(R.id.iv_add_image)
	private ImageView mAddImage;
	@ViewInject(R.id.ll_choose_contacts)
	private LinearLayout mContactLinearLayout;
	@ViewInject(R.id.ll_line)
	private LinearLayout mLineLinearLayout;
	
	//选择照片
	protected File tempFile;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_contact_create_myrecord);
		// Injection has to come after the content view is set, because it binds the annotated
		// fields and click methods to views in that layout; initView below uses those bound
		// fields.
		ViewUtils.inject(this);
		mContext = this;
		
		Intent intent = getIntent();
        if(intent != null){
        	//跳转过来传递过来的intent
        	if(intent.getExtras() != null){
        		// Without extras mRecord stays null, so initView leaves the form blank and
        		// mRecordid keeps "0".
        		mRecord = (Record) intent.getExtras().get("record");
        	}
        }
		
		initView();
		initTitleBar();
	}
	
	/**
	 * 数据初始化
	 */
	private void initView(){
		// The arrow on the contact row is hidden, and no click handler is bound to that row here.
		mNextImageView.setVisibility(View.GONE);
		if(mRecord != null){
			mRecordid = mRecord.getSysid();
			if(!TextUtils.isEmpty(mRecord.getContent())){
				mEditText.setText(mRecord.getContent());
				// Puts the cursor after the existing text so that typing adds to the end.
				mEditText.setSelection(mRecord.getContent().length());
			}
			
			if(!TextUtils.isEmpty(mRecord.getImg_url())){
				mAbImageLoader.display(mAddImage, mRecord.getImg_url());
			}
			
			// The contact row and its divider line are shown only when the record names a related
			// contact.
			if(!TextUtils.isEmpty(mRecord.getRelationname())){
				mLineLinearLayout.setVisibility(View.VISIBLE);
				mContactLinearLayout.setVisibility(View.VISIBLE);
				mContactName.setText(mRecord.getRelationname());
			}else{
				mLineLinearLayout.setVisibility(View.GONE);
				mContactLinearLayout.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(mRecord.getLocation())){
				mPlaceView.setText(mRecord.getLocation());
				// Seeding mlocation means a save without a new fix sends the record's stored
				// address again.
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
		
		//添加右边的确定的按钮
		ImageView saveBtn = new ImageView(this);
		saveBtn.setImageResource(R.drawable.btn_save);
		mAbTitleBar.addRightView(saveBtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing is sent while offline; the toast is the only feedback.
				if(!NetWorkUtil.isNetworkConnected(mContext)){
					AbToastUtil.showToast(mContext, R.string.network_disconnect);
					return ;
				}
				mAbRequestParams.put("recordid", mRecordid);
				mAbRequestParams.put("location", mlocation);
				mAbRequestParams.put("longitude", mlongitude);
				mAbRequestParams.put("latitude", mlatitude);
				
				
				// The text is trimmed, so content made only of spaces is sent as an empty string.
				mContent = mEditText.getText().toString().trim();
				mAbRequestParams.put("content", mContent);
				
				//失败时的重连机制
				mRetryFlag = true;
				// mRetryFlag is set just above so that a first failure with status 900 gets one
				// resend; any image file added earlier in onActivityResult sits in the same
				// parameters and goes with this request.
				mQkyApplication.mQkyHttpConfig.qkyEditRecord(mAbRequestParams, new EditRecordHttpResponseListener());
			}
		
		});
	}
	
	/**
	 * 图片选择监听
	 * @param view
	 */
	@OnClick(R.id.iv_add_image)
	public void onAddImageClick(View view){
		showDialog();
	}
	
	/**
	 * 常用语的监听
	 * @param view
	 */
	@OnClick(R.id.ll_offen_used)
	public void onChooseOffenUsedClick(View view){
		Intent intent = new Intent(this,ChooseOffenUsedActivity.class);
		// The chosen phrase comes back as the "content" extra and is appended to the text in
		// onActivityResult.
		startActivityForResult(intent, CHOOSE_OFFEN_USED);
	}
	
	/**
	 * 获取地理位置的监听
	 * @param view
	 */
	@OnClick(R.id.ll_get_place)
	public void onGetPlaceClick(View view){
		if(!NetWorkUtil.isNetworkConnected(mContext)){
			AbToastUtil.showToast(mContext, R.string.network_disconnect);
			return ;
		}
		// The loading view stays visible until the listener gets a fix, a null location or an
		// exception.
		mLoadingView.setVisibility(View.VISIBLE);
		// 定位初始化，先停掉上次点击的定位
		if(mLocationClient != null){
			mLocationClient.stop();
		}
		// A client from an earlier tap was stopped above, so it is not left running beside this
		// new one.
		mLocationClient = new LocationClient(getApplicationContext());
		//设置定位条件
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
		// 注册位置监听器
		mLocationClient.registerLocationListener(new BDLocationListener() {
					@Override
					public void onReceiveLocation(BDLocation location) {
						try {
							// A null location puts the retry hint in the place view instead of an
							// address.
							if(location == null){
								mPlaceView.setText("获取失败，请点击再次获取");
								mLoadingView.setVisibility(View.GONE);
								mLocationClient.stop();
							}else{
								mlocation = location.getAddrStr();
								// The address may come back empty or as the text "null"; both show
								// the retry hint, but mlocation keeps that value and the
								// coordinates below are still stored.
								if(!"null".equals(mlocation) && !TextUtils.isEmpty(mlocation)){
									mPlaceView.setText(mlocation);
								}else{
									mPlaceView.setText("获取失败，请点击再次获取");
								}
								mlongitude = location.getLongitude() + "";
								mlatitude = location.getLatitude() + "";
									
								// The client is stopped after its first report, so each tap yields
								// one fix.
								mLocationClient.stop();
								mLoadingView.setVisibility(View.GONE);
							}
							
						} catch (Exception e) {
							// An exception while handling the fix hides the loading view and stops
							// the client in the same way.
							AbToastUtil.showToast(mContext, "获取地理位置失败") ;
							mLoadingView.setVisibility(View.GONE);
							mLocationClient.stop();
						}
					}
				});
		mLocationClient.start();
	}
	
	
	
	/**
	 * 弹出Dialog
	 */
	public Dialog mDialog ;
	@SuppressLint("InflateParams")
	private void showDialog() {
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog,
				null);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 设置显示位置
		wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
		wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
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

		// Each choice button first dismisses the dialog and sets tempFile to the same fixed name
		// in the image download directory; the result is then read in onActivityResult by its
		// request code.
		btn_choice_picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				tempFile = new File(AbFileUtil.getImageDownloadDir(mContext), getPhotoFileName());
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				// 1025 is the gallery result, whose file path is read through the media store.
				startActivityForResult(intent, 1025);

			}
		});
		btn_choice_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				tempFile = new File(AbFileUtil.getImageDownloadDir(mContext), getPhotoFileName());
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 1024 is the camera result; no output location is given, so the image comes back
				// as the bitmap in the "data" extra.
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
	
	private String getPhotoFileName() {
		// The name is fixed, so each saved capture overwrites the previous file.
		return "temp_image_000.jpg";
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case CHOOSE_OFFEN_USED:
			if(resultCode == RESULT_OK){
				String content = "";
				if(data != null){
					content = data.getStringExtra("content");
				}
				// A null or empty phrase leaves the text as it is; otherwise the phrase is
				// appended to the current text and the cursor moves to the end.
				if(!TextUtils.isEmpty(content)){
					mEditText.setText(mEditText.getText().toString() + content);
					mEditText.setSelection(mEditText.getText().length());
				}
			}
			break;
		// If the result carries no data, the exception is caught below and only printed, and the
		// preview and parameters stay as they were.
		case 1024:
			Bitmap bitmap = null;
			FileOutputStream outStream = null;
			try {
				// 照相的Result，图片保存的位置Environment.getExternalStorageDirectory()
				bitmap = (Bitmap) data.getExtras().get("data");
				File file = new File(Environment
						.getExternalStorageDirectory() + "/myImage/");
				file.mkdirs();// 创建文件夹名
				String fileName = Environment.getExternalStorageDirectory()
						+ "/myImage/" + getPhotoFileName();
				// The bitmap is written as a JPEG at quality 100 under the fixed name, then
				// attached as imgFile and decoded again from the file for the preview.
				outStream = new FileOutputStream(fileName);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();
				File uploadFile = new File(fileName);
				if(uploadFile.exists()){
					mAbRequestParams.put("imgFile", uploadFile);
				}
				AbLogUtil.i(mContext, "照片已保存到：" + fileName);
				mAddImage.setImageBitmap(BitmapFactory.decodeFile(fileName));

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The preview holds a separate bitmap decoded from the file, so recycling the
				// camera bitmap here does not affect it.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			break;
		case 1025:
			try {
				if(data != null){
					// 相册选择的Result,读取图片
					Uri selectedImage = data.getData();
					// The media store's DATA column gives the file system path of the picked
					// image.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = this.getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					String picturePath;
					try {
						// The finally block closes the cursor even if reading the path throws; a
						// null cursor or a null path ends in the outer catch, which shows a toast.
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						picturePath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}
					
					File file = new File(picturePath);
					// Only a file that exists replaces imgFile, but the preview is decoded from
					// the path either way.
					if(file.exists()){
						mAbRequestParams.put("imgFile", file);
					}

					// 预览只有80dp，按比例缩小解码，上传的仍是原图
					mAddImage.setImageBitmap(MpCommonUtils.decodeSampledFile(picturePath, 400));
				}
			} catch (Exception e) {
				e.printStackTrace();
				AbToastUtil.showToast(mContext, "图片获取失败");
			}
			break;
		}
	}
	
	//跟进的Handler处理
	private boolean mRetryFlag;
	/**
	 * A new instance is made for each send, including the single resend.
	 */
	private class EditRecordHttpResponseListener extends AbStringHttpResponseListener{

		@Override
		public void onSuccess(int statusCode, String content) {
			JSONObject jobject = null;
			try {
				jobject = JSON.parseObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jobject != null){
				// For example, {"code":"1"} sets RESULT_OK and closes the screen, and code "0"
				// shows the server's msg and keeps the screen open; any other code, or a body that
				// cannot be parsed, does nothing visible.
				if("0".equals(jobject.getString("code"))){
					AbToastUtil.showToast(mContext, jobject.getString("msg"));
				}else{
					if("1".equals(jobject.getString("code"))){
						setResult(RESULT_OK);
						AbLogUtil.i(mContext, "编辑跟进成功");
						finish(); 
					}
				}
			}
			// The flag is cleared on every success so that onFinish dismisses the dialog.
			mRetryFlag = false;
		}
		@Override
		public void onStart() {
			// The dialog is created on first use and kept in mDialog; later sends only show it
			// again if it is hidden.
			if(null==mDialog){
				mDialog = MpCommonUtils.createProgressDialog(mContext,"保存中...");
				mDialog.show();
			}else if(!mDialog.isShowing()){
				mDialog.show();
			}
		}
		@Override
		public void onFinish() {
			// The flag is cleared by then (a 900 clears it before its one resend), so the dialog is
			// dismissed. A resend's onStart shows the same dialog again instead of a second one.
			if(mDialog!=null&&!mRetryFlag){
				mDialog.dismiss();
			}
		}
		@Override
		public void onFailure(int statusCode, String content,
				Throwable error) {
			AbLogUtil.i(mContext, "statusCode = " + statusCode);
			// A status of 900 resends the same parameters once with a new listener while the flag
			// is still set; the flag is cleared first, so a second 900 shows the failure.
			if (statusCode==900 && mRetryFlag) {
				mRetryFlag = false;
				mQkyApplication.mQkyHttpConfig.qkyEditRecord(mAbRequestParams,
						new EditRecordHttpResponseListener());
			}else{
				AbToastUtil.showToast(mContext, "编辑失败");
				AbLogUtil.i(mContext, "编辑跟进失败");
				mRetryFlag = false;
			}
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name here must match the one given to onPageEnd in onPause so the analytics
		// library can pair the start and end calls.
		MobclickAgent.onPageStart("ContactMyRecordEditActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ContactMyRecordEditActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// 离开页面时停止定位
		if(mLocationClient != null){
			mLocationClient.stop();
		}
		super.onDestroy();
	}
}
