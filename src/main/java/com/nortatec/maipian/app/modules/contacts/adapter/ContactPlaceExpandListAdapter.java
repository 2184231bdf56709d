/*
 * Drives a two-level expandable contact list: each PlaceContact is a group row labelled with its
 * place and head count, and each of its objects is a Contact row. Child rows carry a hidden action
 * panel with care-toggle, SMS and call buttons. Each button updates the Contact in place, saves it
 * through ContactUtil, redraws the list, and then posts the new value to the server through the
 * application's HTTP config. The SMS and call buttons then also start the matching system
 * activity. The adapter reads the list it was given directly, so callers share that list with it.
 */
package com.nortatec.maipian.app.modules.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.image.AbImageLoader;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.global.application.QKYApplication;
import com.nortatec.maipian.app.model.contacts.Contact;
import com.nortatec.maipian.app.model.contacts.PlaceContact;
import com.nortatec.maipian.app.modules.contacts.activity.ContactMainActivity;
import com.nortatec.maipian.app.modules.contacts.fragment.ContactMainFragment;
import com.nortatec.maipian.app.modules.contacts.listener.UpdateLevelListener;
import com.nortatec.maipian.app.modules.contacts.listener.UpdateMessageNumListener;
import com.nortatec.maipian.app.modules.contacts.listener.UpdateTelNumListener;
import com.nortatec.maipian.app.modules.contacts.utils.ContactUtil;
import com.nortatec.maipian.app.modules.contacts.widget.Sidebar;
import com.nortatec.maipian.core.utils.network.NetWorkUtil;
import com.nortatec.maipian.core.widget.image.RoundedImageView;

import java.util.List;

/** 
 * 
 * @Description: 通讯录 地址 分组
 *  
 **/
public class ContactPlaceExpandListAdapter extends BaseExpandableListAdapter {
	
	protected int mLastGroupPosition = -1;
	protected int mLastChildPosition = -1;
	private Context mContext;
	/** 填充view   */
	private LayoutInflater mLayoutInflater;
	// 联系人列表group layout
	private int mGroupRes;
	// 联系人列表item layout
	private int mChildRes;
	protected ContactMainFragment mContactMainFragment;
	private ContactMainActivity mActivity;
	private Sidebar mSidebar;
	private List<PlaceContact> grouplist;
	private QKYApplication mQkyApplication;
	private AbRequestParams mAbRequestParams;
	private AbImageLoader mAbImageLoader;
	
	
	public ContactPlaceExpandListAdapter(Context context, int groupresource,
			int childResource, List<PlaceContact> objects,
			Sidebar sidebar) {
		mContext = context;
		mGroupRes = groupresource;
    	mChildRes = childResource;
    	// The context must be a ContactMainActivity, or this cast throws. The fragment is looked
    	// up by the tag "ContactMainFragment" and may be null if none is attached.
    	mActivity = ((ContactMainActivity) context);
    	mLayoutInflater = LayoutInflater.from(context);
    	mContactMainFragment = (ContactMainFragment)mActivity.getSupportFragmentManager().findFragmentByTag("ContactMainFragment");
    	mSidebar = sidebar;
    	grouplist = objects;
    	mQkyApplication = (QKYApplication) mContext.getApplicationContext();
    	mAbRequestParams = new AbRequestParams();
    	// One loader serves all avatars, scaled to at most 160×160, with placeholder images for
    	// the loading, error and empty states.
    	mAbImageLoader = new AbImageLoader(mContext);
    	mAbImageLoader.setMaxWidth(160);
    	mAbImageLoader.setMaxHeight(160);
    	mAbImageLoader.setLoadingImage(R.drawable.image_loading);
    	mAbImageLoader.setErrorImage(R.drawable.image_error);
    	mAbImageLoader.setEmptyImage(R.drawable.image_no);
	}

	@Override
	public int getGroupCount() {
		return grouplist.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group's child count is the size of its object list. A null list throws here.
		return grouplist.get(groupPosition).getMyObjectList().size();
	}

	@Override
	public PlaceContact getGroup(int groupPosition) {
		return grouplist.get(groupPosition);
	}

