/*
 * Tests the contact detail screen against one relation set up before each test. A second account
 * named 李四 is added as the signed-in user's contact 老李, with job, company and email, and the
 * returned relation is also cached locally. The tests cover calling, texting, mailing, caring for,
 * editing and deleting the contact; paging, sharing, editing and deleting its records through the
 * long-press menu; a contact passed in straight from a server row; and refusals and offline
 * behaviour. server reads the relation back through getrelation.json, so each step can be checked
 * on the server side as well as on screen.
 */
package com.nortatec.maipian.app.modules.contacts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatec.maipian.R;
import com.nortatec.maipian.StandIn;
import com.nortatec.maipian.app.model.contacts.Contact;
import com.nortatec.maipian.app.model.contacts.Record;
import com.nortatec.maipian.app.model.personal.User;
import com.nortatec.maipian.app.modules.contacts.utils.ContactUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {

	/**
	 * The Robolectric application is the context for the cache reads and writes and for the intent
	 * built in open.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private User user;
	private String sysid, tel;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		user = StandIn.signIn();
		tel = StandIn.newPhone();
		// The new account gets the real name 李四, which the detail shows after the remark as
		// "老李(李四)".
		StandIn.post("updateuserinfo.json", "userid", StandIn.register(tel, "pw").getString("sysid"), "truename", "李四");
		JSONObject rel = StandIn.post("addcontact.json", "userid", user.getSysid(), "tel", tel, "remark", "老李", "post", "经理",
				"company", "脉片", "email", "li@example.com").getJSONObject("relation");
		sysid = rel.getString("sysid");
		// the contact list caches the relations it shows and opens the detail with the cached row
		Contact contact = JSON.toJavaObject(rel, Contact.class);
		ContactUtil.setContactHeader(contact);
		ContactUtil.insertContact(app, contact);
	}

	private ActivityController<ContactDetailActivity> open() {
		// The extra is read back from the cache, not taken from rel, so the row passed in carries
		// its local id.
		Intent intent = new Intent(app, ContactDetailActivity.class).putExtra("contact", ContactUtil.getContactByRetionId(app, sysid));
		return Robolectric.buildActivity(ContactDetailActivity.class, intent).setup();
	}

	private JSONObject server() {
		try {
			// Returns the whole reply, so callers can read either its "code" or its "relation".
			return StandIn.post("getrelation.json", "relationid", sysid);
		} catch (IOException e) {
			// The checked IOException is wrapped so server can be called inside the lambdas given
			// to waitFor.
			throw new UncheckedIOException(e);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// the title bar's right button opens a popup with edit and delete
	private void popup(ContactDetailActivity a, int id) {
		((ViewGroup) a.getTitleBar().getChildAt(2)).getChildAt(0).performClick();
		// The popup is reached as the application's latest popup window; id picks edit (ll_bianji)
		// or delete (ll_shanchu).
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	// the long-press menu on a record row
	private static void longPressMenu(ContactDetailActivity a, ListView list, int position, int item) {
		// No context menu is opened. The row's menu info is attached to a RoboMenuItem with id
		// item, and onContextItemSelected is called directly. The tests use 1 for share, 2 for
		// edit and 3 for delete.
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list, position, 0);
		MenuItem menuItem = new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
		a.onContextItemSelected(menuItem);
	}

	@Test
	public void callsTextsMailsCaresEditsAndDeletesTheContact() throws Exception {
		ContactDetailActivity a = open().get();
		assertEquals("老李(李四)", text(a, R.id.name));
		assertEquals("经理", text(a, R.id.job));
		assertEquals("脉片", text(a, R.id.company));
		assertEquals("0次", text(a, R.id.tv_call));
		a.findViewById(R.id.ll_call).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + tel, call.getDataString());
		a.findViewById(R.id.ll_message).performClick();
		assertEquals("smsto:" + tel, shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.ll_mail).performClick();
		assertEquals("mailto:li@example.com", shadowOf(a).getNextStartedActivity().getDataString());
		// The test waits until the server's call count telnum and message count notenum both read
		// 1.
		StandIn.waitFor(() -> "1".equals(server().getJSONObject("relation").getString("telnum"))
				&& "1".equals(server().getJSONObject("relation").getString("notenum")));

		// care: editlevel, then the contact is fetched again and shown
		a.findViewById(R.id.iv_add_care).performClick();
		// The message count reaching 1次 on screen shows that the contact was fetched again after
		// the care request.
		StandIn.waitFor(() -> "1次".equals(text(a, R.id.tv_message)));
		assertEquals("1次", text(a, R.id.tv_call));
		assertEquals("1", server().getJSONObject("relation").getString("v_level"));
		// The care icon switches to the cancel-care drawable, and the cached row picks up the new
		// v_level too.
		assertEquals(R.drawable.contact_cancel_care, shadowOf(((ImageView) a.findViewById(R.id.iv_add_care)).getDrawable()).getCreatedFromResId());
		assertEquals("1", ContactUtil.getContactByRetionId(a, sysid).getV_level());

		// edit: an unchanged name stays the remark; a cancelled camera starts no crop
		popup(a, R.id.ll_bianji);
		Intent editIntent = shadowOf(a).getNextStartedActivity();
		ContactEditActivity edit = Robolectric.buildActivity(ContactEditActivity.class, editIntent).setup().get();
		// The edit screen shows the remark 老李, not the real name 李四.
		assertEquals("老李", text(edit, R.id.name));
		edit.findViewById(R.id.avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice_camera).performClick();
		Intent camera = shadowOf(edit).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(edit).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(edit).getNextStartedActivity());
		((EditText) edit.findViewById(R.id.company)).setText("新公司");
		((ViewGroup) edit.getTitleBar().getChildAt(2)).getChildAt(0).performClick();
		StandIn.waitFor(edit::isFinishing);
		JSONObject saved = server().getJSONObject("relation");
		assertEquals("老李", saved.getString("remark"));
		assertEquals("新公司", saved.getString("company"));
		// The cached row also holds the new company, so the edit is written to the local cache as
		// well as to the server.
		assertEquals("新公司", ContactUtil.getContactByRetionId(a, sysid).getCompany());

		// delete: gone from the server and from the local cache, the screen closes
		popup(a, R.id.ll_shanchu);
		confirm();
		StandIn.waitFor(a::isFinishing);
		// getrelation answers code "0" once the relation is gone.
		assertEquals("0", server().getString("code"));
		assertNull(ContactUtil.getContactByRetionId(a, sysid));
	}

	@Test
	public void pagesSharesEditsAndDeletesTheContactsRecords() throws Exception {
		List<String> ids = new ArrayList<>();
		// Eleven records fill a first page of ten and leave one for page 2.
		for (int i = 1; i <= 11; i++) {
			ids.add(StandIn.post("addrecord.json", "userid", user.getSysid(), "relationid", sysid, "words", "跟进" + i)
					.getJSONObject("record").getString("sysid"));
		}
		ActivityController<ContactDetailActivity> controller = open();
		ContactDetailActivity a = controller.get();
		ListView list = a.findViewById(R.id.list);
		StandIn.waitFor(() -> list.getCount() == 10);
		// Records are listed newest first, so 跟进11, the last one added, is on top.
		assertEquals("跟进11", ((Record) list.getItemAtPosition(0)).getContent());
		// a pull up at the end of the list loads page 2
		list.setSelection(9);
		// Row 9 is brought into view, and that is awaited, before the drag, so the drag starts at
		// the list's end.
		StandIn.waitFor(() -> list.getLastVisiblePosition() == 9);
		AbPullToRefreshView pull = a.findViewById(R.id.mPullRefreshView);
		long t = SystemClock.uptimeMillis();
		// A drag from y 300 to y 100 is a 200-pixel pull up, fed to the refresh view as down, move
		// and up events.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100, 0));
		StandIn.waitFor(() -> list.getCount() == 11);

		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		// Counts are compared with the value read here, not with zero.
		int opened = share.getShareOpenCount();
		longPressMenu(a, list, 0, 1);
		assertEquals(opened + 1, share.getShareOpenCount());
		assertEquals("跟进11", share.getShareMedias().get(0).getShareContent());

		longPressMenu(a, list, 0, 2);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(ContactRecordEditActivity.class.getName(), edit.getComponent().getClassName());
		// ids.get(10) is the sysid of 跟进11, the record at row 0.
		assertEquals(ids.get(10), ((Record) edit.getSerializableExtra("record")).getSysid());

		longPressMenu(a, list, 0, 3);
		confirm();
		StandIn.waitFor(() -> list.getCount() == 10);
		assertEquals("跟进10", ((Record) list.getItemAtPosition(0)).getContent());
		// Page 1 on the server holds ten records under relationList[0].array after the delete.
		assertEquals(10, StandIn.post("getrecordlist.json", "relationid", sysid, "pageNum", "1").getJSONArray("relationList")
				.getJSONObject(0).getJSONArray("array").size());

		// the rest deleted elsewhere: the refresh on return clears the list at once and it stays empty
		for (String id : ids.subList(0, 10)) {
			StandIn.post("deleterecord.json", "recordid", id);
		}
		controller.pause().resume();
		// The count is checked twice: straight after resume, and again once the header view has
		// hidden, which is after the refresh has been handled.
		assertEquals(0, list.getCount());
		StandIn.waitFor(() -> pull.getHeaderView().getVisibility() == View.GONE);
		assertEquals(0, list.getCount());
	}

	@Test
	public void aCallOnTheFetchedContactKeepsTheCachedRowAndTheHomeListLoads() throws Exception {
		// a row of a fresh server list has no local id: the detail fetches the contact
		Contact row = JSON.toJavaObject(server().getJSONObject("relation"), Contact.class);
		// The server's call count is set to 5 after the row was taken, so 5次 can only show once
		// the screen has fetched the contact itself.
		StandIn.post("updatetelnum.json", "relationid", sysid, "telnum", "5");
		ContactDetailActivity a = Robolectric.buildActivity(ContactDetailActivity.class,
				new Intent(app, ContactDetailActivity.class).putExtra("contact", row)).setup().get();
		StandIn.waitFor(() -> "5次".equals(text(a, R.id.tv_call)));
		a.findViewById(R.id.ll_call).performClick();
		// The call raises the count to 6 in the cached row under the same relation id.
		assertEquals("6", ContactUtil.getContactByRetionId(app, sysid).getTelnum());
		ContactMainActivity home = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		ListView list = home.getSupportFragmentManager().findFragmentByTag("ContactMainFragment").getView().findViewById(R.id.list);
		// The home list then loads with the single contact.
		StandIn.waitFor(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void aRefusedCareShowsTheServersMessage() throws Exception {
		ContactDetailActivity a = open().get();
		// The relation is deleted on the server after the screen opened, so the care request is
		// refused with the missing-contact message.
		StandIn.post("delrelationbyid.json", "relationid", sysid);
		a.findViewById(R.id.iv_add_care).performClick();
		StandIn.waitFor(() -> "联系人不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void withoutNetworkCareAndDeleteSayYouAreOfflineAndSendNothing() throws Exception {
		ContactDetailActivity a = open().get();
		StandIn.network(a, false);
		a.findViewById(R.id.iv_add_care).performClick();
		assertEquals(a.getString(R.string.network_disconnect), ShadowToast.getTextOfLatestToast());
		// The reset means the next check can only pass if the delete choice shows its own toast.
		ShadowToast.reset();
		popup(a, R.id.ll_shanchu);
		// No confirm is tapped: the offline toast must come from the delete choice itself.
		assertEquals(a.getString(R.string.network_disconnect), ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		// v_level is still 0, so the care request never reached the server.
		assertEquals("0", server().getJSONObject("relation").getString("v_level"));
		assertFalse(a.isFinishing());
	}
}
