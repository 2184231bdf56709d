/*
 * Lets the user pick one contact from a sorted, searchable list and returns it to the caller.
 * onCreate loads the contacts through ContactUtil, sorts them and keeps an unfiltered copy in
 * mOringeList. mContactList is what the adapter shows, and the search watcher refills it from that
 * copy each time the query changes. Tapping a row returns that Contact, and the clear button hides
 * the keyboard and empties the query, which the watcher turns back into the full list.
 */
package com.nortatec.maipian.app.modules.contacts.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.ab.view.titlebar.AbTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.global.activty.BaseActivity;
import com.nortatec.maipian.app.model.contacts.Contact;
import com.nortatec.maipian.app.modules.contacts.adapter.ContactChooseAdapter;
import com.nortatec.maipian.app.modules.contacts.utils.ContactUtil;
import com.nortatec.maipian.app.modules.contacts.widget.Sidebar;
import com.nortatec.maipian.core.utils.pinyin.CharacterParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 选择联系人
 * 
 */
@SuppressWarnings("unchecked")
public class ContactChooseActivity extends BaseActivity {

    /**
     * Used by the clear-button listener to reach the window's soft-input mode and the focused
     * view.
     */
    protected ContactChooseActivity mActivity;
    private Context mContext;

    // Title
    private AbTitleBar mAbTitleBar;

    @ViewInject(R.id.list)
    private ListView mListView;
    @ViewInject(R.id.sidebar)
    private Sidebar mSidebar;
    @ViewInject(R.id.query)
    private EditText mTextQuery;
    @ViewInject(R.id.search_clear)
    private ImageButton mClearSearch;

    // Adapter
    private ContactChooseAdapter mContactChooseAdapter;

    // List
    private List<Contact> mContactList;
    /**
     * Sorted, unfiltered snapshot. Filtering always reads from it, so shortening a query brings
     * back contacts that an earlier, longer query removed.
     */
    private List<Contact> mOringeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_contact_choose);
        ViewUtils.inject(this);
        mContext = this;
        mActivity = this;

        initTitleBar();

        mOringeList = new ArrayList<Contact>();
        mContactList = ContactUtil.queryContact(mContext, "Contact", null, null, null, null, null, null);
        // Sorting before the copy gives both lists the same order, so an empty query restores the
        // sorted order.
        ContactUtil.sortByAlphaname(mContactList);
        // addAll copies the entries into a separate list, so clearing mContactList during a search
        // leaves this snapshot intact.
        mOringeList.addAll(mContactList);

        mSidebar.setListView(mListView);
        mContactChooseAdapter = new ContactChooseAdapter(mContext, R.layout.item_contact_list, mContactList, mSidebar);
        mListView.setAdapter(mContactChooseAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position refers to the list as currently filtered, so after a search row 0
                // is the first match, not the first contact overall.
                Contact contact = mContactChooseAdapter.getItem(position);
                // This putExtra overload only accepts a Contact if it is Serializable or
                // Parcelable; the caller reads it from the "contact" extra.
                intent.putExtra("contact", contact);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mTextQuery.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String filterStr = s.toString();
                List<Contact> filterDataList = new ArrayList<Contact>();
                if (!TextUtils.isEmpty(filterStr)) {
                    mClearSearch.setVisibility(View.VISIBLE);
                    filterDataList.clear();
                    for (Contact member : mOringeList) {
                        String name = ContactUtil.getContactDisplayName(member);
                        // A contact matches if its display name contains the query as typed
                        // (case-sensitive), or if the spelling from CharacterParser.getSelling
                        // contains the query, both lowercased; for example, "AB" matches a name
                        // whose spelling contains "ab".
                        if (name.indexOf(filterStr) != -1
                                || CharacterParser.getInstance().getSelling(name).toLowerCase(Locale.US)
                                        .indexOf(filterStr.toLowerCase(Locale.US)) != -1) {
                            filterDataList.add(member);
                        }
                    }
                    // mContactList is refilled in place rather than reassigned, so the object
                    // handed to the adapter's constructor is the one that changes.
                    mContactList.clear();
                    mContactList.addAll(filterDataList);
                } else {
                    // With an empty query the full sorted list comes back. INVISIBLE hides the
                    // clear button but keeps its space in the layout.
                    mClearSearch.setVisibility(View.INVISIBLE);
                    mContactList.clear();
                    mContactList.addAll(mOringeList);
                }
                // Runs after either branch so the list view redraws from the refilled
                // mContactList.
                mContactChooseAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        mClearSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when the window's soft-input mode is not already
                // STATE_HIDDEN and some view has focus. Without the focus check, getWindowToken
                // would be called on null.
                if (mActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    if (mActivity.getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Clearing the text fires onTextChanged with an empty string, which restores the
                // full list and hides this button.
                mTextQuery.getText().clear();
            }
        });

    }

    /**
     * 初始化导航栏
     */
    @SuppressWarnings("deprecation")
    private void initTitleBar() {
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText(R.string.contact_choose_title);
        mAbTitleBar.setTitleBarBackground(R.drawable.title_bar_bg);
        mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.black));
        mAbTitleBar.setLogo(R.drawable.btn_title_left_back);
        ImageView nullBtn = new ImageView(this);
        nullBtn.setImageResource(R.drawable.title_bar_bg);
        mAbTitleBar.addRightView(nullBtn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ContactChooseActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ContactChooseActivity");
        MobclickAgent.onPause(this);
    }
}
