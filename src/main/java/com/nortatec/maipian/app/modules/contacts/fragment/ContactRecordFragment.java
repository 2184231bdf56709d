/*
 * Shows a paged list of follow-up records for the signed-in user, with pull-down refresh and
 * pull-up loading, and lets a long press share, edit or delete one record. Pulling down or
 * resuming resets the page counter to 1 and empties the list, while pulling up advances it. Both
 * directions send the same shared request parameters, and GetAllRecordListener appends the
 * returned rows and steps the counter back when a page yields nothing. mRecord holds the record
 * picked from the context menu and is read later by the share setup and by the delete response.
 */
package com.nortatec.maipian.app.modules.contacts.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.global.application.QKYApplication;
import com.nortatec.maipian.app.model.contacts.MyRecord;
import com.nortatec.maipian.app.model.contacts.Record;
import com.nortatec.maipian.app.modules.contacts.activity.ContactCreateMyRecordActivity;
import com.nortatec.maipian.app.modules.contacts.activity.ContactMainActivity;
import com.nortatec.maipian.app.modules.contacts.activity.ContactMyRecordEditActivity;
import com.nortatec.maipian.app.modules.contacts.adapter.ContactRecordAdapter;
import com.nortatec.maipian.app.modules.contacts.utils.ContactUtil;
import com.nortatec.maipian.core.utils.network.NetWorkUtil;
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

