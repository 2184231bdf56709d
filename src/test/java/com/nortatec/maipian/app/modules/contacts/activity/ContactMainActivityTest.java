/*
 * Tests the home contact list for a freshly signed-in user. Contacts are added on the server, the
 * activity is built, and rows reads each row back through the adapter as "header|name". One test
 * checks the sort order, the letter headers, the pinyin search and the double back press needed to
 * exit. The other checks that a contact already in the local database is listed instead of the
 * server's.
 */
package com.nortatec.maipian.app.modules.contacts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortatec.maipian.R;
import com.nortatec.maipian.StandIn;
import com.nortatec.maipian.app.db.ContactInsideDao;
import com.nortatec.maipian.app.model.contacts.Contact;
import com.nortatec.maipian.app.model.personal.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactMainActivityTest {

	private User user;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		user = StandIn.signIn();
	}

	private void add(String name) throws Exception {
		StandIn.post("addcontact.json", "userid", user.getSysid(), "remark", name, "tel", StandIn.newPhone());
	}

	// The contact list's own views (the left menu has a list with the same id).
	private static View view(ContactMainActivity activity, int id) {
		return activity.getSupportFragmentManager().findFragmentByTag("ContactMainFragment").getView().findViewById(id);
	}

	// What the list shows, row by row: "header|name", with an empty header where none shows.
	private static List<String> rows(ContactMainActivity activity) {
		ListView list = (ListView) view(activity, R.id.list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh row for each position, so no view
			// state carries over from one row to the next.
			View row = list.getAdapter().getView(i, null, list);
			TextView header = (TextView) row.findViewById(R.id.header);
			rows.add((header.getVisibility() == View.VISIBLE ? header.getText() : "") + "|"
					+ ((TextView) row.findViewById(R.id.name)).getText());
		}
		return rows;
	}

	@Test
	public void showsTheServersContactsSortedWithHeadersAndFindsOneByPinyin() throws Exception {
		for (String name : new String[] { "1号", "9号", "张三", "李四" })
			add(name);
		ContactMainActivity activity = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		StandIn.waitFor(() -> ((ListView) view(activity, R.id.list)).getAdapter().getCount() == 4);
		// Letter groups come first and names not starting with a letter share the # group. 9号
		// shows no header because it follows 1号 in that same group.
		assertEquals(List.of("L|李四", "Z|张三", "#|1号", "|9号"), rows(activity));
		assertEquals(View.VISIBLE, view(activity, R.id.iv_firstin).getVisibility());

		((EditText) view(activity, R.id.query)).setText("zhang");
		// Typing zhang filters by pinyin, leaving only 张三.
		assertEquals(List.of("Z|张三"), rows(activity));

		activity.onBackPressed();
		// The first back press only warns with a toast; the second one finishes the activity.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theLocalContactsComeFirst() throws Exception {
		add("张三");
		Contact local = new Contact();
		local.setRemark("王五");
		local.setAlphabetname("W");
		ContactInsideDao dao = new ContactInsideDao(RuntimeEnvironment.getApplication());
		// The local row is written straight through the DAO before the activity is built.
		dao.startWritableDatabase(false);
		dao.insert(local);
		dao.closeDatabase();
		ContactMainActivity activity = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		StandIn.waitFor(() -> ((ListView) view(activity, R.id.list)).getAdapter().getCount() > 0);
		// Only the local row is listed; the server's 张三 does not appear.
		assertEquals(List.of("W|王五"), rows(activity));
	}
}