	@Override
	public Contact getChild(int groupPosition, int childPosition) {
			// Objects in a group's list are cast to Contact, so any other type throws
			// ClassCastException.
			return (Contact) grouplist.get(groupPosition).getMyObjectList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every id is 0 and hasStableIds returns false, so the list cannot tell rows apart by id.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(convertView == null){
    		convertView = mLayoutInflater.inflate(mGroupRes, null);
    	}
		ImageView expandView = (ImageView) convertView.findViewById(R.id.iv_expand);
		TextView place = (TextView) convertView.findViewById(R.id.tv_contact_place);
		
		PlaceContact placeContact = getGroup(groupPosition);
		// The label is the place name, or 未知 when there is none, followed by the head count. A
		// missing count shows as (0) with no space before it, while a present count is preceded by
		// a space.
		if(!TextUtils.isEmpty(placeContact.getObjectId())){
			if(!TextUtils.isEmpty(placeContact.getUsersize())){
				place.setText(placeContact.getObjectId() + " ("+placeContact.getUsersize()+")");
			}else{
				place.setText(placeContact.getObjectId() + "(0)");
			}
		}else{
			if(!TextUtils.isEmpty(placeContact.getUsersize())){
				place.setText("未知" + " ("+placeContact.getUsersize()+")");
			}else{
				place.setText("未知" + "(0)");
			}
		}
		
		// The arrow icon follows the group's expanded state on every bind, so recycled group rows
		// never keep a stale arrow.
		if(isExpanded){
			expandView.setImageResource(R.drawable.icon_contact_place_down);
		}else{
			expandView.setImageResource(R.drawable.icon_contact_place);
		}
		
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null){
    		convertView = mLayoutInflater.inflate(mChildRes, null);
    	}
		
		RoundedImageView avatar = (RoundedImageView) convertView.findViewById(R.id.avatar);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView callnumbers = (TextView) convertView.findViewById(R.id.job);
		TextView city = (TextView) convertView.findViewById(R.id.company);
		final ImageView careImageView = (ImageView) convertView.findViewById(R.id.care_imageview);
		TextView textCare = (TextView) convertView.findViewById(R.id.text_care);
		final LinearLayout contactPerson = (LinearLayout) convertView.findViewById(R.id.contact_person_ll);
		ImageView addCareImageView = (ImageView) convertView.findViewById(R.id.image_care);
		ImageView callImageView = (ImageView) convertView.findViewById(R.id.image_call);
		TextView callNum = (TextView) convertView.findViewById(R.id.text_call_num);
		ImageView messageImageView = (ImageView) convertView.findViewById(R.id.image_message);
		ImageView contactPersonImageView = (ImageView) convertView.findViewById(R.id.contact_person_imageview);
		
