/*
 * Drives the password reset screen against the card server, with a freshly registered phone for
 * each test. The full flow requests a code, reads it from the server's SMS outbox and resets the
 * password. It then checks the app's current user, the single stored User row and a login with the
 * new password. A wrong code must show the server's own refusal. Empty fields are stopped locally
 * before any request.
 */
package com.nortatec.maipian.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;


import com.nortatec.maipian.R;
import com.nortatec.maipian.StandIn;
import com.nortatec.maipian.app.db.UserInsideDao;
import com.nortatec.maipian.app.global.application.QKYApplication;
import com.nortatec.maipian.app.model.personal.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

	private ForgetPasswordActivity activity;
	private String phone;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		phone = StandIn.newPhone();
		// Registering with a different password first means the final login proves the reset took
		// effect.
		StandIn.register(phone, "old-pass");
		activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
	}

	private void fill(String phoneText, String password, String code) {
		((EditText) activity.findViewById(R.id.ed_phone_num)).setText(phoneText);
		((EditText) activity.findViewById(R.id.ed_password)).setText(password);
		((EditText) activity.findViewById(R.id.verification)).setText(code);
	}

	@Test
	public void resetsThePasswordWithTheTextedCode() throws Exception {
		fill(phone, "", "");
		activity.findViewById(R.id.get_checknum).performClick();
		// The code button is disabled right after the click, before the server has replied.
		assertTrue(!activity.findViewById(R.id.get_checknum).isEnabled());
		// Waiting for the sent-code toast ensures the server has issued the code that sms(phone)
		// then reads.
		StandIn.waitFor(() -> activity.getString(R.string.login_verify_code_send_message).equals(ShadowToast.getTextOfLatestToast()));
		fill(phone, "new-pass", StandIn.sms(phone));
		activity.findViewById(R.id.reset_password).performClick();
		StandIn.waitFor(activity::isFinishing);

		User user = ((QKYApplication) RuntimeEnvironment.getApplication()).getmUser();
		assertEquals(phone, user.getTel());
		UserInsideDao dao = new UserInsideDao(activity);
		dao.startReadableDatabase();
		List<User> rows = dao.rawQuery("select * from User", null, User.class);
		dao.closeDatabase();
		assertEquals(1, rows.size());
		assertEquals(phone, rows.get(0).getTel());
		assertEquals("1", StandIn.post("login.json", "phone", phone, "password", "new-pass").getString("code"));
	}

	@Test
	public void aWrongCodeShowsTheServersMessage() throws Exception {
		StandIn.post("getcode.json", "phone", phone, "type", "1");
		// Chooses a code that differs from the one sent: if the server sent 000000 the test uses
		// 111111, otherwise it uses 000000.
		String wrong = StandIn.sms(phone).equals("000000") ? "111111" : "000000";
		fill(phone, "new-pass", wrong);
		activity.findViewById(R.id.reset_password).performClick();
		// Posts the same wrong code to the server directly to learn the exact refusal text the
		// toast must show.
		String refusal = StandIn.post("getpasswordByphone.json", "phone", phone, "password", "x", "code", wrong).getString("msg");
		StandIn.waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void anEmptyFieldShowsItsToastAndSendsNothing() throws Exception {
		fill(phone, "", "123456");
		activity.findViewById(R.id.reset_password).performClick();
		// With a code but no password, the reset is refused locally with the password toast, so no
		// wait is needed.
		assertEquals(activity.getString(R.string.login_password_null_error), ShadowToast.getTextOfLatestToast());
		fill("", "", "");
		activity.findViewById(R.id.get_checknum).performClick();
		assertEquals(activity.getString(R.string.login_phonenumber_null_error), ShadowToast.getTextOfLatestToast());
		// The code button stays enabled because no code was requested.
		assertTrue(activity.findViewById(R.id.get_checknum).isEnabled());
	}
}
