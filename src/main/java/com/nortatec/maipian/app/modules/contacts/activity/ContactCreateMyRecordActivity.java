/*
 * Builds a follow-up record for a contact and posts it to the server. The user picks a contact,
 * may append stock text, fetch the current place through the Baidu location client, and attach a
 * camera or gallery image. Each of these writes into fields or into the shared mAbRequestParams,
 * and the save button in the title bar copies the fields into that object and sends it. Because a
 * chosen image is put into mAbRequestParams when it is picked, it goes out with whatever save
 * follows. AddRecordHttpResponseListener shows a progress dialog during the request, resends once
 * on a 900 status and closes the screen with RESULT_OK when the reply code is "1".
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
import com.nortatec.maipian.app.model.contacts.Contact;
import com.nortatec.maipian.app.modules.contacts.utils.ContactUtil;
import com.nortatec.maipian.app.utils.MpCommonUtils;
import com.nortatec.maipian.core.utils.network.NetWorkUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 类描述：添加跟进记录
 */
public class ContactCreateMyRecordActivity extends BaseActivity{
	
	/**
	 * Request codes that onActivityResult switches on; the image flows use the literal codes 1024
	 * (camera) and 1025 (gallery) instead.
	 */
	private static final int CHOOSE_CONTACT = 0;
	private static final int CHOOSE_OFFEN_USED = 1;
	private Context mContext;
	private Dialog mDialog;
	/**
	 * True from a save tap until a reply is handled; it lets onFailure resend once and keeps
	 * onFinish from dismissing the dialog meanwhile.
	 */
	private boolean mRetryFlag;
	private AbTitleBar mAbTitleBar;
	/**
	 * Sent as relationid; it stays "0" until a contact is chosen, so a save without a chosen
	 * contact posts "0".
	 */
	protected String mRelationid = "0";
	/**
	 * These stay null until a location callback fills them, and a save before that sends null for
	 * all three.
	 */
	protected String mlongitude;
	protected String mlatitude;
	protected String mlocation;
	protected String mContent;
	protected File tempFile;
	@ViewInject(R.id.tv_contact_name)
    private TextView mContactName;
	@ViewInject(R.id.iv_add_image)
	private ImageView mAddImage;
	@ViewInject(R.id.tv_place_content)
	private TextView mPlaceView;
	@ViewInject(R.id.et_add_news)
	private EditText mEditText;
	@ViewInject(R.id.ll_loading)
	private LinearLayout mLoadingView;
	private LocationClient mLocationClient;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_contact_create_myrecord);
		// Binds the @ViewInject fields and @OnClick methods, so it must run after the layout is
		// set, when the views exist.
		ViewUtils.inject(this);
		mContext = this;
		initTitleBar();
	}
	
	//标题栏
    private void initTitleBar() {
    	mAbTitleBar = getTitleBar();
    	mAbTitleBar.setTitleText(R.string.contact_create_record_title);
    	mAbTitleBar.setTitleBarBackground(R.drawable.title_bar_bg);
    	mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.black));
    	mAbTitleBar.setLogo(R.drawable.btn_title_left_back);
		ImageView saveBtn = new ImageView(this);
		saveBtn.setImageResource(R.drawable.btn_save);
		mAbTitleBar.addRightView(saveBtn);
		saveBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Nothing is put into the parameters when offline, so an earlier image entry is
				// kept for the next try.
				if(!NetWorkUtil.isNetworkConnected(mContext)){
					AbToastUtil.showToast(mContext, R.string.network_disconnect);
				} else {
					//装填参数
					mAbRequestParams.put("relationid", mRelationid);
					mAbRequestParams.put("location", mlocation);
					mAbRequestParams.put("longitude", mlongitude);
					mAbRequestParams.put("latitude", mlatitude);
					
					// Read at tap time and trimmed, so text that is only spaces is sent as an
					// empty string.
					mContent = mEditText.getText().toString().trim();
					mAbRequestParams.put("words", mContent);
					
					// The type is always "0" and the user id comes from the logged-in user held by
					// the application object.
					mAbRequestParams.put("type", "0");
					mAbRequestParams.put("userid", mQkyApplication.getmUser().getSysid());
					//网络请求
					mRetryFlag = true;
					mQkyApplication.mQkyHttpConfig.qkyAddRecord(mAbRequestParams, new AddRecordHttpResponseListener());
				}
			}
		});
    }
    
    @OnClick(R.id.iv_add_image)
    public void onAddImageClick(View view){
    	// Opens the bottom sheet whose buttons start the gallery or camera flow handled in
    	// onActivityResult.
    	showDialog();
    }
    
    @OnClick(R.id.ll_choose_contacts)
    public void onChooseContactClick(View view){
    	Intent intent = new Intent(this, ContactChooseActivity.class);
    	startActivityForResult(intent, CHOOSE_CONTACT);
    }
    
    @OnClick(R.id.ll_offen_used)
    public void onChooseOffenUsedClick(View view){
    	Intent intent = new Intent(this, ChooseOffenUsedActivity.class);
    	// The chosen text is appended to the editor, not swapped in, when the result returns.
    	startActivityForResult(intent, CHOOSE_OFFEN_USED);
    }
    
    @OnClick(R.id.ll_get_place)
    public void onGetPlaceClick(View view){
		if(!NetWorkUtil.isNetworkConnected(mContext)){
			AbToastUtil.showToast(mContext, R.string.network_disconnect);
		} else {
			// The loading view is hidden again only by the location callback, on each of its
			// paths.
			mLoadingView.setVisibility(View.VISIBLE);
			 // -----------location config ------------
			 // 先停掉上次点击的定位
			 if(mLocationClient != null){
				 // Stopping the previous client before building a new one keeps two repeated taps
				 // from leaving two clients reporting.
				 mLocationClient.stop();
			 }
			 mLocationClient = new LocationClient(getApplicationContext());
			 LocationClientOption option = new LocationClientOption();
			 option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			 option.setCoorType("bd09ll");
			 option.setIsNeedAddress(true);
			 option.setNeedDeviceDirect(true);
			 option.setOpenGps(true);
			 mLocationClient.setLocOption(option);
			 mLocationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation pLocation) {
					try {
						if(pLocation == null){
							 mPlaceView.setText("获取失败，请点击再次获取");
							 mLoadingView.setVisibility(View.GONE);
							 mLocationClient.stop();
						 } else {
							 // The address string "null" is treated like an empty one, but the
							 // coordinates are still stored, so a save can carry coordinates with
							 // a failed address.
							 mlocation = pLocation.getAddrStr();
							 if(!TextUtils.isEmpty(mlocation) && !mlocation.equals("null")){
								 mPlaceView.setText(mlocation);
							 } else {
								 mPlaceView.setText("获取失败，请点击再次获取");
							 }
							 // Coordinates become strings by concatenation, for example 116.4
							 // becomes "116.4".
							 mlongitude = pLocation.getLongitude()+"";
							 mlatitude = pLocation.getLatitude()+"";
							 mLocationClient.stop();
							 mLoadingView.setVisibility(View.GONE);
						 }
					} catch (Exception e) {
						// Any error while reading the fix still hides the loading view and stops
						// the client, so the next tap starts clean.
						mLoadingView.setVisibility(View.GONE);
						AbToastUtil.showToast(mContext, "获取地理位置失败");
					    mLocationClient.stop();
					}
				}
			});
			mLocationClient.start();
		}
	}
    
    @SuppressLint("InflateParams") 
	private void showDialog() {
        final View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the screen height with full width pushes the dialog to the bottom edge, as
        // a sheet.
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
        		dialog.dismiss();
        		// Each button dismisses the sheet before starting the chooser activity.
        		tempFile = new File(AbFileUtil.getImageDownloadDir(mContext), getPhotoFileName());
        		Intent intent = new Intent(Intent.ACTION_PICK, null);
        		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        		startActivityForResult(intent, 1025);
            }
        });
        btn_choice_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		dialog.dismiss();
        		tempFile = new File(AbFileUtil.getImageDownloadDir(mContext), getPhotoFileName());
        		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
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
		// The name is constant, so each camera photo overwrites the one saved before it.
		return "temp_image_000.jpg";
	}
    
    @Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  		switch (requestCode) {
	  		case CHOOSE_CONTACT:
	  			if (resultCode == RESULT_OK) {
  					Contact tmpContact = null;
					if (data != null && data.getExtras() != null) {
						// The contact comes back as an extra named "contact"; its sysid replaces
						// mRelationid and its display name is shown.
						tmpContact = (Contact) data.getExtras().get("contact");
					}
					if (tmpContact != null) {
						String name = ContactUtil.getContactDisplayName(tmpContact);
				    	mContactName.setText(name);
				    	mRelationid = tmpContact.getSysid();
					}
	  			} 
	  			break;
	  		case CHOOSE_OFFEN_USED:
	  			if(resultCode == RESULT_OK){
	  				String content = "";
	  				if(data != null){
	  					content = data.getStringExtra("content");
	  				}
	  				if(!TextUtils.isEmpty(content)){
	  					// The cursor is moved to the end so the user keeps typing after the
	  					// appended text.
	  					mEditText.setText(mEditText.getText().toString()+content);
	  					mEditText.setSelection(mEditText.getText().length());
	  				}
	  			}
	  			break;
	  		case 1024:
	  			Bitmap photo=null;
				FileOutputStream outputStream = null;
	  			try {
			        // The camera's small "data" bitmap is used, not a full-size file; a null
			        // intent or extras throws and is caught below.
			        photo = (Bitmap) data.getExtras().get("data"); 

			        File file = new File(Environment.getExternalStorageDirectory() + "/myImage/"); 
			        file.mkdirs();// 创建文件夹 
			        String fileName = Environment.getExternalStorageDirectory() + "/myImage/" + getPhotoFileName();

			        // Written as JPEG at quality 100 into a "myImage" folder on external storage,
			        // then re-read below for the upload entry and the preview.
			        outputStream = new FileOutputStream(fileName); 
			        photo.compress(Bitmap.CompressFormat.JPEG, 100, outputStream); 
			        outputStream.flush();
			        outputStream.close();
			        
			        File uploadFile = new File(fileName);
					if (uploadFile.exists()) {
						mAbRequestParams.put("imgFile", uploadFile);
					} 
			        
			        AbLogUtil.i(mContext,"照片已保存到："+fileName);
					// The preview is decoded afresh from the file, so recycling photo in finally
					// does not blank the ImageView.
					mAddImage.setImageBitmap(BitmapFactory.decodeFile(fileName));
					
				} catch (Exception e) { 
					  e.printStackTrace(); 
				} finally {
					if(outputStream != null){
						try {
							// Closing again after the close in the try has no effect on a closed
							// FileOutputStream but covers the path where compress threw.
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						} 
					}
					if( photo != null && !photo.isRecycled()){
						photo.recycle(); 
					}
				}
	  			break;
	  		case 1025:
	  			try {
	  				if(data != null){
		  				Uri selectedImage = data.getData();
	  					// The image URI is turned into a file path by querying its DATA column,
	  					// and the cursor is closed even if the read fails.
	  					String[] filePathColumn = {MediaStore.Images.Media.DATA};
	  					Cursor cursor = getContentResolver().query(
						        selectedImage, filePathColumn, null, null, null);
		 
	  					String picturePath;
	  					try {
	  						cursor.moveToFirst();
	  						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	  						picturePath = cursor.getString(columnIndex);
	  					} finally {
	  						cursor.close();
	  					}
	  					
	  					File file = new File(picturePath);
						if (file.exists()) {
							// The original file is uploaded as is; only a file that exists on disk
							// is attached.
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
	  		default:
	  			break;
  		}
  	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Page start and end are paired under the same name in onResume and onPause, so time on
    	// this screen is counted.
    	MobclickAgent.onPageStart("ContactCreateMyRecordActivity");
    	MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("ContactCreateMyRecordActivity");
    	MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
    	// 离开页面时停止定位
    	if(mLocationClient != null){
    		// Stopped before super.onDestroy so the location client does not outlive the activity.
    		mLocationClient.stop();
    	}
    	super.onDestroy();
    }
    
    /**
	 * 添加跟进记录 http回调处理
	 */
	private class AddRecordHttpResponseListener extends AbStringHttpResponseListener {
	
		@Override
		public void onSuccess(int statusCode, String content) {
			// Unparsable content leaves jsonObject null, so nothing is shown and the screen stays
			// open.
			JSONObject jsonObject = null;
			try {
				jsonObject = JSON.parseObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jsonObject != null){
				// Codes other than "0" and "1" are ignored without a message.
				if("0".equals(jsonObject.getString("code"))){
					//0为异常
					AbToastUtil.showToast(mContext,jsonObject.getString("msg"));
				} else if("1".equals(jsonObject.getString("code"))){
					//1为成功
					AbLogUtil.i(mContext,"添加跟进成功");
					// RESULT_OK lets the screen that started this one know a record was added
					// before it closes.
					setResult(RESULT_OK);
					finish();
				}
			}
			// Cleared after any reply so onFinish dismisses the dialog.
			mRetryFlag = false;
		}
	
		@Override
		public void onStart() {
			// The dialog is created once and reused, so a resent request shows the same dialog
			// again instead of stacking a new one.
			if(mDialog == null){
				mDialog = MpCommonUtils.createProgressDialog(mContext, "保存中...");
				mDialog.show();
			} else if(!mDialog.isShowing()){
				mDialog.show();
			}
		}
		
		@Override
		public void onFinish() {
			// The flag is cleared by then (by success, a failure, or a 900 before its one resend),
			// so the dialog is dismissed; a resend's onStart shows it again.
			if(mDialog != null && !mRetryFlag){
				mDialog.dismiss();
			}
		}
		
		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			//状态码900时重新请求
			AbLogUtil.i(mContext, "statusCode = "+statusCode);
			// A 900 status re-sends the same parameters once while mRetryFlag is still true; the
			// flag is cleared first, so a second 900 shows the failure. Any other failure clears
			// the flag too.
			if(statusCode == 900 && mRetryFlag){
				mRetryFlag = false;
				mQkyApplication.mQkyHttpConfig.qkyAddRecord(mAbRequestParams, new AddRecordHttpResponseListener());
			} else {
				AbToastUtil.showToast(mContext,"添加失败");
				AbLogUtil.i(mContext,"添加跟进失败");
				mRetryFlag = false;
			}
		}
	}
	
}
