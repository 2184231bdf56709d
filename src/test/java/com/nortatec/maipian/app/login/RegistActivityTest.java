/*
 * Tests the registration screen as opened from the login screen, so the login activity can receive
 * its result. Registering with a code read from the server's SMS outbox must open the contacts,
 * store the user and allow a login with the new password. Its result must also make the login
 * screen finish. The have-an-account link instead returns a result that leaves the login screen
 * open.
 */
package com.nortatec.maipian.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.nortatec.maipian.R;
import com.nortatec.maipian.StandIn;
import com.nortatec.maipian.app.db.UserInsideDao;
import com.nortatec.maipian.app.model.personal.User;
import com.nortatec.maipian.app.modules.contacts.activity.ContactMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

	private MpLoginActivity login;
	private Intent opened;
	private RegistActivity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		login = Robolectric.buildActivity(MpLoginActivity.class).setup().get();
		login.findViewById(R.id.regist_user).performClick();
		// The intent captured from the login click is used both to build RegistActivity and to
		// deliver its result back to the login screen.
		opened = shadowOf(login).getNextStartedActivity();
		activity = Robolectric.buildActivity(RegistActivity.class, opened).setup().get();
	}

	@Test
	public void registersWithTheTextedCodeAndClosesTheLoginScreen() throws Exception {
		String phone = StandIn.newPhone();
		((EditText) activity.findViewById(R.id.ed_phone_num)).setText(phone);
		TextView getCode = activity.findViewById(R.id.get_checknum);
		getCode.performClick();
		StandIn.waitFor(() -> activity.getString(R.string.login_verify_code_send_message).equals(ShadowToast.getTextOfLatestToast()));
		// Once the code is sent, the button is disabled and shows a countdown ending in the
		// seconds-until-retry text.
		assertTrue(!getCode.isEnabled() && getCode.getText().toString().endsWith("秒再次获取"));
		((EditText) activity.findViewById(R.id.ed_password)).setText("secret");
		((EditText) activity.findViewById(R.id.verification)).setText(StandIn.sms(phone));
		activity.findViewById(R.id.login_regist).performClick();
		StandIn.waitFor(activity::isFinishing);

		assertEquals(ContactMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		UserInsideDao dao = new UserInsideDao(activity);
		dao.startReadableDatabase();
		List<User> rows = dao.rawQuery("select * from User", null, User.class);
		dao.closeDatabase();
		assertEquals(phone, rows.get(0).getTel());
		assertEquals("1", StandIn.post("login.json", "phone", phone, "password", "secret").getString("code"));
		// Hands the registration's result code to the login screen, as on a normal return; after a
		// registration the login screen must finish.
		shadowOf(login).receiveResult(opened, shadowOf(activity).getResultCode(), null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void haveAnAccountGoesBackToTheLoginScreen() {
		activity.findViewById(R.id.hac_accout).performClick();
		assertTrue(activity.isFinishing());
		// The result left by the have-an-account link keeps the login screen open.
		shadowOf(login).receiveResult(opened, shadowOf(activity).getResultCode(), null);
		assertTrue(!login.isFinishing());
	}
}
