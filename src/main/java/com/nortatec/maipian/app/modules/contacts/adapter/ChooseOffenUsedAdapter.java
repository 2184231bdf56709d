/*
 * Lists plain strings, one per row. getView inflates the layout resource given to the constructor
 * only when no recycled row is passed in, then writes the item at that position into the row's
 * tv_offen_used text view.
 */
package com.nortatec.maipian.app.modules.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nortatec.maipian.R;

import java.util.List;

public class ChooseOffenUsedAdapter extends ArrayAdapter<String> {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private int mRes;
	
	public ChooseOffenUsedAdapter(Context context, int resource,
			List<String> objects) {
		super(context, resource, objects);
		mContext = context;
		mRes = resource;
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as is; only its text is replaced below.
			convertView = mLayoutInflater.inflate(mRes, null);
		}
		TextView offenUsed = (TextView) convertView.findViewById(R.id.tv_offen_used);
		String tmpString = getItem(position);
		offenUsed.setText(tmpString);
		
		return convertView;
	}

}
