/*
 * Shows ContactGroup items as a single-line list in which the row at selectItem is highlighted
 * with a gray background. A row is inflated only when no recycled view is given, and the group
 * name view is looked up again on every bind.
 */
package com.nortatec.maipian.app.modules.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nortatec.maipian.R;
import com.nortatec.maipian.app.model.contacts.ContactGroup;

import java.util.List;

/**
 * 
 * @Description: 联系人 分组 adapte
 * @File ContactGroupAdapter.java
 *
 */
public class ContactGroupAdapter extends ArrayAdapter<ContactGroup>{
	
	/** 上下文   */
	private Context mContext;
	/** 填充view   */
	private LayoutInflater mLayoutInflater;
	/** item layout   */
	private int mRes;
	/**
	 * A value of -1 matches no position, so no row is highlighted until setSelectItem is called.
	 */
	private int selectItem = -1;
	
	public ContactGroupAdapter(Context context, int resource,
			List<ContactGroup> objects) {
		super(context, resource, objects);
		mContext = context;
    	mRes = resource;
    	mLayoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
    		convertView = mLayoutInflater.inflate(mRes, null);
    	}
		
		TextView mtv_group_name = (TextView) convertView.findViewById(R.id.group_name);
		ContactGroup mContactGroup = getItem(position);
		if(mContactGroup != null){
			// The label text is the group's object id.
			mtv_group_name.setText(mContactGroup.getObjectId());
		}
		
		if(position==selectItem){
			convertView.setBackgroundResource(R.drawable.bg_gray);
		}
		else{
			// The background is cleared on every unselected row, because a recycled view may still
			// carry the highlight from an earlier position.
			convertView.setBackgroundDrawable(null);
		}
		
		return convertView;
	}
	
	/**
	 * Only stores the position. The highlight appears when rows are next drawn, because nothing
	 * here asks the list to refresh.
	 */
	public void setSelectItem(int position) {
        this.selectItem = position;
    }
}
