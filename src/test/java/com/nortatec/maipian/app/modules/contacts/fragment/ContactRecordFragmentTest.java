/*
 * Exercises the records tab of the contacts home for a signed-in user with one contact, 张三.
 * record() creates records on the server, and openTab opens the home, waits until 张三 is cached,
 * then taps the second tab. shown() reads each row back as a "header|text|contact" string. Helpers
 * act as a user would: pullUp drags the pull view to load the next page, longPress picks a row's
 * menu item, and open and choose follow the intent a tap started into the next screen and back.
 * controller is kept so tests can pause and resume the home, which reloads the tab.
 */
package com.nortatec.maipian.app.modules.contacts.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.nortatec.maipian.R;
import com.nortatec.maipian.StandIn;
import com.nortatec.maipian.app.model.contacts.Contact;
import com.nortatec.maipian.app.model.contacts.Record;
import com.nortatec.maipian.app.model.personal.User;
import com.nortatec.maipian.app.modules.contacts.activity.ChooseOffenUsedActivity;
import com.nortatec.maipian.app.modules.contacts.activity.ContactChooseActivity;
import com.nortatec.maipian.app.modules.contacts.activity.ContactCreateMyRecordActivity;
import com.nortatec.maipian.app.modules.contacts.activity.ContactDetailActivity;
import com.nortatec.maipian.app.modules.contacts.activity.ContactMainActivity;
import com.nortatec.maipian.app.modules.contacts.activity.ContactMyRecordEditActivity;
import com.nortatec.maipian.app.modules.contacts.activity.ContactRecordImageViewActivity;
import com.nortatec.maipian.app.modules.contacts.utils.ContactUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactRecordFragmentTest {

	private User user;
	/**
	 * sysid of 张三. Records posted with relationid "0" show no contact in the rows below.
	 */
	private String zhang;
	private ActivityController<ContactMainActivity> controller;
	private ContactMainActivity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		user = StandIn.signIn();
		zhang = StandIn.post("addcontact.json", "userid", user.getSysid(), "remark", "张三", "tel", StandIn.newPhone())
				.getJSONObject("relation").getString("sysid");
	}

	@After
	public void tearDown() {
		System.clearProperty("location.fix");
	}

	/**
	 * Posts a record with the fixed location 深圳市南山区 and returns its sysid.
	 */
	private String record(String relationid, String words) throws Exception {
		return StandIn.post("addrecord.json", "userid", user.getSysid(), "relationid", relationid, "words", words,
				"location", "深圳市南山区").getJSONObject("record").getString("sysid");
	}

	// Opens the contacts home (which caches the contacts) and taps the records tab.
	private void openTab(int rows) throws Exception {
		controller = Robolectric.buildActivity(ContactMainActivity.class).setup();
		activity = controller.get();
		// Switches tabs only after the home has cached 张三, then waits until the list holds exactly
		// rows records.
		StandIn.waitFor(() -> ContactUtil.getContactByRetionId(activity, zhang) != null);
		((ViewGroup) activity.findViewById(R.id.tab_widget)).getChildAt(1).performClick();
		StandIn.waitFor(() -> list().getCount() == rows);
	}

	private View view(int id) {
		return activity.getSupportFragmentManager().findFragmentByTag("ContactRecordFragment").getView().findViewById(id);
	}

	private ListView list() {
		return (ListView) view(R.id.list);
	}

	private View row(int i) {
		// A fresh view from the adapter on each call, so rows beyond the screen can be read.
		return list().getAdapter().getView(i, null, list());
	}

	// What a row shows: "day header|text|contact", empty where hidden.
	private static String shown(View row) {
		TextView header = row.findViewById(R.id.header);
		// For example, today's newest record with no contact reads "今天|记录10|", and an older one on
		// the same day reads "|记录9|", because only a day's first row shows the header.
		return (header.getVisibility() == View.VISIBLE ? header.getText() : "") + "|"
				+ ((TextView) row.findViewById(R.id.record_content)).getText() + "|"
				+ (row.findViewById(R.id.ll_record_contact).getVisibility() == View.VISIBLE
						? ((TextView) row.findViewById(R.id.tv_record_name)).getText() : "");
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list().getAdapter().getCount(); i++)
			rows.add(shown(row(i)));
		return rows;
	}

	// Scrolls to the last row and pulls the list up: the next page loads.
	private void pullUp() {
		// Selecting the last row and idling the looper leaves the list at its end. The touches
		// then drag from y 300 to y -100, 400 pixels upward within 60 ms, which asks for the next
		// page.
		list().setSelection(list().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View pullView = view(R.id.mPullRefreshView);
		long t = SystemClock.uptimeMillis();
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, -100, 0));
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, -100, 0));
	}

	// Long-presses a row and picks an item of its menu.
	private void longPress(int i, String item) {
		// Selecting and idling brings row i on screen; its child index is i minus the first
		// visible position.
		list().setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		list().getChildAt(i - list().getFirstVisiblePosition()).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Clicks each menu entry whose text equals item; if none matches, nothing is clicked.
		for (int k = 0; k < menu.getListView().getAdapter().getCount(); k++)
			if (item.equals(menu.getListView().getAdapter().getItem(k).toString()))
				shadowOf(menu).clickOnItem(k);
	}

	private static void save(AbActivity a) {
		((ViewGroup) a.getTitleBar().getChildAt(2)).getChildAt(0).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// Opens the screen the last tap started, as the system would.
	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent started = shadowOf(from).getNextStartedActivity();
		// Checking the class first makes a wrong screen fail here rather than during setup.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	// Picks a row in a chooser screen and hands its result back to the screen that opened it.
	private static void choose(Activity from, Class<? extends Activity> chooserClass, int position) {
		// peek leaves the intent queued so open() can still take it, and the same intent is needed
		// to hand the chooser's result back.
		Intent started = shadowOf(from).peekNextStartedActivity();
		Activity chooser = open(from, chooserClass);
		shadowOf((ListView) chooser.findViewById(R.id.list)).performItemClick(position);
		shadowOf(from).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	// Yes on the delete dialog of a row.
	private void delete(int i) {
		longPress(i, "删除");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void showsMyRecordsByDayPageByPageAndSharesOne() throws Exception {
		record(zhang, "见了张三");
		// Ten more records fill the first page, so 见了张三, the oldest, arrives only with page 2 as
		// the eleventh row.
		for (int i = 1; i <= 10; i++)
			record("0", "记录" + i);
		openTab(10);
		assertEquals("今天|记录10|", shown(row(0)));
		assertEquals("|记录9|", shown(row(1)));
		pullUp();
		StandIn.waitFor(() -> list().getCount() == 11);
		assertEquals("|见了张三|张三", shown(row(10)));
		assertEquals("深圳市南山区", ((TextView) row(10).findViewById(R.id.tv_record_place)).getText().toString());

		// Tapping a record's contact opens the contact detail with the Contact as the serializable
		// "contact" extra.
		row(10).findViewById(R.id.ll_record_contact).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("张三", ((Contact) detail.getSerializableExtra("contact")).getRemark());

		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		// The open count is read before and after, so sharing must open the share panel exactly
		// once more, with the record's text as its content.
		int opened = share.getShareOpenCount();
		longPress(0, "分享");
		assertEquals(opened + 1, share.getShareOpenCount());
		assertEquals("记录10", share.getShareMedias().get(0).getShareContent());
	}

	@Test
	public void addsMyRecordWithAContactAPhotoAndThePlace() throws Exception {
		record("0", "旧记录");
		openTab(1);
		view(R.id.iv_add_record).performClick();
		ContactCreateMyRecordActivity add = open(activity, ContactCreateMyRecordActivity.class);
		add.findViewById(R.id.ll_choose_contacts).performClick();
		// Position 0 in the contact chooser is 张三, the only contact.
		choose(add, ContactChooseActivity.class, 0);
		assertEquals("张三", text(add, R.id.tv_contact_name));
		System.setProperty("location.fix", "广东省,深圳市,广东省深圳市南山区,22.54,113.93");
		add.findViewById(R.id.ll_get_place).performClick();
		StandIn.waitFor(() -> "广东省深圳市南山区".equals(text(add, R.id.tv_place_content)));
		add.findViewById(R.id.iv_add_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice_camera).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));
		save(add);
		StandIn.waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		controller.pause().resume(); // back on the tab
		StandIn.waitFor(() -> list().getCount() == 2);
		// The new record has only a picture and 张三, so it comes first with empty text, above the
		// old record.
		assertEquals(List.of("今天||张三", "|旧记录|"), rows());
		assertEquals("广东省深圳市南山区", ((TextView) row(0).findViewById(R.id.tv_record_place)).getText().toString());
		// the picture-only row drawn in the old record's recycled row keeps none of its text
		assertEquals("今天||张三", shown(list().getAdapter().getView(0, row(1), list())));
		// Tapping the picture starts the full-size viewer.
		row(0).findViewById(R.id.record_pic).performClick();
		assertEquals(ContactRecordImageViewActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editsARecordFromItsMenu() throws Exception {
		record(zhang, "见了张三，");
		openTab(1);
		longPress(0, "编辑");
		ContactMyRecordEditActivity edit = open(activity, ContactMyRecordEditActivity.class);
		assertEquals("张三", text(edit, R.id.tv_contact_name));
		assertEquals("深圳市南山区", text(edit, R.id.tv_place_content));
		edit.findViewById(R.id.ll_offen_used).performClick();
		// The fourth phrase is appended to the existing text, so 见了张三， becomes 见了张三，在一起喝了咖啡.
		choose(edit, ChooseOffenUsedActivity.class, 3);
		save(edit);
		StandIn.waitFor(edit::isFinishing);
		controller.pause().resume();
		StandIn.waitFor(() -> rows().equals(List.of("今天|见了张三，在一起喝了咖啡|张三")));
	}

	@Test
	public void deletesARecordFromItsMenu() throws Exception {
		record("0", "记录1");
		record("0", "记录2");
		openTab(2);
		delete(0);
		StandIn.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list().getCount());
		assertEquals(List.of("今天|记录1|"), rows());
		// The server also holds just one record afterwards, in the first day group of
		// getallrecordlist.
		assertEquals(1, StandIn.post("getallrecordlist.json", "userid", user.getSysid(), "pageNum", "1")
				.getJSONArray("list").getJSONObject(0).getJSONArray("array").size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aRecordWithoutADateAboveADatedOne() throws Exception {
		record("0", "记录1");
		openTab(1);
		Record undated = new Record();
		undated.setContent("无日期");
		((ArrayAdapter<Record>) list().getAdapter()).insert(undated, 0);
		assertEquals(List.of("|无日期|", "今天|记录1|"), rows());
	}

	@Test
	public void anEmptyPageKeepsTheList() throws Exception {
		record("0", "记录1");
		openTab(1);
		pullUp();
		AbPullToRefreshView pullView = (AbPullToRefreshView) view(R.id.mPullRefreshView);
		assertEquals(View.VISIBLE, pullView.getFooterView().getVisibility()); // page 2 asked for
		// When the empty second page is answered the footer hides, and the single row stays as it
		// was.
		StandIn.waitFor(() -> pullView.getFooterView().getVisibility() == View.GONE);
		assertEquals(1, list().getCount());
		assertEquals(List.of("今天|记录1|"), rows());
	}

	@Test
	public void aRefusedDeleteSaysSoThenARefreshEmptiesTheList() throws Exception {
		String id = record("0", "记录1");
		openTab(1);
		StandIn.post("deleterecord.json", "recordid", id); // deleted elsewhere meanwhile
		delete(0);
		StandIn.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		// A refused delete keeps the row in the list.
		assertEquals(1, list().getCount());
		controller.pause().resume(); // the refresh finds nothing: the row goes at once
		assertEquals(0, list().getCount());
	}
}
