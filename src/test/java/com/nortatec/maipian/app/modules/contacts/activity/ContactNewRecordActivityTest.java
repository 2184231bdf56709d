/*
 * Drives the new-record screen of one contact end to end. Each test signs in through StandIn,
 * creates a contact named 张三 with StandIn.post, and opens ContactNewRecordActivity with that
 * contact's sysid as "relationid". The main test fills the screen through the phrase chooser, the
 * place button and the camera, then saves with the title bar's button. It reads the stored record
 * back with records() and carries it into the edit screen and the full-size picture screen. The
 * other tests check refusals: empty content, no network, and a save answered with an HTML page.
 */
package com.nortatec.maipian.app.modules.contacts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatec.maipian.R;
import com.nortatec.maipian.StandIn;
import com.nortatec.maipian.app.global.application.QKYApplication;
import com.nortatec.maipian.app.global.config.QKYHttpConfig;
import com.nortatec.maipian.app.model.contacts.Record;
import com.nortatec.maipian.app.model.personal.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactNewRecordActivityTest {

	/**
	 * The Robolectric application; the last test casts it to QKYApplication to swap its HTTP
	 * config.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private User user;
	/**
	 * sysid of the contact made in setUp, used as "relationid" both to open the screen and to list
	 * its records.
	 */
	private String sysid;
	private ContactNewRecordActivity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		user = StandIn.signIn();
		sysid = StandIn.post("addcontact.json", "userid", user.getSysid(), "tel", StandIn.newPhone(), "remark", "张三")
				.getJSONObject("relation").getString("sysid");
		// ContactDetailActivity opens it with the contact's "relationid"
		Intent intent = new Intent(app, ContactNewRecordActivity.class).putExtra("relationid", sysid);
		// setup() takes the activity through create, start and resume, so its views take clicks as
		// soon as a test begins.
		activity = Robolectric.buildActivity(ContactNewRecordActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		// System properties are shared by the whole JVM, so a place set by one test would
		// otherwise feed the place lookup of later tests.
		System.clearProperty("location.fix");
	}

	/**
	 * Clicks the first child of the title bar's third child, the button each screen here saves
	 * with; this depends on the title bar's child order.
	 */
	private static void save(AbActivity a) {
		((ViewGroup) a.getTitleBar().getChildAt(2)).getChildAt(0).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the first page of the contact's records. The server groups them under "relationList",
	 * and this returns the first group's "array". With no groups it returns the empty relationList
	 * itself, so size() gives 0 instead of failing on getJSONObject(0).
	 */
	private JSONArray records() throws Exception {
		JSONArray days = StandIn.post("getrecordlist.json", "relationid", sysid, "pageNum", "1").getJSONArray("relationList");
		return days.isEmpty() ? days : days.getJSONObject(0).getJSONArray("array");
	}

	@Test
	public void addsARecordWithPhrasePlaceAndPhotoThenEditsItAndShowsItsPicture() throws Exception {
		// The phrase button starts the chooser; the test builds it from that intent, clicks
		// position 3, and hands its result code and intent back as the system would after it
		// finished, which puts the phrase into et_add_news.
		activity.findViewById(R.id.btn_choose_offen_used).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		ChooseOffenUsedActivity chooser = Robolectric.buildActivity(ChooseOffenUsedActivity.class, pick).setup().get();
		shadowOf((ListView) chooser.findViewById(R.id.list)).performItemClick(3);
		shadowOf(activity).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("在一起喝了咖啡", text(activity, R.id.et_add_news));

		// The comma-separated fields feed the place lookup, and the third field is what
		// tv_place_content must show; the wait is needed because the place arrives later.
		System.setProperty("location.fix", "广东省,深圳市,广东省深圳市南山区,22.54,113.93");
		activity.findViewById(R.id.ll_get_place).performClick();
		StandIn.waitFor(() -> "广东省深圳市南山区".equals(text(activity, R.id.tv_place_content)));

		// Picks the camera in the image dialog and returns a 120x90 bitmap under the "data" extra,
		// the shape of a camera thumbnail result.
		activity.findViewById(R.id.iv_add_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice_camera).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));
		// The screen finishes only once the save is answered, and that answer arrives later, so
		// the test polls isFinishing.
		save(activity);
		StandIn.waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		JSONObject added = records().getJSONObject(0);
		assertEquals("在一起喝了咖啡", added.getString("content"));
		assertEquals("广东省深圳市南山区", added.getString("location"));
		assertEquals("113.93", added.getString("longitude"));
		assertEquals("张三", added.getString("relationname"));
		// Only checks that some picture URL was stored, not its value.
		assertFalse(added.getString("img_url").isEmpty());

		// edited, as the detail's long-press menu opens it with the "record"
		Record record = JSON.toJavaObject(added, Record.class);
		ContactRecordEditActivity edit = Robolectric.buildActivity(ContactRecordEditActivity.class,
				new Intent(app, ContactRecordEditActivity.class).putExtra("record", record)).setup().get();
		assertEquals("在一起喝了咖啡", text(edit, R.id.et_add_news));
		assertEquals("广东省深圳市南山区", text(edit, R.id.tv_place_content));
		((EditText) edit.findViewById(R.id.et_add_news)).setText("在一起吃了一次饭");
		save(edit);
		StandIn.waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		JSONObject edited = records().getJSONObject(0);
		assertEquals("在一起吃了一次饭", edited.getString("content"));
		assertEquals("广东省深圳市南山区", edited.getString("location"));
		// Editing only the text keeps the picture: the same img_url comes back after the second
		// save.
		assertEquals(added.getString("img_url"), edited.getString("img_url"));

		// its picture full size, as a record row's picture opens it
		ContactRecordImageViewActivity viewer = Robolectric.buildActivity(ContactRecordImageViewActivity.class,
				new Intent(app, ContactRecordImageViewActivity.class).putExtra("record", record)).setup().get();
		ImageView image = viewer.findViewById(R.id.record_imageview);
		// The viewer first shows image_loading. Waiting until the drawable comes from another
		// resource, then requiring that it is not image_error, shows the picture loaded.
		StandIn.waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.image_loading);
		assertNotEquals(R.drawable.image_error, shadowOf(image.getDrawable()).getCreatedFromResId());
		// The back button must finish the viewer.
		viewer.findViewById(R.id.btn_back_choice).performClick();
		StandIn.waitFor(viewer::isFinishing);
	}

	@Test
	public void aRefusedRecordShowsTheServersMessage() throws Exception {
		// Saving with nothing entered: the screen must show the refusal text as a toast and stay
		// open.
		save(activity);
		StandIn.waitFor(() -> "请输入跟进内容".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void withoutNetworkItSaysSoAndSendsNothing() throws Exception {
		// With the network reported down, the toast appears at once, so no wait is needed. The
		// short sleep gives any request that was sent anyway time to land before records() checks
		// that none was stored.
		StandIn.network(activity, false);
		((EditText) activity.findViewById(R.id.et_add_news)).setText("在一起喝了咖啡");
		save(activity);
		assertEquals(activity.getString(R.string.network_disconnect), ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		assertEquals(0, records().size());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void anEditAnsweredWithAWebPageClosesTheDialogAndStays() throws Exception {
		// a network that answers the save with its own page instead of the server's JSON
		((QKYApplication) app).mQkyHttpConfig = new QKYHttpConfig(app) {
			@Override
			public void qkyEditRecord(AbRequestParams params, AbStringHttpResponseListener listener) {
				listener.onStart();
				listener.onSuccess(200, "<html><body>请先登录</body></html>");
				listener.onFinish();
			}
		};
		// Built with no intent extras; only the save path is exercised.
		ContactRecordEditActivity edit = Robolectric.buildActivity(ContactRecordEditActivity.class).setup().get();
		((EditText) edit.findViewById(R.id.et_add_news)).setText("在一起吃了一次饭");
		save(edit);
		// The progress dialog must be closed even though the body is not JSON, and the screen must
		// not finish.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(edit.isFinishing());
	}
}
