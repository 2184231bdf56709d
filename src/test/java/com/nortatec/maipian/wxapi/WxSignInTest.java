/*
 * Robolectric tests of WeChat sign-in: tapping wx_login leads through WXEntryActivity to the
 * WxLoginActivity bind form, where a phone number and SMS code are bound and the contacts screen
 * opens. Each test first calls signInWithWeChat, which follows each screen change by reading the
 * next started intent with next() and building that activity from it. setUp gives each test a new
 * account name in the field account and in the system property wx.account, and tearDown clears the
 * property. Requests and codes go through StandIn calls.
 */
package com.nortatec.maipian.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.nortatec.maipian.R;
import com.nortatec.maipian.StandIn;
import com.nortatec.maipian.app.global.application.QKYApplication;
import com.nortatec.maipian.app.login.MpLoginActivity;
import com.nortatec.maipian.app.login.WxLoginActivity;
import com.nortatec.maipian.app.modules.contacts.activity.ContactMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class WxSignInTest {

	/**
	 * This value is expected in the bind form's ed_logon_name field; it is new for each test
	 * because it is built from StandIn.newPhone.
	 */
	private String account;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		account = "wx" + StandIn.newPhone();
		System.setProperty("wx.account", account);
	}

	@After
	public void tearDown() {
		System.clearProperty("wx.account");
	}

	/**
	 * Pops the next started intent from the activity's shadow, asserts its target class and
	 * returns the intent, so the caller can build that activity with its extras.
	 * getNextStartedActivity gives null when nothing was started, and the assertion then throws
	 * NullPointerException.
	 */
	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps wx_login on the login screen and follows the WeChat answer to the bind form. */
	private WxLoginActivity signInWithWeChat() throws Exception {
		MpLoginActivity login = Robolectric.buildActivity(MpLoginActivity.class).setup().get();
		login.findViewById(R.id.wx_login).performClick();
		assertTrue(login.isFinishing());
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, next(login, WXEntryActivity.class)).setup().get();
		// The entry screen finishes by itself after handling the answer, and the test waits for
		// that before reading the entry screen's next intent.
		StandIn.waitFor(entry::isFinishing);
		return Robolectric.buildActivity(WxLoginActivity.class, next(entry, WxLoginActivity.class)).setup().get();
	}

	private void fill(Activity bind, String phone, String code) {
		((EditText) bind.findViewById(R.id.ed_phone_num)).setText(phone);
		((EditText) bind.findViewById(R.id.verification)).setText(code);
	}

	@Test
	public void weChatSignInBindsAPhoneAndOpensTheContacts() throws Exception {
		WxLoginActivity bind = signInWithWeChat();
		assertEquals(account, ((EditText) bind.findViewById(R.id.ed_logon_name)).getText().toString());
		ImageView avatar = bind.findViewById(R.id.avatar);
		StandIn.waitFor(() -> avatar.getDrawable() != null);

		String phone = StandIn.newPhone();
		fill(bind, phone, "");
		bind.findViewById(R.id.get_checknum).performClick();
		// The test waits for the code-sent toast before asking StandIn.sms for the code, so the
		// request for a code has been answered first.
		StandIn.waitFor(() -> bind.getString(R.string.login_verify_code_send_message).equals(ShadowToast.getTextOfLatestToast()));
		fill(bind, phone, StandIn.sms(phone));
		bind.findViewById(R.id.bind).performClick();
		StandIn.waitFor(bind::isFinishing);
		next(bind, ContactMainActivity.class);

		// The signed-in user's unionid lets the test ask the server which phone number and
		// province were stored.
		String unionid = ((QKYApplication) RuntimeEnvironment.getApplication()).getmUser().getUnionid();
		assertNotNull(unionid);
		JSONObject user = StandIn.post("getuser.json", "unionid", unionid).getJSONObject("user");
		assertEquals(phone, user.getString("tel"));
		assertEquals("广东", user.getString("province"));

		// A second WeChat tap is expected to go straight to the bind form, with no WXEntryActivity
		// in between.
		MpLoginActivity again = Robolectric.buildActivity(MpLoginActivity.class).setup().get();
		again.findViewById(R.id.wx_login).performClick();
		next(again, WxLoginActivity.class);
	}

	@Test
	public void aBadPhoneNumberIsRefusedBeforeAnyRequest() throws Exception {
		WxLoginActivity bind = signInWithWeChat();
		// The number keeps the length of a new number but starts with 12. The screen must refuse
		// it by itself: an error toast, a button that stays enabled, and StandIn.sms throwing
		// FileNotFoundException for that number.
		String bad = "12" + StandIn.newPhone().substring(2);
		fill(bind, bad, "");
		bind.findViewById(R.id.get_checknum).performClick();
		assertEquals(bind.getString(R.string.login_phonenumber_error), ShadowToast.getTextOfLatestToast());
		assertTrue(bind.findViewById(R.id.get_checknum).isEnabled());
		assertThrows(FileNotFoundException.class, () -> StandIn.sms(bad));
	}

	@Test
	public void aWrongCodeShowsTheServersMessage() throws Exception {
		WxLoginActivity bind = signInWithWeChat();
		String phone = StandIn.newPhone();
		StandIn.post("getcodebyphone.json", "phone", phone);
		// This picks a code that is sure to differ from the real one: 000000, or 111111 when the
		// real code is 000000.
		String wrong = StandIn.sms(phone).equals("000000") ? "111111" : "000000";
		fill(bind, phone, wrong);
		bind.findViewById(R.id.bind).performClick();
		// The same wrong code is posted directly to get the server's refusal text; the screen must
		// show exactly that message and stay open.
		String refusal = StandIn.post("registfromapp.json", "unionid", "x", "tel", phone, "code", wrong).getString("msg");
		StandIn.waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!bind.isFinishing());
	}
}
