/*
 * Runs the contacts module: a sliding-menu activity with a left label menu, a right letter index
 * and four bottom tabs that share one content frame. onCreate builds the custom title bar,
 * installs the contact list fragment and both menu fragments, and loads the contact groups;
 * onResume then reapplies the tab stored in mIndex. onTabSelected hides every tab fragment created
 * so far, shows or lazily adds the chosen one, and rewires the title bar's logo, title button and
 * right icon for that tab, including popups tracked in the single mPopWindow field. Menu callbacks
 * and the public helpers forward to fragments looked up by tag, while the "me" tab's share action
 * fetches a card URL over HTTP, configures share content and opens the share panel.
 */
package com.nortatec.maipian.app.modules.contacts.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.slidingmenu.SlidingFragmentActivity;
import com.ab.view.slidingmenu.SlidingMenu;
import com.ab.view.titlebar.AbTitleBar;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.global.application.QKYApplication;
import com.nortatec.maipian.app.model.contacts.ContactGroup;
import com.nortatec.maipian.app.modules.contacts.fragment.ContactMainFragment;
import com.nortatec.maipian.app.modules.contacts.fragment.ContactMainLeftFragment;
import com.nortatec.maipian.app.modules.contacts.fragment.ContactMainRightFragment;
import com.nortatec.maipian.app.modules.contacts.fragment.ContactMeFragment;
import com.nortatec.maipian.app.modules.contacts.fragment.ContactMoreFragment;
import com.nortatec.maipian.app.modules.contacts.fragment.ContactRecordFragment;
import com.nortatec.maipian.app.modules.contacts.utils.ContactUtil;
import com.nortatec.maipian.app.view.BottomTabWidget;
import com.nortatec.maipian.core.utils.network.NetWorkUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the right letter index, the bottom tab bar, rows in the add/import popup and the left
 * label menu, and routes each of them to the matching fragment.
 */
