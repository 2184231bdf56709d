/*
 * Shows follow-up Record items as a timeline. Each row shows the content, an optional picture, an
 * optional location and, outside the contact detail screen, the related contact's name and avatar.
 * A date header appears above the first record of each day, so the list order decides where
 * headers show. Tapping the picture opens an image viewer for the record. Tapping the contact area
 * opens that contact's detail screen when a local contact matches the record.
 */
package com.nortatec.maipian.app.modules.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.model.contacts.Contact;
import com.nortatec.maipian.app.model.contacts.Record;
import com.nortatec.maipian.app.modules.contacts.activity.ContactDetailActivity;
import com.nortatec.maipian.app.modules.contacts.activity.ContactRecordImageViewActivity;
import com.nortatec.maipian.app.modules.contacts.utils.ContactUtil;
import com.nortatec.maipian.core.utils.QkyDateUtil;
import com.nortatec.maipian.core.widget.image.RoundedImageView;

import java.util.List;

/**
 * 
 * @Description: 跟进适配器
 * @File ContactRecordAdapter.java
 *
 */
public class ContactRecordAdapter extends ArrayAdapter<Record> {
	
	private LayoutInflater mlayoutInflater;
	private Context mContext;
	private int mRes;
	private AbImageLoader mAbImageLoader;
    
	public ContactRecordAdapter(Context context, int resource,List<Record> objects) {
		super(context, resource, objects);
		mlayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mRes = resource;
		
		// One loader serves both the avatars and the record pictures, scaled to at most 160×160,
		// with placeholder images for the loading, error and empty states.
		mAbImageLoader = new AbImageLoader(mContext);
		mAbImageLoader.setMaxWidth(160);
		mAbImageLoader.setMaxHeight(160);
		mAbImageLoader.setLoadingImage(R.drawable.image_loading);
		mAbImageLoader.setErrorImage(R.drawable.image_error);
		mAbImageLoader.setEmptyImage(R.drawable.image_no);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mlayoutInflater.inflate(mRes, null);
		}
		
    	TextView tvHeader = (TextView) convertView.findViewById(R.id.header);
    	TextView recordTime = (TextView) convertView.findViewById(R.id.record_time);
    	TextView recordContent = (TextView) convertView.findViewById(R.id.record_content);
    	TextView recordPlace = (TextView) convertView.findViewById(R.id.tv_record_place);
    	LinearLayout recordPlaceLl = (LinearLayout) convertView.findViewById(R.id.ll_record_place);
    	TextView recordName = (TextView) convertView.findViewById(R.id.tv_record_name);
    	LinearLayout contactLL = (LinearLayout) convertView.findViewById(R.id.ll_record_contact);
    	RoundedImageView avatar = (RoundedImageView) convertView.findViewById(R.id.record_avatar);
    	ImageView image = (ImageView) convertView.findViewById(R.id.record_pic);
    	
    	final Record record = getItem(position);
    	// A null record leaves the row's views as they were, including any values from a recycled
    	// row.
    	if (record != null) {
	    	recordContent.setText(record.getContent());
	    	
	    	if (!TextUtils.isEmpty(record.getRelationname())) {
	    		// The detail screen already belongs to a single contact, so the contact strip is
	    		// hidden there even when a relation name exists.
	    		if (mContext instanceof ContactDetailActivity) {
	    			contactLL.setVisibility(View.GONE);
	    		} else {
	    			contactLL.setVisibility(View.VISIBLE);
					recordName.setText(record.getRelationname());
					if (!TextUtils.isEmpty(record.getHead_url())) {
						mAbImageLoader.display(avatar, record.getHead_url());
					} else {
						avatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_home_head));
					}
	    		}
	    	} else {
	    		contactLL.setVisibility(View.GONE);
	    	}
	    	
	    	if (!TextUtils.isEmpty(record.getImg_url())) {
	    		image.setVisibility(View.VISIBLE);
	    		mAbImageLoader.display(image, record.getImg_url());
	    	} else {
	    		image.setVisibility(View.GONE);
	    	}
	    	
	    	if(!TextUtils.isEmpty(record.getCreate_date()) && record.getCreate_date().length() >= 16){
				// create_date is "yyyy-MM-dd HH:mm…"; a shorter one shows no time and no header.
				// Characters 11–16 give the "HH:mm" time.
				String time = record.getCreate_date().substring(11, 16);
				recordTime.setText(time);
				String headerStr = record.getCreate_date().substring(0, 10);
				// A date header appears only on the first row or where the date differs from the
				// previous row's, or the previous row has none.
				if (position == 0 || (headerStr != null
						&& !String.valueOf(getItem(position - 1).getCreate_date()).startsWith(headerStr))) {
					if ("".equals(headerStr)) {
						tvHeader.setVisibility(View.GONE);
					} else {
						// "yyyy-MM-dd" becomes "MM.dd" by taking indices 5–9 and replacing the
						// dash.
						String date = headerStr.substring(5, 10).replace("-", ".");
						tvHeader.setVisibility(View.VISIBLE);
						// Today's records get the today string instead of a numeric date.
						if (QkyDateUtil.isToday(record.getCreate_date())) {
							tvHeader.setText(R.string.today);
						} else {
							tvHeader.setText(date);
						}
					}
				} else {
					tvHeader.setVisibility(View.GONE);
				}
	    	} else {
	    		recordTime.setText("");
	    		tvHeader.setVisibility(View.GONE);
	    	}
	    	
	    	if(!TextUtils.isEmpty(record.getLocation())){
	    		recordPlaceLl.setVisibility(View.VISIBLE);
				recordPlace.setText(record.getLocation());
			}else{
				recordPlaceLl.setVisibility(View.GONE);
			}
    	}
    	
    	// The picture listener is attached on every bind and captures this position's record, so a
    	// recycled row always opens the current record.
    	image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ContactRecordImageViewActivity.class);
				intent.putExtra("record", record);
				mContext.startActivity(intent);
			}
		});
    	
    	contactLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ContactDetailActivity.class);
				// The contact is resolved locally from the record's toids. If no contact matches,
				// the tap does nothing.
				Contact contact = ContactUtil.getContactByRetionId(mContext, record.getToids());
				if (contact != null) {
					intent.putExtra("contact", contact);
					mContext.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}
}
