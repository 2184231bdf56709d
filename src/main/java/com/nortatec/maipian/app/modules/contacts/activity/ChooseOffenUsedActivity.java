/*
 * Shows a fixed list of eight stock phrases and hands the one the user taps back to the calling
 * screen. onCreate sets up the title bar, copies the phrase array into a list and binds it to the
 * adapter. The item click listener returns the chosen string and closes the screen. onResume and
 * onPause report the page to the analytics agent in matching pairs.
 */
package com.nortatec.maipian.app.modules.contacts.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ab.view.titlebar.AbTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.global.activty.BaseActivity;
import com.nortatec.maipian.app.modules.contacts.adapter.ChooseOffenUsedAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择常用语页面
 * 
 */
public class ChooseOffenUsedActivity extends BaseActivity {

    private Context mContext;

    private AbTitleBar mAbTitleBar;
    @ViewInject(R.id.list)
    private ListView mListView;

    // Adapter
    private ChooseOffenUsedAdapter mChooseOffenUsedAdapter;

    // String
    private String[] mOffenUsedStr = { "第一次在会场见面", "我们交谈过__兴趣话题", "已经交换过商务信息", "在一起喝了咖啡", "在一起吃了一次饭",
            "他有我需要的产品：", "他对我的__产品有兴趣", "他有一个非常显眼的相貌特征：" };

    // List
    private List<String> mStrList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_choose_offen_used);
        // The injection has to come after setAbContentView, because @ViewInject looks up R.id.list
        // in the layout set just before; done earlier, mListView would stay null.
        ViewUtils.inject(this);
        mContext = this;

        initTitleBar();
        // The list must be filled before the adapter is built on the next lines, since the adapter
        // is given mStrList.
        initStrList();

        mChooseOffenUsedAdapter = new ChooseOffenUsedAdapter(mContext, R.layout.item_choose_offenused, mStrList);
        mListView.setAdapter(mChooseOffenUsedAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Rows follow the array order, so tapping the third row returns the third phrase
                // in mOffenUsedStr.
                String content = mChooseOffenUsedAdapter.getItem(position);
                intent.putExtra("content", content);
                // The caller reads the phrase from the "content" extra of a RESULT_OK result, and
                // the screen finishes at once, so one tap picks exactly one phrase.
                setResult(RESULT_OK, intent);
                finish();
            }

        });
    }

    /**
     * 初始化导航栏
     */
    @SuppressWarnings("deprecation")
    private void initTitleBar() {
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText(R.string.contact_choose_offenused_title);
        mAbTitleBar.setTitleBarBackground(R.drawable.title_bar_bg);
        mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.black));
        mAbTitleBar.setLogo(R.drawable.btn_title_left_back);
        // This right-side image gets no click listener, so tapping it does nothing.
        ImageView nullBtn = new ImageView(this);
        nullBtn.setImageResource(R.drawable.title_bar_bg);
        mAbTitleBar.addRightView(nullBtn);
    }

    /**
     * 初始化常用语列表
     */
    private void initStrList() {
        mStrList = new ArrayList<String>();
        for (int i = 0; i < mOffenUsedStr.length; i++) {
            mStrList.add(mOffenUsedStr[i]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name here must match the one given to onPageEnd in onPause so that the
        // analytics agent can pair the start and end of the visit.
        MobclickAgent.onPageStart("ChooseOffenUsedActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChooseOffenUsedActivity");
        MobclickAgent.onPause(this);
    }
}
