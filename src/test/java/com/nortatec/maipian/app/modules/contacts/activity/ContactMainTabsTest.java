/*
 * Tests the main screen's bottom tabs. tab taps a tab and runs the main looper, and shareMe opens
 * the title bar popup and taps share. On the me tab the card page must load with the user's id,
 * and sharing must open the share panel once with five media, all targeting the URL from
 * getvcardurl.json. On the more tab the title must change, the contact list fragment must be
 * hidden and feedback must open. With a signed-in user the server does not know, sharing must show
 * a toast and open nothing.
 */
package com.nortatec.maipian.app.modules.contacts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.nortatec.maipian.R;
import com.nortatec.maipian.StandIn;
import com.nortatec.maipian.app.global.application.QKYApplication;
import com.nortatec.maipian.app.model.personal.User;
import com.nortatec.maipian.app.modules.contacts.activity.seting.FeedbackActivity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactMainTabsTest {

	/**
	 * Share counts are read before each action and compared with that value, not with zero.
	 */
	private final UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	// Taps a tab of the bottom bar (0 contacts, 1 records, 2 me, 3 more).
	private static void tab(ContactMainActivity activity, int index) {
		((ViewGroup) activity.findViewById(R.id.tab_widget)).getChildAt(index).performClick();
		// Running the main looper executes what the tap posted, so the tab's content is in place
		// before the test looks at it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Opens the "me" popup from the title bar's right button and taps "share".
	private static void shareMe(ContactMainActivity activity) {
		// The title bar is found by id here; its first child holds the buttons, and the right one
		// is the third of those.
		ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.titleBar)).getChildAt(0);
		((ViewGroup) bar.getChildAt(2)).getChildAt(0).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_share_me).performClick();
	}

	@Test
	public void meTabShowsMyCardAndSharesTheServersUrl() throws Exception {
		User user = StandIn.signIn();
		user.setTruename("张三");
		// The URL is fetched ahead of time so each shared target can be compared with it.
		String url = StandIn.post("getvcardurl.json", "userid", user.getSysid()).getString("url");
		ContactMainActivity activity = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		tab(activity, 2);
		WebView card = (WebView) activity.findViewById(R.id.me_detail_wv);
		assertEquals("https://test.example/dream_wei/oauth2/tomyvcard?client_key=key&client_secret=secret&userid="
				+ user.getSysid(), shadowOf(card).getLastLoadedUrl());
		int opened = share.getShareOpenCount();
		shareMe(activity);
		StandIn.waitFor(() -> share.getShareOpenCount() == opened + 1);
		// All five media carry the same target, the title 张三的脉片 built from the truename set above,
		// and the share-me icon.
		assertEquals(5, share.getShareMedias().size());
		for (BaseShareContent content : share.getShareMedias()) {
			assertEquals(url, content.getTargetUrl());
			assertEquals("张三的脉片", content.getTitle());
			assertEquals(R.drawable.icon_share_me, content.getShareImage().getSource());
		}
	}

	@Test
	public void moreTabOpensFeedback() throws Exception {
		StandIn.signIn();
		ContactMainActivity activity = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		tab(activity, 3);
		Button title = (Button) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.titleBar)).getChildAt(0)).getChildAt(1);
		assertEquals(activity.getString(R.string.contacts_main_more), title.getText().toString());
		// The contact list fragment is hidden, not removed, while the more tab shows.
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ContactMainFragment").isHidden());
		activity.findViewById(R.id.fa_wrap_12).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aRefusedVcardRequestShowsItsToast() throws Exception {
		// A stored login whose account the server no longer knows: getvcardurl answers "0".
		User gone = new User();
		gone.setSysid("999999999");
		((QKYApplication) RuntimeEnvironment.getApplication()).setmUser(gone);
		ContactMainActivity activity = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		tab(activity, 2);
		int opened = share.getShareOpenCount();
		shareMe(activity);
		StandIn.waitFor(() -> ShadowToast.showedToast("获取分享链接失败"));
		// The share count is unchanged, so no share panel was opened after the refusal.
		assertEquals(opened, share.getShareOpenCount());
	}
}