public class ContactMainActivity extends SlidingFragmentActivity implements
		ContactMainRightFragment.OnLetterSelectedListener,
		BottomTabWidget.OnTabSelectedListener, OnClickListener,
		ContactMainLeftFragment.OnLabelSelectedListener {

	/** 默认排序 */
	public static final int LIST_DEFAULTSORT = 0;
	/** 按联系次数 */
	public static final int LIST_SORTBYTIMES = 1;
	/** 我的关心 */
	public static final int LIST_CARE = 2;
	/** 按地区 */
	public static final int LIST_PLACE = 3;
	/** 导入手机联系人 */
	public static final int LIST_IMPORT_CONTACT = 4;
	/** 自动分组 */
	public static final int LIST_AUTO_GROUP = 5;

	/** 联系人列表 tab对应的Fragment */
	private ContactMainFragment mContactsMainFragment;
	/** 联系人我的Fragment */
	private ContactMeFragment mMeFragment;
	/** 联系人记录( 最近动态 )FragMent */
	private ContactRecordFragment mContactRecordFragment;
	/*** 联系人设置 */
	private ContactMoreFragment mContactSetIngFragment;
	/**
	 * Every tab and menu fragment is added through this manager, and the forwarding helpers find
	 * fragments in it by tag.
	 */
	private FragmentManager mFragmentManager;
	private AbTitleBar mAbTitleBar;
	private ContactMainActivity mActivity;
	private Context mContext;
	private UMSocialService mController;
	/**
	 * Holds the sliding menu from initSlidingMenu; tabs other than the contact list disable
	 * sliding on it.
	 */
	private SlidingMenu mSlidingmenu;
	private BottomTabWidget mTabWidget;
	/**
	 * Index of the last selected tab, 0 to 3. It is saved in onSaveInstanceState, restored in
	 * onRestoreInstanceState and replayed by onResume.
	 */
	private int mIndex = 0;
	/**
	 * Set by the first back press made while no menu is showing. While it is true, the next such
	 * press destroys the me page's web view and finishes the activity.
	 */
	private boolean isExit = false;
	/**
	 * One ImageView is reused as the right-hand title icon on every tab. Each tab branch calls
	 * clearRightView before addRightView, then replaces the icon's image and click listener.
	 */
	private ImageView reightDefault;
	/**
	 * The sort last chosen in the title popup. It decides the title text when tab 0 is shown
	 * again; values without their own case get the default sort title.
	 */
	private int mSortType = LIST_DEFAULTSORT;
	/**
	 * Title text button whose click listener is replaced on each tab, so only the contact list tab
	 * opens the sort popup.
	 */
	private Button mTitleTextBtn;
	/**
	 * Request parameters holding only "userid", built once in onCreate and sent with the
	 * share-link request.
	 */
	public AbRequestParams mAbRequestParams;

	private QKYApplication mQkyApplication;

	/**
	 * Needs the application's current user, because getmUser().getSysid() is read before anything
	 * else is set up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mActivity = this;
		mQkyApplication = (QKYApplication) mContext.getApplicationContext();
		mAbRequestParams = new AbRequestParams();
		mAbRequestParams.put("userid", mQkyApplication.getmUser().getSysid());
		mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		reightDefault = new ImageView(this);
		// The custom title feature has to be requested before any setContentView call, otherwise
		// Android refuses the request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sliding_menu_content);
		// 自定义标题栏
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		mFragmentManager = this.getSupportFragmentManager();
		mContactsMainFragment = new ContactMainFragment();

		mAbTitleBar = new AbTitleBar(this);

		mAbTitleBar.setTitleText(R.string.contact_list_title);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bar_bg);
		mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.black));
		mAbTitleBar.setLogo(R.drawable.title_bar_bg);
		mTitleTextBtn = mAbTitleBar.getTitleTextButton();

		// The titleBar container comes from the title_bar layout installed by setFeatureInt, and
		// the AbTitleBar fills it in both directions.
		LinearLayout l2 = (LinearLayout) findViewById(R.id.titleBar);
		LinearLayout.LayoutParams CParamsFF = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		l2.addView(mAbTitleBar, CParamsFF);

		setBehindContentView(R.layout.sliding_menu_menu);
		// Fetches and configures the sliding menu after the behind view is set, so that
		// getSlidingMenu returns the menu that will hold both side panels.
		initSlidingMenu();
		setContentView(R.layout.sliding_menu_content);

		// The tag "ContactMainFragment" is how every forwarding helper and sort option finds the
		// list, so it must match those lookups.
		mFragmentManager.beginTransaction()
				.replace(R.id.content_frame, mContactsMainFragment,
						"ContactMainFragment").commit();

		mSlidingmenu.setMenu(R.layout.sliding_menu_menu);

		// The tag "ContactMainLeftFragment" is what refreshGroup searches for.
		mFragmentManager
				.beginTransaction()
				.replace(R.id.menu_frame, new ContactMainLeftFragment(),
						"ContactMainLeftFragment").commit();

		mSlidingmenu.setSecondaryMenu(R.layout.sliding_menu_menu2);
		mSlidingmenu.setSecondaryShadowDrawable(R.drawable.shadow_right);
		// The right index fragment gets no tag, so it talks back only through onLetterSelected.
		mFragmentManager
				.beginTransaction()
				.replace(R.id.menu_frame_two, new ContactMainRightFragment())
				.commit();

		// Runs after the fragment transactions are committed but before they execute, because
		// commit only schedules them on the main thread, so the group list is filled before the
		// menu fragments attach.
		initContactGroup();
		mTabWidget = (BottomTabWidget) findViewById(R.id.tab_widget);

		// The first tab's content is not chosen here; onResume applies mIndex through
		// onTabSelected.
		mTabWidget.setOnTabSelectedListener(this);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open side menu; only with the content showing does the two-press
		// exit rule apply.
		if (mSlidingmenu.isMenuShowing()) {
			mSlidingmenu.showContent();
		} else {

			if (!isExit) {
				isExit = true;
				AbToastUtil.showToast(mContext, "再按一次退出程序");
			} else {
				// The me fragment exists only if tab 2 was ever opened, hence the null check
				// before its web view is torn down.
				ContactMeFragment mContactMeFragment = (ContactMeFragment) mFragmentManager
						.findFragmentByTag("ContactMeFragment");
				if (mContactMeFragment != null) {
					mContactMeFragment.desdroyWebView();
				}
				super.onBackPressed();
			}

		}

	}

	/**
	 * Hides only fragments already created; a tab never opened is still null and is skipped. The
	 * list fragment is created in onCreate, so it is always hidden here.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mContactsMainFragment != null)
			transaction.hide(mContactsMainFragment);
		if (mContactSetIngFragment != null)
			transaction.hide(mContactSetIngFragment);
		if (mMeFragment != null)
			transaction.hide(mMeFragment);
		if (mContactRecordFragment != null)
			transaction.hide(mContactRecordFragment);

	}

	public SlidingMenu getMenu() {
		return mSlidingmenu;
	}

	public void setMenu(SlidingMenu mMenu) {
		this.mSlidingmenu = mMenu;
	}

	/**
	 * Passes the index position picked in the right menu to the tagged list fragment; it relies on
	 * that fragment having been added in onCreate.
	 */
	@Override
	public void onLetterSelected(int position) {
		Log.i("activity", "contactMainactivity onLetterSelected position"
				+ position);
		ContactMainFragment mContactMainFragment = (ContactMainFragment) mFragmentManager
				.findFragmentByTag("ContactMainFragment");

		mContactMainFragment.updateListview(position);
	}

	/**
	 * LEFT_RIGHT turns on both the left and the secondary right menu. Full-screen touch lets a
	 * swipe anywhere on the content open a menu, and 0.35 sets how far the content fades as a menu
	 * slides over it.
	 */
	private void initSlidingMenu() {
		mSlidingmenu = getSlidingMenu();
		mSlidingmenu.setMode(SlidingMenu.LEFT_RIGHT);
		mSlidingmenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingmenu.setShadowDrawable(R.drawable.shadow);
		mSlidingmenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingmenu.setFadeDegree(0.35f);
		mSlidingmenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

	}

	/**
	 * All changes go into one transaction: hide everything, show or add the chosen fragment, and
	 * commit at the end. A type outside 0 to 3 only hides all fragments, but is still stored in
	 * mIndex.
	 */
	@Override
	public void onTabSelected(int type) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (type) {
		// Closes any popup left from an earlier visit and re-enables sliding. The list fragment
		// was created in onCreate, so the show branch is the one normally taken.
		case 0:// 联系人列表
			dimissPopupWindow();
			mAbTitleBar.clearRightView();
			mSlidingmenu.setSlidingEnabled(true);
			if (mContactsMainFragment == null) {
				mContactsMainFragment = new ContactMainFragment();
				transaction.add(R.id.content_frame, mContactsMainFragment,
						"ContactMainFragment");
			} else {
				transaction.show(mContactsMainFragment);
			}
			mAbTitleBar.setLogo(R.drawable.titlebar_left_icon);

			mAbTitleBar.setLogoOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mSlidingmenu.showMenu();

				}
			});
			// Rebuilds the title from the stored sort. For example, mSortType 3 shows the
			// place-sort title, while LIST_CARE (2) falls to the default-sort title.
			switch (mSortType) {

			case LIST_DEFAULTSORT:
				mAbTitleBar.setTitleText(R.string.contact_list_header_sort);
				break;
			case LIST_SORTBYTIMES:
				mAbTitleBar
						.setTitleText(R.string.contact_list_sort_by_times);

				break;
			case LIST_PLACE:
				mAbTitleBar.setTitleText(R.string.contact_list_place_sort);
				break;

			default:
				mAbTitleBar.setTitleText(R.string.contact_list_header_sort);
				break;
			}
			mAbTitleBar
					.setTitleTextBackgroundResource(R.drawable.icon_popwindow_label_default);
			// Only on this tab does the title button open the sort popup; other tabs overwrite
			// this listener with an empty one.
			mTitleTextBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mAbTitleBar
							.setTitleTextBackgroundResource(R.drawable.icon_popwindow_label_press);
					View contentView = View.inflate(ContactMainActivity.this,
							R.layout.popupwindow_item_contact_list_sort, null);
					LinearLayout mSortDefaultLayout = (LinearLayout) contentView
							.findViewById(R.id.ll_sort_default);
					LinearLayout mSortByTimesLayout = (LinearLayout) contentView
							.findViewById(R.id.ll_sort_by_times);
					LinearLayout mSortByPlaceLayout = (LinearLayout) contentView
							.findViewById(R.id.ll_sort_by_place);

					// Each sort option refreshes the tagged list with its LIST_ code, sets the
					// matching title, closes the popup and records the code so the title survives
					// a later tab switch.
					mSortDefaultLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ContactMainFragment mContactMainFragment = (ContactMainFragment) mFragmentManager
									.findFragmentByTag("ContactMainFragment");
							mContactMainFragment.refreshList(LIST_DEFAULTSORT);
							mAbTitleBar
									.setTitleText(R.string.contact_list_header_sort);
							dimissPopupWindow();
							mSortType = LIST_DEFAULTSORT;
						}
					});

					mSortByTimesLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ContactMainFragment mContactMainFragment = (ContactMainFragment) mFragmentManager
									.findFragmentByTag("ContactMainFragment");
							mContactMainFragment.refreshList(LIST_SORTBYTIMES);
							mAbTitleBar
									.setTitleText(R.string.contact_list_sort_by_times);
							dimissPopupWindow();
							mSortType = LIST_SORTBYTIMES;
						}
					});
					mSortByPlaceLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ContactMainFragment mContactMainFragment = (ContactMainFragment) mFragmentManager
									.findFragmentByTag("ContactMainFragment");
							mContactMainFragment.refreshList(LIST_PLACE);
							mAbTitleBar
									.setTitleText(R.string.contact_list_place_sort);
							dimissPopupWindow();
							mSortType = LIST_PLACE;
						}
					});
					// Each new popup overwrites mPopWindow, so dimissPopupWindow can only close
					// the most recently opened one.
					mPopWindow = new PopupWindow(contentView,
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);

					// Focusable lets the popup take key events, so back or an outside tap closes
					// it and fires the dismiss listener below.
					mPopWindow.setFocusable(true);

					mPopWindow
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.popuwindow_bg1));
					// Puts back the normal label background set before the popup opened, whether
					// it closed through an option or by being dismissed.
					mPopWindow.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss() {
							mAbTitleBar
									.setTitleTextBackgroundResource(R.drawable.icon_popwindow_label_default);

						}
					});
					//在这里处理popupWindow的位置
					int width = mTitleTextBtn.getMeasuredWidth();
					// The content view is not laid out yet, so it is measured by hand to get its
					// width. The offset centres it under the title: a 300 px button and a 200 px
					// popup give (300 − 200) / 2 = 50, and y = −10 lifts it slightly onto the bar.
					AbViewUtil.measureView(contentView);
					int popWidth = contentView.getMeasuredWidth();
					int margin = (width - popWidth) / 2;
					mPopWindow.showAsDropDown(mTitleTextBtn, margin, -10);
				}
			});
			reightDefault.setImageResource(R.drawable.btn_titlebar_right_label);
			mAbTitleBar.addRightView(reightDefault);
			// The right icon opens the add/import popup. Its two rows use the activity itself as
			// listener, so clicks land in onClick below.
			reightDefault.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					View contentView = View.inflate(ContactMainActivity.this,
							R.layout.popupwindow_item_contactlist_right, null);
					mCreateContactView = (LinearLayout) contentView
							.findViewById(R.id.ll_add_contact);
					mImportContactView = (LinearLayout) contentView
							.findViewById(R.id.ll_import_contact);
					mCreateContactView.setOnClickListener(ContactMainActivity.this);
					mImportContactView.setOnClickListener(ContactMainActivity.this);
					mPopWindow = new PopupWindow(contentView,
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);

					mPopWindow.setFocusable(true);

					mPopWindow
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.popuwindow_bg2));
					mPopWindow.setOutsideTouchable(true);

					// 调整位置的时候要关注箭头的位置
					int width = reightDefault.getMeasuredWidth();
					AbViewUtil.measureView(contentView);
					int popWidth = contentView.getMeasuredWidth();
					// Aligns the popup's right edge with the icon and then shifts it 20 px further
					// left, keeping its arrow under the icon. For example, an 80 px icon and a 240
					// px popup give margin −160 and an x offset of −180.
					int margin = width - popWidth;
					mPopWindow.showAsDropDown(reightDefault, margin - 20, -10);

				}
			});
			break;
		// Empty listeners replace the contact list tab's logo and title handlers, so no menu or
		// sort popup can open from this tab.
		case 1:// 最近动态（联系记录列表）
			mAbTitleBar.setTitleTextBackgroundResource(R.drawable.title_bar_bg);
			mAbTitleBar.setLogo(R.drawable.title_bar_bg);
			mAbTitleBar.setLogoOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			mTitleTextBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			mAbTitleBar.clearRightView();

			// Sliding is turned off so that swipes reach this tab's content instead of opening the
			// side menus.
			mSlidingmenu.setSlidingEnabled(false);
			if (mContactRecordFragment == null) {
				mContactRecordFragment = new ContactRecordFragment();
				transaction.add(R.id.content_frame, mContactRecordFragment,
						"ContactRecordFragment");
			} else {
				transaction.show(mContactRecordFragment);
			}
			mAbTitleBar.setTitleText(R.string.contacts_record);
			reightDefault.setImageResource(R.drawable.title_bar_bg);
			mAbTitleBar.addRightView(reightDefault);
			reightDefault.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			break;
		// The me tab's right icon opens a popup for editing or sharing the user's card.
		case 2:// 我的（名片或者合计)

			mAbTitleBar.setTitleTextBackgroundResource(R.drawable.title_bar_bg);
			mAbTitleBar.clearRightView();
			mSlidingmenu.setSlidingEnabled(false);
			if (mMeFragment == null) {
				mMeFragment = new ContactMeFragment();
				transaction.add(R.id.content_frame, mMeFragment,
						"ContactMeFragment");
			} else {
				transaction.show(mMeFragment);
			}
			mTitleTextBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			mAbTitleBar.setLogo(R.drawable.title_bar_bg);
			mAbTitleBar.setLogoOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			mAbTitleBar.setTitleText(R.string.contacts_me);
			reightDefault.setImageResource(R.drawable.btn_titlebar_right_label);
			mAbTitleBar.addRightView(reightDefault);
			reightDefault.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					View contentView = View.inflate(ContactMainActivity.this,
							R.layout.popupwindow_contact_me, null);
					LinearLayout mEditMeLayout = (LinearLayout) contentView
							.findViewById(R.id.ll_edit_me);
					LinearLayout mShareMeLayout = (LinearLayout) contentView
							.findViewById(R.id.ll_share_me);
					mEditMeLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							dimissPopupWindow();
							Intent intent = new Intent(mContext,
									ContactMeEditActivity.class);
							// Edit_ME is handled in onActivityResult by reloading the "me"
							// page.
							startActivityForResult(intent, ContactUtil.Edit_ME);

						}
					});
					// Checks connectivity first. Otherwise the card URL is requested, and
					// GetVcardListener builds the share content and opens the panel only once that
					// URL arrives.
					mShareMeLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 获取网络
							if (!NetWorkUtil.isNetworkConnected(mContext)) {
								AbToastUtil.showToast(mContext,
										R.string.network_disconnect);
							} else {
								mQkyApplication.mQkyHttpConfig
										.qkyGetVcardUrl(mAbRequestParams,
												new GetVcardListener());

							}

						}
					});

					mPopWindow = new PopupWindow(contentView,
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);

					mPopWindow.setFocusable(true);

					mPopWindow
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.popuwindow_bg2));
					// Outside-touchable, together with focusable, lets a tap beside the popup
					// close it.
					mPopWindow.setOutsideTouchable(true);

					// 调整位置的时候要关注箭头的位置
					int width = reightDefault.getMeasuredWidth();
					AbViewUtil.measureView(contentView);
					int popWidth = contentView.getMeasuredWidth();
					int margin = width - popWidth;
					mPopWindow.showAsDropDown(reightDefault, margin - 20, -10);

				}
			});
			break;
		// This fragment is added without a tag, so unlike the other tabs it cannot be found with
		// findFragmentByTag.
		case 3:// 更多

			mAbTitleBar.setTitleTextBackgroundResource(R.drawable.title_bar_bg);
			mAbTitleBar.setLogo(R.drawable.title_bar_bg);
			mAbTitleBar.setLogoOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			mAbTitleBar.clearRightView();
			mSlidingmenu.setSlidingEnabled(false);
			if (mContactSetIngFragment == null) {
				mContactSetIngFragment = new ContactMoreFragment();
				transaction.add(R.id.content_frame, mContactSetIngFragment);
			} else {
				transaction.show(mContactSetIngFragment);
			}
			mTitleTextBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			mAbTitleBar.setTitleText(R.string.contacts_main_more);
			reightDefault.setImageResource(R.drawable.title_bar_bg);
			mAbTitleBar.addRightView(reightDefault);
			reightDefault.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		default:
			break;
		}
		// Storing the index lets onResume and onSaveInstanceState bring the same tab back.
		mIndex = type;
		transaction.commit();

	}

	/** 创建联系人 */
	protected LinearLayout mCreateContactView;
	/** 导入手机联系人统计 */
	protected LinearLayout mImportContactView;
	/**
	 * Only one popup reference is kept. If a popup closes by an outside tap, the field keeps it
	 * but dimissPopupWindow skips it because it is no longer showing.
	 */
	private PopupWindow mPopWindow;
	/**
	 * Contact groups loaded in initContactGroup; other classes read or replace the list through
	 * the getter and setter below.
	 */
	private List<ContactGroup> mContactGroup;
	/**
	 * Last share link returned by the server, set only on a successful response.
	 */
	private String mVcardUrl;

	/**
	 * Handles the add/import popup rows. The popup is closed before acting so it does not stay
	 * over the new screen.
	 */
	@Override
	public void onClick(View v) {
		dimissPopupWindow();
		switch (v.getId()) {
		case R.id.ll_add_contact:
			Intent intent = new Intent(this, ContactCreateActivity.class);
			// ADD_CONTACT is handled in onActivityResult by reloading the list in default
			// order.
			startActivityForResult(intent,ContactUtil.ADD_CONTACT);
			break;
		case R.id.ll_import_contact:
			importContacts();
			break;

		default:
			break;
		}

	}

	/** 退出窗口 */
	public void dimissPopupWindow() {
		// Clears the reference after dismissing. Calling this when nothing is showing does
		// nothing, so the many callers can use it freely.
		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
			mPopWindow = null;
		}

	}

	/**
	 * Re-running onTabSelected rebuilds the title bar for the current tab after creation, restore
	 * or a return from a child activity. The tab widget is then synced to the same index.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("ContactMainActivity");
		MobclickAgent.onEvent(mContext, "ContactMainActivity");
		onTabSelected(mIndex);
		mTabWidget.setTabsDisplay(this, mIndex);
	}

	/**
	 * Only the tab index is saved; the fragments are looked up again by tag.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("index", mIndex);
	}

	/**
	 * Android calls this before onResume, so the restored index is the one onResume applies.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mIndex = savedInstanceState.getInt("index");

	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPageEnd("ContactMainActivity");
		MobclickAgent.onPause(this);

	}

	/**
	 * Lets fragments switch tabs in code while keeping the bottom tab widget in step with the
	 * content.
	 */
	public void tabSelect(int index) {
		onTabSelected(index);
		mTabWidget.setTabsDisplay(this, index);

	}

	/** 禁止滑动菜单 */
	public void forbiddenSlideMenu() {
		// Any open popup is closed first so it is not left over content whose menu behaviour just
		// changed.
		dimissPopupWindow();
		mSlidingmenu.setSlidingEnabled(false);
	}

	/** 允许滑动菜单 */
	public void allowSlideMenu() {
		dimissPopupWindow();
		mSlidingmenu.setSlidingEnabled(true);

	}

	/** 刷新联系人 */
	public void refreshDate() {
		// Closes any popup, then asks the tagged list fragment to refresh its data.
		dimissPopupWindow();
		ContactMainFragment mContactMainFragment = (ContactMainFragment) mFragmentManager
				.findFragmentByTag("ContactMainFragment");
		mContactMainFragment.refreshDate();
	}

	/** 导入手机联系人 */
	private void importContacts() {
		// Import runs inside the list fragment because that fragment owns the contact data.
		ContactMainFragment mContactMainFragment = (ContactMainFragment) mFragmentManager
				.findFragmentByTag("ContactMainFragment");
		mContactMainFragment.importContacts();

	}

	/** 我的关心 */
	public void showCareList() {
		ContactMainFragment mContactMainFragment = (ContactMainFragment) mFragmentManager
				.findFragmentByTag("ContactMainFragment");
		mContactMainFragment.showCareList();

	}

	/** 按地区显示 */
	public void showPlaceList() {
		ContactMainFragment mContactMainFragment = (ContactMainFragment) mFragmentManager
				.findFragmentByTag("ContactMainFragment");
		mContactMainFragment.showPlaceList();

	}

	/** 按缺省排序 */
	public void showDefaultSortList() {
		ContactMainFragment mContactMainFragment = (ContactMainFragment) mFragmentManager
				.findFragmentByTag("ContactMainFragment");
		mContactMainFragment.showDefaultSortList();

	}

	/** 按联系次数排序 */
	public void showSortbyTimesList() {
		ContactMainFragment mContactMainFragment = (ContactMainFragment) mFragmentManager
				.findFragmentByTag("ContactMainFragment");
		mContactMainFragment.showSortbyTimesList();

	}

	/**
	 * Results from the share SDK's single sign-on go to its handler when one is registered for the
	 * request code; the module's own codes are handled after that.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		switch (requestCode) {
		case ContactUtil.ADD_CONTACT:
			if (Activity.RESULT_OK == resultCode) {
				// 列表按缺省排序重新加载，标题在 onResume 中随之恢复
				mSortType = LIST_DEFAULTSORT;
				showDefaultSortList();
			}
			break;
		case ContactUtil.Edit_ME:
				if (Activity.RESULT_OK == resultCode) {

				  // The edit screen returned OK, so the me page is reloaded to show the changes.
				  loadUrl();

				}
			break;
		default:
			break;
		}

	}

	private void loadUrl() {
		// The me fragment exists here because Edit_ME is only started from its own tab's popup.
		ContactMeFragment mFragment = (ContactMeFragment) mFragmentManager
				.findFragmentByTag("ContactMeFragment");
		mFragment.loadUrl();

	}

	@Override
	public void onLabelSelected(int position) {
		// The label position is passed to refreshList, the same method the sort popup calls with
		// the LIST_ codes.
		ContactMainFragment mContactMainFragment = (ContactMainFragment) mFragmentManager
				.findFragmentByTag("ContactMainFragment");
		mContactMainFragment.refreshList(position);

	}

	public List<ContactGroup> getmContactGroup() {
		return mContactGroup;
	}

	public void setmContactGroup(List<ContactGroup> mContactGroup) {
		this.mContactGroup = mContactGroup;
	}

	/** 刷新分组 */
	public void refreshGroup() {
		// Reloads the left menu's groups through its tag, which is set in onCreate.
		ContactMainLeftFragment mFragment = (ContactMainLeftFragment) mFragmentManager
				.findFragmentByTag("ContactMainLeftFragment");
		mFragment.refreshGroup();
	}

	public void refreshGroupContactList(String selectArg) {
		ContactMainFragment mContactMainFragment = (ContactMainFragment) mFragmentManager
				.findFragmentByTag("ContactMainFragment");
		// The argument is wrapped in parentheses before it is handed over, so "3,5" becomes
		// "(3,5)".
		mContactMainFragment.refreshGroupContactList("(" + selectArg + ")");
		
	}

	/** 初始化分组列表 */
	private void initContactGroup() {
		// Always starts from a new, non-null list, so an empty group result leaves mContactGroup
		// empty instead of null.
		mContactGroup = new ArrayList<ContactGroup>();
		List<ContactGroup> tmpList = ContactUtil.getContactGroupList(mContext);
		if (tmpList.size() > 0) {
			mContactGroup.addAll(tmpList);
		}
	}

	/** 友盟分享 */
	private void initUmengShare(String url) {
		// Rebuilt on every successful share request, so the title, image and link always reflect
		// the current user and URL. RENREN, DOUBAN and TENCENT are removed from the share panel.
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
				SHARE_MEDIA.DOUBAN, SHARE_MEDIA.TENCENT);
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		// 设置微信的appId和appKey
		UMWXHandler wxHandler = new UMWXHandler(mActivity,
				"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		// Two separate WeChat handlers are registered; the second, marked setToCircle(true),
		// serves Moments.
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mActivity,
				"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 使用QQ时，需要添加以下代码
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();

		UMImage loadImage;
		// Uses the user's avatar URL when it is set, and otherwise a bundled drawable.
		if (TextUtils.isEmpty(mQkyApplication.getmUser().getHead_url())) {
			loadImage = new UMImage(mContext, R.drawable.icon_share_me);
		} else {
			loadImage = new UMImage(mContext, mQkyApplication.getmUser()
					.getHead_url());
		}
		String shareTitle;
		// The title is the user's real name plus the card suffix, or a fixed "my card" text when
		// the name is empty.
		if (!TextUtils.isEmpty(mQkyApplication.getmUser().getTruename())) {
			shareTitle = mQkyApplication.getmUser().getTruename() + "的脉片";
		} else {
			shareTitle = "我的脉片";
		}
		// 设置微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareTitle);
		weixinContent.setTitle(shareTitle);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareImage(loadImage);
		mController.setShareMedia(weixinContent);
		// 设置微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareTitle);
//                用于指定微信朋友圈分享时显示的标题
		circleMedia.setTitle(shareTitle);
		circleMedia.setShareImage(loadImage);
//                用于设置点击微信朋友圈内容后跳转的链接地址
		circleMedia.setTargetUrl(url);
		mController.setShareMedia(circleMedia);
		// 设置qq手机
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareTitle);
		qqShareContent.setTitle(shareTitle);
		qqShareContent.setShareImage(loadImage);
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);
		// 设置qq空间
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareTitle);
		qzone.setTargetUrl(url);
		qzone.setTitle(shareTitle);
		qzone.setShareImage(loadImage);
		mController.setShareMedia(qzone);
		// 设置新浪微博
		SinaShareContent sinaContent = new SinaShareContent();
		// The Sina text is the title followed directly by the URL, so the link shows in the post
		// body.
		sinaContent.setShareContent(shareTitle+url);
		sinaContent.setTargetUrl(url);
		sinaContent.setTitle(shareTitle);
		sinaContent.setShareImage(loadImage);

		mController.setShareMedia(sinaContent);

	}

			/** 获取脉片路径 */
			private class GetVcardListener extends AbStringHttpResponseListener {

				// 获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
					// Handles the share-link response. Only code "1" with a non-empty url
					// configures sharing, closes the popup and opens the panel; code "1" with an
					// empty url does nothing, and any other code or an unparsable body shows a
					// failure toast.
					JSONObject requestCode = JSON.parseObject(content);
					if (requestCode != null) {
						if ("1".equals(requestCode.getString("code"))) {
							mVcardUrl = requestCode.getString("url");
							if (!TextUtils.isEmpty(mVcardUrl)) {
							
								initUmengShare(mVcardUrl);
								dimissPopupWindow();
								mController.openShare(mActivity, false);
							}
						} else {
				
							AbToastUtil.showToast(mContext, "获取分享链接失败");
						}

					} else {
						AbToastUtil.showToast(mContext, "获取分享链接失败");
					
					}
				}

				@Override
				public void onStart() {

				}

				// 完成后调用，失败，成功，都要调
				@Override
				public void onFinish() {

				}

				// 失败，调用
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					 // Network or server errors show the same failure toast as a bad response
					 // code.
					 AbToastUtil.showToast(mContext,
							 "获取分享链接失败");
				}

			}
}
