/*
 * Fills a grid or list with one text cell per string, putting each item into the view with id
 * letter.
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

public class LetterButtonAdapter extends ArrayAdapter<String>
{
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private int mRes;

	public LetterButtonAdapter(Context context, int resource,
			List<String> objects) {
		super(context, resource, objects);
		mContext = context;
		mRes = resource;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated only when none is passed in. A recycled cell keeps its views and
		// only has its text replaced.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mRes, null);
		}
		TextView btn = (TextView) convertView.findViewById(R.id.letter);

		String tmpString = getItem(position);
		btn.setText(tmpString);

		return convertView;
	}

}
