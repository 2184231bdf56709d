/*
 * Checks where MainActivity sends the user after the launch version check, against the card
 * server. The cases are: no stored user, a stored phone user, a stored WeChat-only user that the
 * server accepts or refuses, and a chosen update download. Each test seeds the user table through
 * UserInsideDao before launching, answers the update dialog and inspects the intents the activity
 * starts.
 */
package com.nortatec.maipian.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatec.maipian.StandIn;
import com.nortatec.maipian.app.db.UserInsideDao;
import com.nortatec.maipian.app.global.application.QKYApplication;
import com.nortatec.maipian.app.login.MpLoginActivity;
import com.nortatec.maipian.app.login.WxLoginActivity;
import com.nortatec.maipian.app.model.personal.User;
import com.nortatec.maipian.app.modules.contacts.activity.ContactMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Kept in a field so that the waiting lambda in launch and the test bodies inspect the same
	 * activity.
	 */
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	/** Launches the app, waits for the update dialog (the test server's version 1.1 is newer than 1.0) and presses a button. */
	private List<Intent> launch(int button, int screens) throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dialog appears only after the version reply arrives from a worker thread, so the
		// test polls the main looper until it exists.
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，是否下载？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		List<Intent> started = new ArrayList<>();
		// Collects started intents until the expected number has arrived. Each non-null intent is
		// added before the size is compared, so with screens set to 2 the wait goes on after the
		// first intent.
		StandIn.waitFor(() -> {
			Intent next = shadowOf(activity).getNextStartedActivity();
			return next != null && started.add(next) && started.size() == screens;
		});
		return started;
	}

	/**
	 * Writes the user into the table the launch reads, so it starts as a stored user.
	 */
	private void store(User user) {
		UserInsideDao dao = new UserInsideDao(RuntimeEnvironment.getApplication());
		dao.startWritableDatabase(false);
		dao.insert(user);
		dao.closeDatabase();
	}

	private String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void aNewInstallGoesToTheLoginScreenAfterTheVersionCheck() throws Exception {
		assertEquals(MpLoginActivity.class.getName(), screen(launch(DialogInterface.BUTTON_NEGATIVE, 1).get(0)));
		// The launcher finishes itself after handing over to the login screen.
		assertEquals(true, activity.isFinishing());
	}

	@Test
	public void theUpdateDialogsDownloadOpensTheApkAndGoesOn() throws Exception {
		List<Intent> started = launch(DialogInterface.BUTTON_POSITIVE, 2);
		// The download view intent and the next screen may arrive in either order, so the
		// ACTION_VIEW intent is picked out and the other one is taken as the screen.
		Intent view = Intent.ACTION_VIEW.equals(started.get(0).getAction()) ? started.get(0) : started.get(1);
		assertEquals("https://apk.example/file/Do/downFile?file_id=1136", view.getDataString());
		assertEquals(MpLoginActivity.class.getName(), screen(started.get(view == started.get(0) ? 1 : 0)));
	}

	@Test
	public void aStoredPhoneUserGoesToTheContacts() throws Exception {
		store(JSON.toJavaObject(StandIn.register(StandIn.newPhone(), "secret"), User.class));
		assertEquals(ContactMainActivity.class.getName(), screen(launch(DialogInterface.BUTTON_NEGATIVE, 1).get(0)));
	}

	@Test
	public void aBoundWeChatOnlyUserIsValidatedAndGoesToTheContacts() throws Exception {
		String phone = StandIn.newPhone(), unionid = "u-" + phone;
		StandIn.post("getcodebyphone.json", "phone", phone);
		JSONObject bound = StandIn.post("registfromapp.json", "unionid", unionid, "tel", phone, "code", StandIn.sms(phone), "nickname", "wx");
		User user = JSON.toJavaObject(bound.getJSONObject("user"), User.class);
		// A binding made from WeChat leaves the password empty, which is what makes this stored
		// user WeChat-only.
		assertEquals("", user.getV_password());
		store(user);
		assertEquals(ContactMainActivity.class.getName(), screen(launch(DialogInterface.BUTTON_NEGATIVE, 1).get(0)));
		// After the server validates the unionid, the application's current user carries the bound
		// phone.
		assertEquals(phone, ((QKYApplication) RuntimeEnvironment.getApplication()).getmUser().getTel());
	}

	@Test
	public void aWeChatOnlyUserTheServerRefusesGoesToTheBindForm() throws Exception {
		User user = new User();
		user.setUnionid("u-unknown-" + StandIn.newPhone());
		store(user);
		assertEquals(WxLoginActivity.class.getName(), screen(launch(DialogInterface.BUTTON_NEGATIVE, 1).get(0)));
		// The toast must equal the message the server returns for the same unknown unionid,
		// fetched directly after the launch.
		assertEquals(StandIn.post("validateoath.json", "unionid", user.getUnionid()).getString("msg"), ShadowToast.getTextOfLatestToast());
	}
}
