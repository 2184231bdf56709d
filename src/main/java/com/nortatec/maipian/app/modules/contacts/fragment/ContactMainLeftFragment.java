/*
 * Left-hand menu panel of the contacts screen: a list of contact groups plus fixed "all" and
 * "care" entries. The host must be a ContactMainActivity that implements OnLabelSelectedListener;
 * it supplies the groups through getmContactGroup, and its menu is told to show content after any
 * choice. The order of lifecycle steps matters: onCreate makes the empty backing list and
 * onViewCreated injects the annotated views. onActivityCreated then builds the adapter over that
 * same list and fills it through refreshGroup. Picking "all" or "care" clears the group highlight
 * and reports label 0 or 2, while picking a group hands its relation id list to the activity.
 */
package com.nortatec.maipian.app.modules.contacts.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.model.contacts.ContactGroup;
import com.nortatec.maipian.app.modules.contacts.activity.ContactMainActivity;
import com.nortatec.maipian.app.modules.contacts.adapter.ContactGroupAdapter;
import com.nortatec.maipian.core.widget.NoScrollListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ContactMainLeftFragment extends Fragment {

	private ContactMainActivity mActivity;
	@ViewInject(R.id.list)
	private NoScrollListView mListView;
	private ContactGroupAdapter mContactGroupAdapter;
	private Context mContext;
	private List<ContactGroup> mContactGroupList;
	@ViewInject(R.id.tv_all)
	private TextView mAllView;
	@ViewInject(R.id.tv_care)
	private TextView mCareView;

	/**
	 * Set in onAttach from the host activity; the "all" and "care" clicks report through it.
	 */
	private OnLabelSelectedListener mCallback;

	// 容器Activity必须实现这个接口
	public interface OnLabelSelectedListener {
		public void onLabelSelected(int label);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contacts_main_left,
				container, false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so Umeng analytics counts the time this panel is
		// visible.
		MobclickAgent.onPageStart("ContactMainLeftFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ContactMainLeftFragment");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (ContactMainActivity) getActivity();
		mContext = getActivity();
		// The adapter is later built over this same list instance, so refreshGroup must change it
		// in place rather than replace it.
		mContactGroupList = new ArrayList<ContactGroup>();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binds the @ViewInject fields and @OnClick handlers; until this runs, mListView, mAllView
		// and mCareView are null.
		ViewUtils.inject(this, view);
	}

	@OnClick(R.id.tv_care)
	public void onCareClick(View v) {
		mAllView.setBackgroundResource(R.drawable.bg_white);
		mCareView.setBackgroundResource(R.drawable.bg_gray);
		// -1 clears the highlighted group row so that only the "care" label looks selected.
		mContactGroupAdapter.setSelectItem(-1);
		mContactGroupAdapter.notifyDataSetInvalidated();
		mActivity.getMenu().showContent();
		mCallback.onLabelSelected(2);
	}
	@OnClick(R.id.tv_all)
	public void onAllClick(View v) {
		mAllView.setBackgroundResource(R.drawable.bg_gray);
		mCareView.setBackgroundResource(R.drawable.bg_white);
		mContactGroupAdapter.setSelectItem(-1);
		mContactGroupAdapter.notifyDataSetInvalidated();
		mActivity.getMenu().showContent();
		// The host receives 0 for the "all" entry and 2 for the "care" entry.
		mCallback.onLabelSelected(0);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 这使得宿主Activity实现了这个回调接口。如果没有,它抛出一个异常
		try {
			mCallback = (OnLabelSelectedListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the activity, so a host without the interface fails
			// at attach time rather than on the first click.
			throw new ClassCastException(activity.toString()
					+ " must implement OnLabelSelectedListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContactGroupAdapter = new ContactGroupAdapter(mContext,
				R.layout.item_contact_group_list, mContactGroupList);
		mListView.setAdapter(mContactGroupAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mActivity.getMenu().showContent();
				// The group is taken from the adapter at the tapped position, and only its
				// relation id list is passed on.
				mActivity.refreshGroupContactList(mContactGroupAdapter.getItem(position).getRelationidlist());
				mCareView.setBackgroundResource(R.drawable.bg_white);
				mAllView.setBackgroundResource(R.drawable.bg_white);
				// The tapped group becomes the highlighted row, and both fixed labels are reset to
				// white above.
				mContactGroupAdapter.setSelectItem(position);
				mContactGroupAdapter.notifyDataSetInvalidated();
			}
		});
		refreshGroup();
	}

	public void refreshGroup() {
		// Clears the list first, so an empty or null group list from the activity leaves the panel
		// with no groups rather than stale ones.
		if (mContactGroupList != null) {
			mContactGroupList.clear();
			if (null != mActivity.getmContactGroup() && mActivity.getmContactGroup().size() > 0) {
				mContactGroupList.addAll(mActivity.getmContactGroup());
			}
		}
		// Throws if called before onActivityCreated, because the adapter does not exist yet.
		mContactGroupAdapter.notifyDataSetChanged();
	}
}
