// Stand-in for the AndBase library: a FragmentActivity whose setAbContentView puts the layout under an AbTitleBar.
package com.ab.activity;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.ab.view.titlebar.AbTitleBar;

public class AbActivity extends FragmentActivity {

	private AbTitleBar mAbTitleBar;

	public AbTitleBar getTitleBar() {
		if (mAbTitleBar == null) {
			mAbTitleBar = new AbTitleBar(this);
			mAbTitleBar.setLogoOnClickListener(v -> finish());
		}
		return mAbTitleBar;
	}

	public void setAbContentView(int layoutResID) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(getTitleBar(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		root.addView(getLayoutInflater().inflate(layoutResID, root, false), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
	}
}
