/*
 * Alphabet index panel: a grid of 27 cells, A to Z and then "#", whose tapped position is handed
 * to the host. The host must be a ContactMainActivity implementing OnLetterSelectedListener.
 * onCreateView finds the grid, onCreate builds the letter list, and onActivityCreated attaches the
 * adapter and click listener, so the grid is wired only after both earlier steps.
 */
package com.nortatec.maipian.app.modules.contacts.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nortatec.maipian.R;
import com.nortatec.maipian.app.modules.contacts.activity.ContactMainActivity;
import com.nortatec.maipian.app.modules.contacts.adapter.LetterButtonAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ContactMainRightFragment extends Fragment
{

	private ContactMainActivity mActivity;
	private GridView mGridView;
	private Context mContext;
	private LetterButtonAdapter mLetterButtonAdapter;

	private List<String> strList;

	/**
	 * Assigned in onAttach; a host without the interface fails there with a ClassCastException.
	 */
	OnLetterSelectedListener mCallback;

	// 容器Activity必须实现这个接口
	public interface OnLetterSelectedListener
	{
		public void onLetterSelected(int position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.fragment_contacts_main_right,
				container, false);
		mGridView = (GridView) view.findViewById(R.id.letter_gridview);
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with onPageEnd in onPause so Umeng analytics counts the time this panel is
		// visible.
		MobclickAgent.onPageStart("ContactMainRightFragment"); // 统计页面
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("ContactMainRightFragment");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mActivity = (ContactMainActivity) getActivity();
		mContext = mActivity;
		strList = new ArrayList<String>();

		initStrList();
	}

	private void initStrList()
	{
		// The char loop adds 26 letters and "#" goes last at index 26. Positions map as 0 to "A",
		// 25 to "Z" and 26 to "#".
		for (char letter = 'A'; letter <= 'Z'; letter++)
		{
			strList.add(letter + "");
		}
		strList.add("#");
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// 这使得宿主Activity实现了这个回调接口。如果没有,它抛出一个异常
		try
		{
			mCallback = (OnLetterSelectedListener) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement OnLetterSelectedListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mLetterButtonAdapter = new LetterButtonAdapter(mContext,
				R.layout.item_letter_button, strList);
		mGridView.setAdapter(mLetterButtonAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{

				Log.i("ContactMainRightFragment", "postion = " + position);
				// Closes the sliding menu before notifying the host.
				mActivity.getMenu().showContent();
				// The raw grid position is passed, not the letter, so the receiver must map it
				// using the same A to Z then "#" order.
				mCallback.onLetterSelected(position);
			}
		});
	}
}
