/*
 * Binds contacts to the rows of a letter-indexed list and handles the actions in each row's hidden
 * action panel. getView fills the avatar, name, city, call count and care marker, shows a letter
 * header where the alphabetname changes, and wires listeners that toggle care, call or text the
 * contact. Each action writes the changed contact to the local store through ContactUtil,
 * refreshes the list, then sends the new value to the server with fresh request params.
 * mLastPosition, shared by all rows, lets opening one panel hide the one opened before.
 * getSections builds the tables that getPositionForSection and getSectionForPosition read, so it
 * must run before either.
 */
package com.nortatec.maipian.app.modules.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.image.AbImageLoader;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.global.application.QKYApplication;
import com.nortatec.maipian.app.model.contacts.Contact;
import com.nortatec.maipian.app.modules.contacts.activity.ContactMainActivity;
import com.nortatec.maipian.app.modules.contacts.fragment.ContactMainFragment;
import com.nortatec.maipian.app.modules.contacts.listener.UpdateLevelListener;
import com.nortatec.maipian.app.modules.contacts.listener.UpdateMessageNumListener;
import com.nortatec.maipian.app.modules.contacts.listener.UpdateTelNumListener;
import com.nortatec.maipian.app.modules.contacts.utils.ContactUtil;
import com.nortatec.maipian.app.modules.contacts.widget.Sidebar;
import com.nortatec.maipian.core.utils.network.NetWorkUtil;
import com.nortatec.maipian.core.widget.image.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends ArrayAdapter<Contact> implements
		SectionIndexer {
	private int res;
	private LayoutInflater layoutInflater;
	/**
	 * Section index to the first position in that section; filled only by getSections.
	 */
	private SparseIntArray positionOfSection;
	/**
	 * Position to its section index; filled only by getSections.
	 */
	private SparseIntArray sectionOfPosition;
	private Sidebar sidebar;

	private Context mContext;
	private ContactMainActivity mActivity;
	private QKYApplication mQkyApplication;
	private AbRequestParams mAbRequestParams;
	private ContactMainFragment mContactMainFragment;
	
	/**
	 * -1 means no panel has been opened yet; otherwise it is the position of the last row whose
	 * panel was shown.
	 */
	private int mLastPosition = -1;
	
	/** 图片加载类 */
	private AbImageLoader mAbImageLoader;

	public ContactAdapter(Context context, int resource,
			List<Contact> objects, Sidebar sidebar) {
		super(context, resource, objects);
		res = resource;
		this.sidebar = sidebar;
	
		mContext = context;
		// The context must be a ContactMainActivity; any other context makes this cast throw
		// ClassCastException.
		mActivity = (ContactMainActivity) context;

		mQkyApplication = (QKYApplication) mContext.getApplicationContext();
		mAbRequestParams = new AbRequestParams();	
		// Looked up once, at construction; if no fragment is added under the tag
		// "ContactMainFragment" yet, the field stays null.
		mContactMainFragment = (ContactMainFragment) mActivity.getSupportFragmentManager().findFragmentByTag("ContactMainFragment");
		
		layoutInflater = LayoutInflater.from(context);
		
		// 实例化图片加载类
		mAbImageLoader = new AbImageLoader(mContext);
		// Loaded avatars are capped at 160 wide and 160 high.
		mAbImageLoader.setMaxWidth(160);
		mAbImageLoader.setMaxHeight(160);
		mAbImageLoader.setLoadingImage(R.drawable.image_loading);
		mAbImageLoader.setErrorImage(R.drawable.image_error);
		mAbImageLoader.setEmptyImage(R.drawable.image_no);
	}

	@Override
	public int getViewTypeCount() {
		// Two view types: position 0 is type 0 and every other row is type 1, though getView
		// inflates the same layout res for both.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		}
		return 1;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled across positions, so every piece of view state below (header, counts,
		// care marker, panel) is set again on each call.
		if (convertView == null) {
			convertView = layoutInflater.inflate(res, null);
		}		
		RoundedImageView avatar = (RoundedImageView) 
				convertView.findViewById(R.id.avatar);
		
		TextView name = (TextView) 
				convertView.findViewById(R.id.name);
		TextView callnumbers = (TextView) 
				convertView.findViewById(R.id.job);
		TextView city = (TextView) 
				convertView.findViewById(R.id.company);
		final ImageView careImageView = (ImageView) 
				convertView.findViewById(R.id.care_imageview);
				
		// 展示对应好友信息的对象名称
		final LinearLayout contactPerson = (LinearLayout) 
				convertView.findViewById(R.id.contact_person_ll);		
		
		// 对应PopuWindow上的关注按钮
		ImageView addCareImageView = (ImageView) 
				convertView.findViewById(R.id.image_care);
		TextView textCare = (TextView) 
				convertView.findViewById(R.id.text_care);
		
		// 对应PopuWindow上的拨打电话按钮
		ImageView callImageView = (ImageView) 
				convertView.findViewById(R.id.image_call);
		TextView callNum = (TextView) 
				convertView.findViewById(R.id.text_call_num);
		
		// 对应PopuWindow上的短信息按钮
		ImageView messageImageView = (ImageView) 
				convertView.findViewById(R.id.image_message);
		
		ImageView contactPersonImageView = (ImageView) 
				convertView.findViewById(R.id.contact_person_imageview);

		TextView tvHeader = (TextView) convertView.findViewById(R.id.header);
		// Any exception while binding, such as a NumberFormatException from a non-numeric telnum,
		// is only logged, and the row is returned partly filled.
		try {

			final Contact contact = getItem(position);
			String mRelationid;

			// An empty sysid becomes an empty relationid, which is still sent with care, call and
			// message updates.
			if (!TextUtils.isEmpty(contact.getSysid())) {
				mRelationid = contact.getSysid();
			} else {
				mRelationid = "";
			}
			// 显示头像
			if (!TextUtils.isEmpty(contact.getHead_url())) {
				mAbImageLoader.display(avatar, contact.getHead_url());
			} else {
				avatar.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_home_head));
			}

			// 显示首字母
			String header = contact.getAlphabetname();
			// A header shows on the first row and wherever the alphabetname differs from the
			// previous row's. For names under A, A, B, headers show on rows 0 and 2. A null
			// alphabetname gets a header only at row 0, and an empty one hides it.
			if (position == 0
					|| (header != null && !header.equals(getItem(position - 1)
							.getAlphabetname()))) {
				if ("".equals(header)) {
					tvHeader.setVisibility(View.GONE);
				} else {
					tvHeader.setVisibility(View.VISIBLE);
					tvHeader.setText(header);
				}
			} else {
				tvHeader.setVisibility(View.GONE);
			}

			name.setText(ContactUtil.getContactDisplayName(contact)); // 显示姓名

			if (!TextUtils.isEmpty(contact.getCity())) {
				city.setText(contact.getCity());
			} else {
				city.setText(R.string.contact_list_defaultcity);
			}

			int mTelCount;
			if (!TextUtils.isEmpty(contact.getTelnum())) {
				// telnum holds the call count as a decimal string; a count of 0 hides the row's
				// count label, while the panel text still shows the count.
				mTelCount = Integer.parseInt(contact.getTelnum());
				if (mTelCount == 0) {
					callnumbers.setVisibility(View.GONE);
				} else {
					callnumbers.setVisibility(View.VISIBLE);
				}
				callnumbers.setText(mTelCount + "次");
				callNum.setText("致电" + mTelCount + "次");
			} else {
				mTelCount = 0;
				callNum.setText("致电" + mTelCount + "次");
				callnumbers.setVisibility(View.GONE);
			}

			// 为了操作布尔类型，设定的String表达式对应
			String mLevel;
			if (!TextUtils.isEmpty(contact.getV_level())) {
				mLevel = contact.getV_level();
				// v_level "1", in any case, marks a cared-for contact: the marker shows and the
				// panel button offers to cancel. Any other or empty value offers to add care.
				if ("1".equalsIgnoreCase(mLevel)) {
					careImageView.setVisibility(View.VISIBLE);
					textCare.setText(R.string.contact_list_cancelcare);
				} else {
					careImageView.setVisibility(View.GONE);
					textCare.setText(R.string.contact_list_addcare);
				}
			} else {
				mLevel = "0";
				careImageView.setVisibility(View.GONE);
				textCare.setText(R.string.contact_list_addcare);
			}

			String mTel;
			if (!TextUtils.isEmpty(contact.getTel())) {
				mTel = contact.getTel();
			} else {
				mTel = "";
			}
			
			// The action panel starts hidden on every bind, including on the row recorded in
			// mLastPosition.
			contactPerson.setVisibility(View.GONE);
			
			// 控制popupWindow的点击和隐藏效果
			contactPersonImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					contactPerson.setVisibility(View.VISIBLE);
					// Opening a different row's panel hides the previous one, looked up through
					// the fragment by position. Reopening the same row leaves mLastPosition
					// unchanged.
					if (mLastPosition != position) {
						// 隐藏上次展开的条目
						if (mLastPosition != -1) {
							LinearLayout mll = (LinearLayout) mContactMainFragment
									.getLastView(mLastPosition).findViewById(
											R.id.contact_person_ll);
							mll.setVisibility(View.GONE);
						}
						mLastPosition = position;//每次都将上次点击的position覆盖  
					}
				}
			});
			
			// Copied into finals so the listeners below can capture them.
			final String relationId = mRelationid;
			addCareImageView.setOnClickListener(new View.OnClickListener() {
				// 先修改本地数据库，再修改远程服务端数据
				@Override
				public void onClick(View v) {
					// Offline, care changes neither locally nor remotely.
					if (!NetWorkUtil.isNetworkConnected(mContext)) {
						AbToastUtil.showToast(mContext,
								R.string.network_disconnect);
						return;
					} else {
						careImageView.setVisibility(View.VISIBLE);
						contactPerson.setVisibility(View.GONE);
						final Contact tmpContact = contact;
						Log.i("ContactAdapter", "contact = " + contact);
						Log.i("ContactAdapter", "mRelationid = " + relationId);

						Log.i("Tag", " care click position = " + position);
						
						// Each action sends new params, so no key of an earlier request rides along.
						mAbRequestParams = new AbRequestParams();
						mAbRequestParams.put("relationid", relationId);
						// The toggle reads the contact's level at tap time, not the value bound
						// earlier: "1" becomes "0", and anything else becomes "1".
						if ("1".equals(contact.getV_level())) {
							careImageView.setVisibility(View.GONE);
							mAbRequestParams.put("level", "0");
							tmpContact.setV_level("0");
						} else {
							careImageView.setVisibility(View.VISIBLE);
							mAbRequestParams.put("level", "1");
							tmpContact.setV_level("1");
						}

						// 更新好友数据库中关注字段
						ContactUtil.updateContact(mContext, tmpContact);
						// tmpContact is the same object as contact, so the list item itself has
						// changed and the rebind shows the new level before the server replies.
						notifyDataSetChanged();

						mQkyApplication.mQkyHttpConfig.qkyEditLevel(
								mAbRequestParams,
								new UpdateLevelListener(mContext));
					}
				}
			});
			

			// popuWindow上的拨打电话按钮事件监听
			final String tel = mTel;
			callImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					contactPerson.setVisibility(View.GONE);
					// An empty tel only shows a toast: the panel closes, but the counts stay the
					// same and nothing is dialed.
					if (TextUtils.isEmpty(tel)) {
						AbToastUtil.showToast(mContext, "电话号码为空");
						return;
					} else {
						Contact tmpContact = contact;
						// Counts start from the contact's value when tapped: a telnum of 3 is
						// stored and sent as 4. updateContact runs before the request and the call
						// intent.
						int telCount = TextUtils.isEmpty(contact.getTelnum()) ? 0 : Integer.parseInt(contact.getTelnum());
						tmpContact.setTelnum(telCount + 1 + "");
						ContactUtil.updateContact(mContext, tmpContact);
						notifyDataSetChanged();

						Log.i("Tag", " call click position = " + position);
						
					    mAbRequestParams = new AbRequestParams();
					    mAbRequestParams.put("relationid", relationId);
					    mAbRequestParams.put("telnum", (telCount + 1) + "");
						mQkyApplication.mQkyHttpConfig
								.qkyUpdateTelNum(mAbRequestParams,
										new UpdateTelNumListener(mContext));

						// ACTION_CALL dials directly, which needs the CALL_PHONE permission, and
						// it is started from the adapter's context.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + tel));
						mContext.startActivity(intent);
					}
				}
			});
			
			messageImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Unlike the call button, this leaves the panel open when tel is empty.
					if (TextUtils.isEmpty(tel)) {
						AbToastUtil.showToast(mContext, "电话号码为空");
						return;
					} else {
						contactPerson.setVisibility(View.GONE);
						
						Contact tmpContact = contact;
						// Same order as calling: a notenum of 5 is stored and sent as 6 before the
						// SMS composer opens with the number prefilled through smsto:.
						int messageCount = TextUtils.isEmpty(contact.getNotenum()) ? 0 : Integer.parseInt(contact.getNotenum());
						tmpContact.setNotenum(messageCount + 1 + "");
						ContactUtil.updateContact(mContext, tmpContact);
						notifyDataSetChanged();

						Log.i("Tag", " message click position = " + position);

						mAbRequestParams = new AbRequestParams();
						mAbRequestParams.put("relationid", relationId);
						mAbRequestParams.put("messagenum", (messageCount + 1) + "");
						mQkyApplication.mQkyHttpConfig.qkyUpdateMessageNum(
								mAbRequestParams, 
								new UpdateMessageNumListener(mContext));

						Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri
								.parse("smsto:" + tel));
						mContext.startActivity(mIntent);
					}
				}
			});
			
			//用于去掉popupWindow
			contactPerson.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the panel itself hides it; mLastPosition keeps its value.
					contactPerson.setVisibility(View.GONE);
				}
			});

		} catch (Exception e) {
			AbLogUtil.e(mContext, "exception happen");
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	public int getPositionForSection(int section) {
		// Returns 0 for a section the last getSections call did not record, and throws
		// NullPointerException if getSections has not run yet.
		return positionOfSection.get(section);
	}

	public int getSectionForPosition(int position) {
		return sectionOfPosition.get(position);
	}

	/**
	 * Rebuilds both tables from the current items on each call. Section 0 is a fixed "@" at
	 * position 0, and a new section starts whenever a row's alphabetname differs from the last
	 * section's letter. For alphabetnames A, A, C, the sections are @, A, C, positionOfSection is
	 * {0:0, 1:0, 2:2} and sectionOfPosition is {0:1, 1:1, 2:2}.
	 */
	public Object[] getSections() {
		positionOfSection = new SparseIntArray();
		sectionOfPosition = new SparseIntArray();
		int count = getCount();
		List<String> list = new ArrayList<String>();
		list.add("@");
		positionOfSection.put(0, 0);
		// Overwritten by the loop at i = 0 whenever the list is not empty.
		sectionOfPosition.put(0, 0);
		for (int i = 0; i < count; i++) {
			String letter = getItem(i).getAlphabetname();
			int section = list.size() - 1;
			// A null alphabetname is added as a section like any other letter.
			if (!TextUtils.equals(list.get(section), letter)) {
				// A letter that comes back after another letter opens a second section of its own.
				list.add(letter);
				section++;
				positionOfSection.put(section, i);
			}
			sectionOfPosition.put(i, section);//key = i, value = section
		}
		return list.toArray(new String[list.size()]);
	}

	@Override
	public Contact getItem(int position) {
		return super.getItem(position);
	}
	
	/**
	 * Exposes which row's panel counts as open; -1 means none.
	 */
	public int getmLastPosition() {
		return mLastPosition;
	}

	public void setmLastPosition(int mLastPosition) {
		this.mLastPosition = mLastPosition;
	}
}
