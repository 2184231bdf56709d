/*
 * Binds a list of group-name strings into rows inflated from the given layout and writes each
 * string into the groupItem text view. Only the first row shows its header view.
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

public class ContactSortGroupAdapter extends ArrayAdapter<String> {
	private LayoutInflater mLayoutInflater;
	private int res;
	private Context mContext;

	public ContactSortGroupAdapter(Context context, int resource,
			List<String> objects) {
		super(context, resource, objects);
		res = resource;
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(res, null);
		}
		View header = convertView.findViewById(R.id.header);
		TextView dynamicGroup = (TextView) convertView
				.findViewById(R.id.groupItem);

		// Both branches are needed because a recycled row may come from position 0 and still carry
		// a visible header.
		if (position == 0) {
			header.setVisibility(View.VISIBLE);
		} else {
			header.setVisibility(View.GONE);
		}

		String group = getItem(position);

		dynamicGroup.setText(group);

		return convertView;
	}
}
