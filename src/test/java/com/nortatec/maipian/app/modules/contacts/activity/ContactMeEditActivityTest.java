/*
 * Tests the screen for editing one's own profile as a signed-in user. The save test fills name,
 * company, gender and birthday, cancels the camera once and then completes capture and crop, and
 * saves. It then checks the result code, the vcard screen started next, the user held by the
 * application, the single row in the local User table and the profile the server returns at login.
 * The refusal test gives the user a phone number owned by another account and expects the server's
 * message as a toast, with the screen left open and nothing started.
 */
package com.nortatec.maipian.app.modules.contacts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactMeEditActivityTest {

	private User user;
	private ContactMeEditActivity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		user = StandIn.signIn();
	}

	private void open() {
		activity = Robolectric.buildActivity(ContactMeEditActivity.class).setup().get();
	}

	private void save() {
		((ViewGroup) activity.getTitleBar().getChildAt(2)).getChildAt(0).performClick();
	}

	@Test
	public void savesTheProfileWithANewPictureAndOpensTheVcardScreen() throws Exception {
		open();
		// The phone field starts out with the signed-in user's tel.
		assertEquals(user.getTel(), ((TextView) activity.findViewById(R.id.phonenum)).getText().toString());
		((EditText) activity.findViewById(R.id.name)).setText("张三");
		((EditText) activity.findViewById(R.id.company)).setText("脉片科技");
		// The woman choice is saved as gender "2", as checked below.
		activity.findViewById(R.id.iv_gender_woman).performClick();
		activity.findViewById(R.id.birthday).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.datePicker)).updateDate(1990, 11, 7);
		date.findViewById(R.id.iv_submit_label).performClick();
		ShadowActivity screen = shadowOf(activity);
		// a cancelled camera starts no crop
		activity.findViewById(R.id.avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice_camera).performClick();
		screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(screen.getNextStartedActivity());
		activity.findViewById(R.id.avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice_camera).performClick();
		// The accepted capture has no data; the crop started next is answered with a 40x40 bitmap
		// in "data".
		screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK, null);
		Bitmap cropped = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		save();
		StandIn.waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, screen.getResultCode());
		// Besides returning RESULT_OK, the save starts the vcard-choosing screen.
		assertEquals(ContactChooseVcardActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
		User saved = ((QKYApplication) RuntimeEnvironment.getApplication()).getmUser();
		assertEquals("张三", saved.getTruename());
		assertEquals("2", saved.getGender());
		assertEquals("1990-12-07", saved.getBirthday());
		UserInsideDao dao = new UserInsideDao(activity);
		dao.startReadableDatabase();
		List<User> rows = dao.rawQuery("select * from User", null, User.class);
		dao.closeDatabase();
		// Exactly one User row is stored after the save.
		assertEquals(1, rows.size());
		assertEquals("张三", rows.get(0).getTruename());
		// The user object in the login reply is the server's copy of the profile.
		JSONObject onServer = StandIn.post("login.json", "phone", user.getTel(), "password", "secret").getJSONObject("user");
		assertEquals("脉片科技", onServer.getString("company"));
		assertEquals("1990-12-07", onServer.getString("birthday"));
		// The same non-empty head_url in memory and on the server shows that the cropped picture
		// was uploaded.
		assertEquals(saved.getHead_url(), onServer.getString("head_url"));
		assertFalse(onServer.getString("head_url").isEmpty());
	}

	@Test
	public void aRefusedSaveShowsTheServersMessageAndStays() throws Exception {
		String taken = StandIn.register(StandIn.newPhone(), "other").getString("tel");
		// The tel is changed only on the in-memory user before open, so the screen sends a phone
		// that belongs to another account.
		user.setTel(taken);
		open();
		((EditText) activity.findViewById(R.id.name)).setText("李四");
		save();
		// The same update is sent directly to get the exact refusal message the toast must show.
		String refusal = StandIn.post("updateuserinfo.json", "userid", user.getSysid(), "tel", taken).getString("msg");
		StandIn.waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// A refused save starts no vcard screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