// 联系人跟进
public class ContactRecordFragment extends Fragment implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	private Context mContext;
	private QKYApplication mQkyApplication;
	/**
	 * One parameter set is reused for every list and delete request. Each list call overwrites
	 * pageNum, and recordid, once added by a delete, stays in it.
	 */
	private AbRequestParams mAbRequestParams;
	private UMSocialService mController;

	/**
	 * Flattened rows shown by the adapter. Pages are appended here, and only a header refresh
	 * empties it.
	 */
	private List<Record> mRecordList;
	private ContactRecordAdapter mContactRecordAdapter;

	// 服务器返回的原始列表
	private List<MyRecord> mServerMyRecordList;
	// myrecordlist是从服务器提供的list中取出list数组存入mrecordlist作为adapter的资源
	private List<MyRecord> mMyRecordList;

	/**
	 * Record picked by the last context-menu action. setShareContent and the delete success
	 * handler both read it.
	 */
	public Record mRecord;

	// 当前的页数
	private int currentpage = 1;
	/**
	 * Same object as mContext, cast so the share handlers and openShare can take the activity.
	 */
	private ContactMainActivity mActivity;

	// 下拉刷新
	@ViewInject(R.id.list)
	private ListView mListView;
	private AbPullToRefreshView mAbPullToRefreshView = null;

	// 新建跟进
	@ViewInject(R.id.iv_add_record)
	private ImageView mAddRecordView;

	/**
	 * The hosting activity must be a ContactMainActivity, or the cast below throws
	 * ClassCastException. The lists are created here so they exist before the adapter is built in
	 * onViewCreated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRecordList = new ArrayList<Record>();
		mMyRecordList = new ArrayList<MyRecord>();
		mContext = getActivity();
		mActivity = (ContactMainActivity) getActivity();
		mQkyApplication = (QKYApplication) mContext.getApplicationContext();
		mAbRequestParams = new AbRequestParams();
	}

	/**
	 * Runs after onCreateView, so ViewUtils.inject can fill mListView and bind onAddRecordClick
	 * from the inflated layout.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewUtils.inject(this, view);

		initUmengShare();

		mContactRecordAdapter = new ContactRecordAdapter(mContext,
				R.layout.item_contact_recordlist, mRecordList);
		mListView.setAdapter(mContactRecordAdapter);
		registerForContextMenu(mListView);

		// Needs a signed-in user on the application. The first list request then goes out with
		// userid and pageNum 1.
		mAbRequestParams.put("userid", mQkyApplication.getmUser().getSysid());
		mAbRequestParams.put("pageNum", currentpage + "");
	}

	/**
	 * This fragment is registered as the listener for both pull directions, so onHeaderRefresh and
	 * onFooterLoad drive all list loading.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contacts_record,
				container, false);
		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.progress_circular));

		return view;
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The counter advances before the request, so the response is for the next page. For
		// example, after page 3 is shown it becomes 4, and if page 4 comes back empty or fails the
		// listener steps back to 3 so the next pull retries it.
		currentpage++;
		AbLogUtil.i(mContext, "currentpage = " + currentpage);

		mAbRequestParams.put("pageNum", currentpage + "");
		mQkyApplication.mQkyHttpConfig.qkyGetAllRecordList(
				mAbRequestParams, new GetAllRecordListener());
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Unlike onFooterLoad, this always restarts from page 1 rather than advancing.
		currentpage = 1;
		if (mRecordList != null && mRecordList.size() > 0) {
			// Rows are cleared before the request, so a refresh always rebuilds the list from page 1.
			mRecordList.clear();
			mContactRecordAdapter.notifyDataSetChanged();
		}
		mAbRequestParams.put("pageNum", currentpage + "");
		mQkyApplication.mQkyHttpConfig.qkyGetAllRecordList(
				mAbRequestParams, new GetAllRecordListener());
	}

	// ------------------------------------------------------
	// /////////////// 监听 新建跟进////////////////////
	// ------------------------------------------------------
	// 单击新建跟进
	@OnClick(R.id.iv_add_record)
	public void onAddRecordClick(View v) {
		Intent intent = new Intent(mContext, ContactCreateMyRecordActivity.class);
		// No ADD_RECORD result is handled. A new record appears through the reload that onResume
		// starts.
		startActivityForResult(intent, ContactUtil.ADD_RECORD);
	}

	// -----------------------------------------------------
	// /////////////// 分享，编辑，删除////////////////////
	// ------------------------------------------------------
	// 长按事件弹出 分享，编辑，删除
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids Menu.FIRST to Menu.FIRST + 2 are the share, edit and delete cases matched in
		// onContextItemSelected.
		menu.add(0, Menu.FIRST, 0, "分享");
		menu.add(0, Menu.FIRST + 1, 0, "编辑");
		menu.add(0, Menu.FIRST + 2, 0, "删除");
	}

	// contextmenu选择权
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu was registered on mListView, so menuInfo is an AdapterContextMenuInfo and
		// position indexes the adapter.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = menuInfo.position;
		// Set before the switch because the share content and the later delete response both
		// depend on it.
		mRecord = mContactRecordAdapter.getItem(position);

		switch (item.getItemId()) {
		case Menu.FIRST:
			// Share and delete check the network first. Edit opens its screen without a check.
			if (!NetWorkUtil.isNetworkConnected(mContext)) {
				AbToastUtil.showToast(mContext, R.string.network_disconnect);
				break;
			}
			setShareContent();
			mController.openShare(mActivity, false);
			break;
		case Menu.FIRST + 1:
			Intent intent = new Intent(mContext,
					ContactMyRecordEditActivity.class);
			// Record must be Serializable or Parcelable for this putExtra overload to compile.
			intent.putExtra("record", mRecord);
			startActivityForResult(intent, ContactUtil.EDIT_RECORD);
			break;
		case Menu.FIRST + 2:
			if (!NetWorkUtil.isNetworkConnected(mContext)) {
				AbToastUtil.showToast(mContext, R.string.network_disconnect);
				break;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("删除");
			builder.setMessage("确认要删除该记录吗？");
			// The record id is added to the shared parameters only once the user confirms.
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 取得字段
					mAbRequestParams.put("recordid", mRecord.getSysid());
					// 发送删除请求
					mQkyApplication.mQkyHttpConfig.qkyDelRecordList(
							mAbRequestParams,
							new DeleteRecordHttpResponseListener());
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
			break;
		default:
			// Unknown items fall through to the superclass. Handled items return true to consume
			// the selection.
			return super.onContextItemSelected(item);
		}
		return true;
	}

	// --------------------------------------------------------
	// /////////////// 跟进信息的分享 好友 => 朋友圈 => qq好友 => qq空间 => 微博////////////////////
	// --------------------------------------------------------
	private void initUmengShare() {
		// Builds the share service, removes three platforms from the share panel, and registers
		// the SSO and platform handlers. mActivity must already be set, which onCreate ensures.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");

		// 移除人人、豆瓣、腾讯微博平台
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
				SHARE_MEDIA.DOUBAN, SHARE_MEDIA.TENCENT);

		// 配置SSO
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		UMWXHandler wxHandler = new UMWXHandler(mActivity,
				"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mActivity,
				"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		// This second handler takes the same app credentials but is registered as the
		// friend-circle target.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		// 添加QQ空间支持
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
	}

	// 设置朋友，朋友圈，qq好友，qq空间，微博分享内容
	private void setShareContent() {
		// The same text is used as both body and title for each of the five media types registered
		// below.
		String content = mRecord.getContent();

		// 微信提供的接口
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(content);
		weixinContent.setTitle(content);
		mController.setShareMedia(weixinContent);

		// 微信提供的接口
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(content);
		circleMedia.setTitle(content);
		mController.setShareMedia(circleMedia);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content);
		qqShareContent.setTitle(content);
		mController.setShareMedia(qqShareContent);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(content);
		qzone.setTitle(content);
		mController.setShareMedia(qzone);

		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareContent(content);
		sinaContent.setTitle(content);
		mController.setShareMedia(sinaContent);
	}

	// -------------------------------------
	// /// 生命周期 下拉刷新////////////
	// --------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so analytics measures the visible time.
		MobclickAgent.onPageStart("ContactRecordFragment");
		if (!NetWorkUtil.isNetworkConnected(mContext)) {
			AbToastUtil.showToast(mContext, R.string.network_disconnect);
		} else {
			// Starts the header refresh, so the list reloads from page 1 every time the fragment
			// resumes, including on return from the create and edit screens.
			mAbPullToRefreshView.headerRefreshing();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ContactRecordFragment");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No request code is matched. Changes made on other screens show up through the reload in
		// onResume.
		switch (requestCode) {
		default:
			break;
		}
		
	}
	// ------------------------------------------------------
	// /////////////// 网络请求处理////////////////////
	// ------------------------------------------------------
	// 收到服务器返回的跟进记录信息并且填充跟进list
	private class GetAllRecordListener extends AbStringHttpResponseListener {

		@Override
		public void onStart() {

		}

		@Override
		public void onFinish() {
			// If a rollback on a page-1 response left the counter at 0, it is restored to 1, so
			// the next pull-up asks for page 2 instead of repeating page 1.
			if (0 == currentpage) {
				currentpage = 1;
			}
			// Both indicators are finished because this listener serves header and footer requests
			// alike.
			mAbPullToRefreshView.onFooterLoadFinish();
			mAbPullToRefreshView.onHeaderRefreshFinish();
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			AbLogUtil.i(mContext,"获取记录列表成功");
			// These two lists are emptied on each response, but mRecordList is not, so pages
			// accumulate.
			if (null != mMyRecordList) {
				mMyRecordList.clear();
			}
			if (null != mServerMyRecordList) {
				mServerMyRecordList.clear();
			}
			JSONObject requestCode = JSON.parseObject(content);
			if (null != requestCode) {
				AbLogUtil.i(mContext,
						"mAbRequestParams = "
								+ mAbRequestParams.getParamString());
				// Code "0" means no page was returned, so the counter steps back to the last
				// loaded page.
				if ("0".equals(requestCode
						.getString("code"))) {
					currentpage--;
				} else if ("1".equals(requestCode
						.getString("code"))) {
					// The body is parsed again to read "list", an array of MyRecord groups.
					JSONObject object = JSON.parseObject(content);
					JSONArray jsonarray = object.getJSONArray("list");
					mServerMyRecordList = JSON.parseArray(jsonarray.toString(),
							MyRecord.class);
					AbLogUtil.i(mContext,
							"mServerRecordList = "
									+ String.valueOf(mServerMyRecordList));
					if (null != mServerMyRecordList
							&& mServerMyRecordList.size() > 0) {
						mMyRecordList.clear();
						mMyRecordList.addAll(mServerMyRecordList);
						// Each MyRecord carries its own array of Record rows, appended in order.
						// Two groups of 3 and 2 rows add 5 rows.
						for (int i = 0; i < mServerMyRecordList.size(); i++) {
							mRecordList.addAll(mServerMyRecordList.get(i)
									.getArray());
						}
						mContactRecordAdapter.notifyDataSetChanged();
					} else {
						// An empty list under code "1" also rolls the counter back.
						currentpage--;
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			// A failed request undoes the advance. A pull-up from page 2 to 3 that fails leaves
			// the counter at 2.
			currentpage--;
			AbLogUtil.i(mContext,"获取记录列表失败");
			AbLogUtil.i(mContext,"statusCode" + statusCode);
		}

	}

	// 删除跟进信息
	private class DeleteRecordHttpResponseListener extends
			AbStringHttpResponseListener {

		@Override
		public void onStart() {

		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onSuccess(int statusCode, String content) {
			// The delete response follows the same code convention: "0" failed, "1" succeeded.
			JSONObject requestCode = JSON.parseObject(content);
			if (null != requestCode) {
				if ("0".equals(requestCode
						.getString("code"))) {
					AbToastUtil.showToast(mContext, "删除失败");
				} else if ("1".equals(requestCode
						.getString("code"))) {
					AbToastUtil.showToast(mContext, "删除成功");
					// Removes by equals, using mRecord as set when the menu item was chosen. The
					// list redraws without a reload.
					mRecordList.remove(mRecord);
					mContactRecordAdapter.notifyDataSetChanged();
					AbLogUtil.i("***********************","删除跟进成功");
				}
			}
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			// A transport failure shows the same toast as a "0" code.
			AbToastUtil.showToast(mContext, "删除失败");
			AbLogUtil.i(mContext,"删除跟进信息失败");
			AbLogUtil.i(mContext,"statusCode" + statusCode);
		}

	}

}
