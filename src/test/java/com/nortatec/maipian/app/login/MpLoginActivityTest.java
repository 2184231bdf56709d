/*
 * Tests the phone login screen against the card server, starting each test from a newly registered
 * phone with password secret. A successful login must open the contacts, set the application's
 * user and leave that user as the only stored row, even when another row existed before. A refused
 * login shows the server's message. Empty fields give local toasts, and the forget link opens the
 * reset screen.
 */
package com.nortatec.maipian.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.nortatec.maipian.R;
import com.nortatec.maipian.StandIn;
import com.nortatec.maipian.app.db.UserInsideDao;
import com.nortatec.maipian.app.global.application.QKYApplication;
import com.nortatec.maipian.app.model.personal.User;
import com.nortatec.maipian.app.modules.contacts.activity.ContactMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MpLoginActivityTest {

	private MpLoginActivity activity;
	private String phone;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		phone = StandIn.newPhone();
		StandIn.register(phone, "secret");
		activity = Robolectric.buildActivity(MpLoginActivity.class).setup().get();
	}

	private void logIn(String phoneText, String password) {
		((EditText) activity.findViewById(R.id.ed_phone_num)).setText(phoneText);
		((EditText) activity.findViewById(R.id.ed_password)).setText(password);
		activity.findViewById(R.id.login_submit).performClick();
	}

	@Test
	public void logsInAndKeepsTheUserAsTheOnlyStoredOne() throws Exception {
		// Seeds a blank user row so the test can show that login replaces earlier rows instead of
		// adding to them.
		UserInsideDao dao = new UserInsideDao(activity);
		dao.startWritableDatabase(false);
		dao.insert(new User());
		dao.closeDatabase();
		logIn(phone, "secret");
		StandIn.waitFor(activity::isFinishing);

		assertEquals(ContactMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(phone, ((QKYApplication) RuntimeEnvironment.getApplication()).getmUser().getTel());
		dao.startReadableDatabase();
		List<User> rows = dao.rawQuery("select * from User", null, User.class);
		dao.closeDatabase();
		assertEquals(1, rows.size());
		assertEquals(phone, rows.get(0).getTel());
	}

	@Test
	public void aRefusedLoginShowsTheServersMessage() throws Exception {
		logIn(phone, "wrong");
		// The same wrong credentials posted directly give the server's refusal text to compare
		// with the toast.
		String refusal = StandIn.post("login.json", "phone", phone, "password", "wrong").getString("msg");
		StandIn.waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void emptyFieldsShowTheirToastsAndTheForgetLinkOpensTheResetScreen() throws Exception {
		// Each empty field is caught before any request, so its toast is checked straight after
		// the click without waiting.
		logIn("", "secret");
		assertEquals(activity.getString(R.string.login_account_null_error), ShadowToast.getTextOfLatestToast());
		logIn(phone, "");
		assertEquals(activity.getString(R.string.login_password_null_error), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.forget_password).performClick();
		assertEquals(ForgetPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
