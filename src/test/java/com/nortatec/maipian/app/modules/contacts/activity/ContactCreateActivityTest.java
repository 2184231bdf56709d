/*
 * Tests the new-contact screen, which setUp builds with no extras after signing in and taking a
 * fresh phone number. The first test goes through camera, crop, the extra fields and the date
 * picker, saves, and checks the contact both in the server's list and in the local cache. The
 * other tests check that a server refusal shows the server's message as a toast, and that with the
 * network off the screen says so and sends nothing. Every save goes through save, which taps the
 * title bar's right button.
 */
package com.nortatec.maipian.app.modules.contacts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.nortatec.maipian.R;
import com.nortatec.maipian.StandIn;
import com.nortatec.maipian.app.model.contacts.Contact;
import com.nortatec.maipian.app.model.personal.User;
import com.nortatec.maipian.app.modules.contacts.utils.ContactUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactCreateActivityTest {

	private User user;
	private ContactCreateActivity activity;
	private String phone;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		user = StandIn.signIn();
		phone = StandIn.newPhone();
		// ContactMainActivity opens it with no extras, for a result
		activity = Robolectric.buildActivity(ContactCreateActivity.class).setup().get();
	}

	/**
	 * The save button is the first child of the title bar's third child; the method is static, so
	 * it needs only the activity passed in.
	 */
	static void save(ContactCreateActivity a) {
		((ViewGroup) a.getTitleBar().getChildAt(2)).getChildAt(0).performClick();
	}

	private void fill(String name, String tel) {
		((EditText) activity.findViewById(R.id.name)).setText(name);
		((EditText) activity.findViewById(R.id.phonenum)).setText(tel);
	}

	/**
	 * Opens the avatar dialog and picks the camera, checking that an image-capture intent was
	 * started. It answers that intent with the given result and no data, then returns whatever the
	 * screen started next: null when nothing followed, the crop intent otherwise.
	 */
	private Intent takePhoto(int result) {
		activity.findViewById(R.id.avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice_camera).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(activity).receiveResult(camera, result, null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void addsAContactWithAPhotoAndCachesTheReturnedRelation() throws Exception {
		// A cancelled capture returns null here, so no crop follows it.
		assertNull(takePhoto(Activity.RESULT_CANCELED));
		Intent crop = takePhoto(Activity.RESULT_OK);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is answered with a 160x160 bitmap under the "data" extra.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)));
		fill("张三", phone);
		((EditText) activity.findViewById(R.id.job)).setText("经理");
		activity.findViewById(R.id.add_more).performClick();
		((EditText) activity.findViewById(R.id.address)).setText("广东省深圳市南山区");
		activity.findViewById(R.id.birthday).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.datePicker)).updateDate(1988, 2, 7);
		date.findViewById(R.id.iv_submit_label).performClick();
		save(activity);
		StandIn.waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The new user had no contacts before, so the first row of the type-1 list is the one just
		// saved.
		JSONObject server = StandIn.post("getuserlist.json", "userid", user.getSysid(), "type", "1").getJSONArray("list").getJSONObject(0);
		assertEquals("张三", server.getString("remark"));
		assertEquals(phone, server.getString("tel"));
		assertEquals("经理", server.getString("post"));
		// Only the leading 广东省 of the typed address must end up in the province field.
		assertEquals("广东省", server.getString("province"));
		assertEquals("1988-03-07", server.getString("birthday"));
		assertFalse(server.getString("head_url").isEmpty());
		Contact cached = ContactUtil.getContactByRetionId(activity, server.getString("sysid"));
		assertEquals("张三", cached.getRemark());
		// The cached row's header letter is Z, the initial of the pinyin of 张三.
		assertEquals("Z", cached.getAlphabetname());
		assertEquals(server.getString("head_url"), cached.getHead_url());
	}

	@Test
	public void aRefusedContactShowsTheServersMessage() throws Exception {
		// The same phone is added first under another remark, so the save below is refused as a
		// duplicate number.
		StandIn.post("addcontact.json", "userid", user.getSysid(), "tel", phone, "remark", "李四");
		fill("张三", phone);
		save(activity);
		StandIn.waitFor(() -> "该手机号已在您的联系人中".equals(ShadowToast.getTextOfLatestToast()));
		// A refusal leaves the screen open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void withoutNetworkItSaysSoAndSendsNothing() throws Exception {
		StandIn.network(activity, false);
		fill("张三", phone);
		save(activity);
		assertEquals(activity.getString(R.string.network_disconnect), ShadowToast.getTextOfLatestToast());
		// The pause gives any request that did start time to reach the server before it is
		// checked.
		Thread.sleep(300);
		// Code "0" from the list query means the user still has no contacts, so the save sent
		// nothing.
		assertEquals("0", StandIn.post("getuserlist.json", "userid", user.getSysid(), "type", "1").getString("code"));
		assertFalse(activity.isFinishing());
	}
}
