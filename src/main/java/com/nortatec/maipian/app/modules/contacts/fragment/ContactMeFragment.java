/*
 * Shows the signed-in user's card page in a WebView, with a loading layout covering it until a
 * page finishes. onCreate reads the user's sysid from the application object, and onCreateView
 * appends it to the base URL and starts the load. onCreate must therefore run first, or the id
 * would be null. loadUrl reloads the same address and needs the view to exist, while
 * desdroyWebView releases the WebView if one was created.
 */
package com.nortatec.maipian.app.modules.contacts.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ab.http.AbRequestParams;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.global.application.QKYApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我.
 * 
 */
public class ContactMeFragment extends Fragment {

    private WebView me_detail_wv;
    public AbRequestParams mAbRequestParams;
    private String mUserID;
    /**
     * The user id is appended directly to this string, so it must end with the userid= parameter.
     */
    private String mIDCardUrl = "https://test.example/dream_wei/oauth2/tomyvcard?client_key=key&client_secret=secret&userid=";
    private LinearLayout ll_web_Card;
    public QKYApplication mQkyApplication;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_me, container, false);
        ll_web_Card = (LinearLayout) view.findViewById(R.id.ll_web_Card);
        me_detail_wv = (WebView) view.findViewById(R.id.me_detail_wv);

        // The loading layout is shown on every view creation and stays until onPageFinished hides
        // it.
        ll_web_Card.setVisibility(View.VISIBLE);
        WebSettings webSettings = me_detail_wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 设置userAgent
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " MaiPian");
        me_detail_wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every finished page, including later navigations, so the overlay stays
                // hidden after the first load.
                ll_web_Card.setVisibility(View.GONE);
            }
        });
        me_detail_wv.loadUrl(mIDCardUrl+mUserID);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQkyApplication = (QKYApplication) getActivity().getApplication();
        // Throws if the application holds no user, because getSysid is called on the result
        // directly.
        mUserID = mQkyApplication.getmUser().getSysid();
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ContactMeFragment"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ContactMeFragment");
    }

    public void loadUrl() {
        // Throws if called before onCreateView, because the WebView field is still null.
        me_detail_wv.loadUrl(mIDCardUrl+mUserID);
    }
    public void desdroyWebView() {
        if (me_detail_wv!=null) {
            me_detail_wv.destroy();
        }
    }
}
