/*
 * Binds Record items to list rows, splitting the creation date into a day label and a year-month
 * label and showing the content and an optional location row. getView inflates the item layout
 * only when no recycled row is given, and caches the row's child views in a ViewHolder stored as
 * the row's tag. Reused rows then read the cached holder back instead of looking the views up
 * again.
 */
package com.nortatec.maipian.app.modules.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortatec.maipian.R;
import com.nortatec.maipian.app.model.contacts.Record;

import java.util.List;

public class ContactDetailRemarkAdapter extends ArrayAdapter<Record>{
	
	/**
	 * Kept from the constructor but never read in the shown code.
	 */
	private Context mContext;
	private int mRes;
	private LayoutInflater mLayoutInflater;
	
	public ContactDetailRemarkAdapter(Context context, int resource,
			List<Record> objects) {
		super(context, resource, objects);
		mContext = context;
    	mRes = resource;
    	mLayoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
    		// A new row gets its holder attached as a tag, so a later recycle of this same view
    		// can read it back at the else branch.
    		convertView = mLayoutInflater.inflate(mRes, null);
    		holder = new ViewHolder(convertView);
    		convertView.setTag(holder);
    	} else {
    		holder = (ViewHolder)convertView.getTag();
    	}
		
		Record record = getItem(position);
		// create_date is read as "yyyy-MM-dd…". Indices 8–9 give the day, shown with 日. Indices
		// 0–3 and 5–6 give the year and month, shown as year 年 month 月. A string shorter than 10
		// characters throws here.
		if(record.getCreate_date() != null){
			String mday = record.getCreate_date().substring(8,10);
			holder.tv_day.setText(mday + "日");
			StringBuffer sb = new StringBuffer();
			sb.append(record.getCreate_date().substring(0,4)).append("年").append(record.getCreate_date().substring(5,7)).append("月");
			holder.tv_year_and_month.setText(sb.toString());
		} else {
			// A recycled row may still show another record's date, so both labels are cleared when
			// this record has none.
			holder.tv_day.setText("");
			holder.tv_year_and_month.setText("");
		}
		
		if( !TextUtils.isEmpty(record.getContent())){
			holder.tv_content.setText(record.getContent());
		}
		
		if( !TextUtils.isEmpty(record.getLocation())){
			holder.tv_record_place.setText(record.getLocation());
			holder.ll_record_place.setVisibility(View.VISIBLE);
		}else{
			// The whole location row is hidden, not just its text, when the record has no
			// location.
			holder.ll_record_place.setVisibility(View.GONE);
		}
		holder.tv_content.setText(record.getContent());
		
		return convertView;
	}
	/**
	 * Caches the five child views of one row so getView looks them up only once per inflated view.
	 */
	private static class ViewHolder{
		public TextView tv_day;
	    public TextView tv_year_and_month;
	    public TextView tv_content;
	    public LinearLayout ll_record_place;
	    public TextView tv_record_place;
	    
	    ViewHolder(View mView){
			tv_day = (TextView)mView.findViewById(R.id.tv_day);
			tv_year_and_month = (TextView)mView.findViewById(R.id.tv_year_and_month);
			tv_content = (TextView)mView.findViewById(R.id.content);
			ll_record_place = (LinearLayout)mView.findViewById(R.id.ll_record_place);
			tv_record_place = (TextView)mView.findViewById(R.id.tv_record_place);
	    }
	}
}
