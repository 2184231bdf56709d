/*
 * Screen with two entries, one opening the about page and one opening the feedback page.
 * onCreateView hooks each clickable view to this fragment, and onClick routes by view id to the
 * matching activity.
 */
package com.nortatec.maipian.app.modules.contacts.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortatec.maipian.R;
import com.nortatec.maipian.app.modules.contacts.activity.seting.AboutUsActivity;
import com.nortatec.maipian.app.modules.contacts.activity.seting.FeedbackActivity;

/**
 * 更多：关于我们、意见反馈（与 SetingActivity 相同的页面）
 */
public class ContactMoreFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		// Two ids lead to each page; ids not present in the layout are skipped, so the layout may
		// hold only some of them.
		int[] ids = { R.id.iv_guanyume, R.id.iv_fankui, R.id.fa_wrap_10, R.id.fa_wrap_12 };
		for (int id : ids) {
			View v = view.findViewById(id);
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any other id that reaches here does nothing.
		if (id == R.id.iv_guanyume || id == R.id.fa_wrap_10) {
			startActivity(new Intent(getActivity(), AboutUsActivity.class));
		} else if (id == R.id.iv_fankui || id == R.id.fa_wrap_12) {
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
		}
	}
}