		// Any exception while binding, such as a non-numeric telnum in parseInt, is only logged.
		// The row is then returned partly bound, and its listeners may still belong to an earlier
		// contact.
		try{
			final Contact contact = getChild(groupPosition, childPosition);
			
			final String relationId;
			// The empty fallback keeps relationId non-null for the request params built in the
			// click listeners.
			if (!TextUtils.isEmpty(contact.getSysid())) {
				relationId = contact.getSysid();
			} else {
				relationId = "";
			}
			
			if (!TextUtils.isEmpty(contact.getHead_url())) {
				mAbImageLoader.display(avatar, contact.getHead_url());
			} else {
				avatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_home_head));
			}
			
			final int mTelCount;
			if(!TextUtils.isEmpty(contact.getTelnum())){
				// For example, telnum "3" shows "3次" and "致电3次", while "0" hides the count view
				// but still sets "致电0次".
				mTelCount = Integer.parseInt(contact.getTelnum());
				if(mTelCount == 0){
					callnumbers.setVisibility(View.GONE);
				} else {
					callnumbers.setVisibility(View.VISIBLE);
				}
				callnumbers.setText(mTelCount + "次");
				callNum.setText("致电" + mTelCount + "次");
			} else {
				mTelCount = 0;
				callnumbers.setVisibility(View.GONE);
				callNum.setText("致电" + mTelCount + "次");
			}
			
			final String tel;
			if (!TextUtils.isEmpty(contact.getTel())) {
				tel = contact.getTel();
			} else {
				tel = "";
			}
			
			name.setText(ContactUtil.getContactDisplayName(contact));
			
			// A missing level counts as "0" and shows as not cared.
			final String level;
			if (!TextUtils.isEmpty(contact.getV_level())) {
				level = contact.getV_level();
				if ("1".equalsIgnoreCase(level)) {
					careImageView.setVisibility(View.VISIBLE);
					textCare.setText(R.string.contact_list_cancelcare);
				} else {
					careImageView.setVisibility(View.GONE);
					textCare.setText(R.string.contact_list_addcare);
				}
			} else {
				level = "0";
				careImageView.setVisibility(View.GONE);
				textCare.setText(R.string.contact_list_addcare);
			}
			
			if (!TextUtils.isEmpty(contact.getCity())) {
				city.setText(contact.getCity());
			} else {
				city.setText(R.string.contact_list_defaultcity);
			}
			
			// The action panel starts hidden on every bind, so a recycled row never shows it open.
			// It opens from contact_person_imageview and closes from any action or a tap on the
			// panel itself.
			contactPerson.setVisibility(View.GONE);
			contactPersonImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					contactPerson.setVisibility(View.VISIBLE);
				}
			});
			
			// toggle care level
			// Nothing changes without a network connection. Otherwise the new level is saved
			// locally first and then sent to the server.
			addCareImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!NetWorkUtil.isNetworkConnected(mContext)) {
						AbToastUtil.showToast(mContext, R.string.network_disconnect);
					} else {
						careImageView.setVisibility(View.VISIBLE);
						contactPerson.setVisibility(View.GONE);
						// tmpContact is the same object as the list item, so setting the level
						// changes the data the adapter displays.
						final Contact tmpContact = contact;
						Log.i("Tag", "care click position = " + childPosition);
						// Each click sends new params, so no key of an earlier click rides along.
						mAbRequestParams = new AbRequestParams();
						mAbRequestParams.put("relationid", relationId);
						// currently cared: cancel care; otherwise: add care
						if ("1".equals(contact.getV_level())) {
							careImageView.setVisibility(View.GONE);
							mAbRequestParams.put("level", "0");
							tmpContact.setV_level("0");
						} else {
							careImageView.setVisibility(View.VISIBLE);
							mAbRequestParams.put("level", "1");
							tmpContact.setV_level("1");
						}
						
						// The local save and the redraw happen before the server request, so the
						// new level shows even if the request later fails.
						ContactUtil.updateContact(mContext, tmpContact);
						notifyDataSetChanged();
						mQkyApplication.mQkyHttpConfig.qkyEditLevel(mAbRequestParams, new UpdateLevelListener(mContext));
					}
				}
			});
			
			//tomessage
			messageImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both the SMS and call actions need a phone number; without one, only a toast
					// is shown and no count changes.
					if(TextUtils.isEmpty(tel)){
						AbToastUtil.showToast(mContext,"电话号码为空");
					}else{
						Contact tmpContact = contact;
						// The count comes from the contact's value when tapped. For example,
						// notenum "4" is stored locally and sent to the server as "5", and then
						// the SMS composer opens for tel.
						int messageCount = TextUtils.isEmpty(contact.getNotenum()) ? 0 : Integer.parseInt(contact.getNotenum());
						tmpContact.setNotenum((messageCount + 1) + "");
						ContactUtil.updateContact(mContext, tmpContact);
						notifyDataSetChanged();
						
						contactPerson.setVisibility(View.GONE);
						
						Log.i("Tag", "message click position = " + childPosition);
						mAbRequestParams = new AbRequestParams();
						mAbRequestParams.put("relationid", relationId);
						mAbRequestParams.put("messagenum", (messageCount + 1) + "");
						mQkyApplication.mQkyHttpConfig.qkyUpdateMessageNum(mAbRequestParams, new UpdateMessageNumListener(mContext));
						
						// The SENDTO intent with an smsto: URI opens the SMS composer addressed to
						// tel.
						Intent mIntent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + tel));
						mContext.startActivity(mIntent);
					}
				}
			});
			
			//CALL
			callImageView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Unlike the SMS action, the panel is hidden here before the number check, so
					// it also closes when the number is empty.
					contactPerson.setVisibility(View.GONE);
					if(TextUtils.isEmpty(tel)){
						AbToastUtil.showToast(mContext,"电话号码为空");
					}else{
						Contact tmpContact = contact;
						// For example, telnum "2" is stored locally as "3" and sent as telnum "3".
						// An empty value counts as 0, and a non-numeric one throws inside the
						// click handler.
						int telCount = TextUtils.isEmpty(contact.getTelnum()) ? 0 : Integer.parseInt(contact.getTelnum());
						tmpContact.setTelnum((telCount + 1) + "");
						ContactUtil.updateContact(mContext, tmpContact);
						notifyDataSetChanged();
						
						Log.i("Tag", " call click position = " + childPosition);
						mAbRequestParams = new AbRequestParams();
						mAbRequestParams.put("relationid", relationId);
						mAbRequestParams.put("telnum", (telCount + 1) + "");
						mQkyApplication.mQkyHttpConfig.qkyUpdateTelNum(mAbRequestParams, new UpdateTelNumListener(mContext));
							
						Intent intent = new
								Intent("android.intent.action.CALL", Uri.parse("tel:"+ tel));
						mContext.startActivity(intent);
					}
				}
			});
			
			//close contact person
			contactPerson.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					contactPerson.setVisibility(View.GONE);
				}
			});
		}catch(Exception e){
			AbLogUtil.e(mContext , "exception happen");
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
