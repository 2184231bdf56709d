/*
 * Hosts a web page where the signed-in user picks a vCard, and talks to that page through a
 * JavaScript bridge. onCreate enables JavaScript, turns off caching and loads the page with the
 * user's sysid in the query. When loading reports 100%, the loading overlay is hidden and the
 * bridge script is injected. The title-bar save button sends the "chooseVcard" command through
 * mJsb. Its callback posts HIDELOADVIEW to the handler, then closes the screen if the reply's code
 * is "1" or shows a failure toast otherwise.
 */
package com.nortatec.maipian.app.modules.contacts.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.global.activty.BaseActivity;
import com.nortatec.maipian.core.utils.network.NetWorkUtil;
import com.nortatec.maipian.core.web.jsb.JavascriptBridge;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactChooseVcardActivity extends BaseActivity {

    /**
     * Message code for hiding the loading overlay; the handler below is its only consumer.
     */
    private static final int HIDELOADVIEW = 0;

    private Context mContext;

    /**
     * One overlay serves both the initial page load and the save request, and mLoadText switches
     * its caption to the save text during a save.
     */
    @ViewInject(R.id.ll_loading_webview)
    private LinearLayout mLoadingView;
    @ViewInject(R.id.load_text)
    private TextView mLoadText;

    /**
     * This script is injected after the page loads. It defines window.MaiPianBridge and polls
     * AndroidMaiPianBridge.getCommands() every 200 ms. Each command goes to the handler the page
     * registers through init(), and the result returns through setResult() with that command's
     * serial. It then dispatches a "MaiPianBridgeReady" event. If the Android object is absent it
     * shows an alert and stops. A page that already has window.MaiPianBridge is left as it is, so
     * a second injection into the same page starts no second loop.
     */
    private String functionStr = "(function(n,i){" + "function e(){" + "setTimeout(function(){"
            + "var n=JSON.parse(a.getCommands());" + "if(n.length)"
            + "for(var i in n){var t=n[i];r._exec({msg:t.cmd,data:t.params},function(n){a.setResult(t.serial,JSON.stringify(n))})}"
            + "e()" + "},200)" + "}" + "var t=\"MaiPianBridge\",a=n[\"Android\"+t],r;" + "if(n[t])return;" + "r=n[t]={};" + "if(!a)return alert(\"no api!\");"
            + "r._exec=function(){}," + "r.init=function(n){r._exec=n}," + "r.send=function(n,i){var e=a.require(n.msg,"
            + "JSON.stringify(n.data));i&&e&&(e=JSON.parse(e)),i&&i(e)}," + "e();" + "var s=i.createEvent(\"Events\");"
            + "s.initEvent(t+\"Ready\"),i.dispatchEvent(s)" + "})(window,document);";

    // JSB
    private JavascriptBridge mJsb;

    // Title
    private AbTitleBar mAbTitleBar;

    // WebView
    @ViewInject(R.id.choose_vcard)
    private WebView mChooseVcardView;

    // Url
    private String mChooseCardUrl = "https://vcard.example/dream_wei/oauth2/toAddOrUpdateVcard?userid=";

    /**
     * The web view must be configured before loadUrl so that the first request already has
     * JavaScript on, no cache and the extended user agent.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_choose_vcard);
        ViewUtils.inject(this);
        mContext = this;

        initTitleBar();

        WebSettings webSettings = mChooseVcardView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load fetch from the network and ignore cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The page receives the default user agent followed by " MaiPian".
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " MaiPian");

        mJsb = new JavascriptBridge(mChooseVcardView);

        mLoadingView.setVisibility(View.VISIBLE);
        // The URL is the base address with the user's sysid appended, e.g. sysid "42" gives
        // "...?userid=42". mQkyApplication.getmUser() must return a user at this point.
        mChooseVcardView.loadUrl(mChooseCardUrl + mQkyApplication.getmUser().getSysid());

        mChooseVcardView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.i("jsb", "out" + " newProgress = " + newProgress);
                // The loading view is hidden and the bridge script injected only when progress
                // reaches 100; the script itself does nothing when the page already has the bridge.
                if (newProgress == 100) {
                    mLoadingView.setVisibility(View.GONE);
                    mChooseVcardView.loadUrl("javascript:" + functionStr);
                }
            }

        });
    }

    /**
     * 初始化导航栏
     */
    @SuppressWarnings("deprecation")
    private void initTitleBar() {
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText(R.string.contact_choose_vcard_title);
        mAbTitleBar.setTitleBarBackground(R.drawable.title_bar_bg);
        mAbTitleBar.setTitleTextColor(getResources().getColor(R.color.black));
        mAbTitleBar.setLogo(R.drawable.btn_title_left_back);
        // The button is built with mContext, which onCreate sets before it calls initTitleBar;
        // changing that order would pass null here.
        ImageView btnSave = new ImageView(mContext);
        btnSave.setImageResource(R.drawable.btn_save);
        mAbTitleBar.addRightView(btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When offline, only a toast is shown: no request is sent and the overlay stays
                // hidden.
                if (!NetWorkUtil.isNetworkConnected(mContext)) {
                    AbToastUtil.showToast(mContext, R.string.network_disconnect);
                } else {

                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadText.setText(R.string.contact_save_load);

                    Bundle params = new Bundle();
                    params.putString("asdfasdf", "123123");
                    // The command name and params go to the page through mJsb, and the page's
                    // answer comes back in onComplate.
                    mJsb.require("chooseVcard", params, new JavascriptBridge.Callback() {
                        @Override
                        public void onComplate(JSONObject response, String cmd, Bundle params) {
                            // The overlay is hidden through the handler rather than directly, so
                            // the view change runs on the handler's thread whatever thread
                            // onComplate runs on. It happens before the response is checked, so
                            // the overlay clears on every reply.
                            Message msg = new Message();
                            msg.what = HIDELOADVIEW;
                            handler.sendMessage(msg);

                            // On a null response the overlay clears, but the screen neither
                            // finishes nor shows a toast.
                            if (response != null) {
                                try {
                                    // Only a code of "1" counts as success; getString also turns a
                                    // numeric 1 into "1". A missing code throws JSONException,
                                    // which is only logged, and the screen stays open.
                                    if ("1".equals(response.getString("code"))) {
                                        finish();
                                    } else {
                                        AbToastUtil.showToast(mContext, R.string.contact_save_fail);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is where this field is initialised.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Only HIDELOADVIEW has an effect; any other code is ignored.
            case HIDELOADVIEW: {
                mLoadingView.setVisibility(View.GONE);

            }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause for the analytics agent
        // to pair them.
        MobclickAgent.onPageStart("ContactChooseVcardActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ContactChooseVcardActivity");
        MobclickAgent.onPause(this);
    }
}
