/*
 * Exercises the contacts home. Contacts are created through StandIn.post after sign-in,
 * ContactMainActivity is opened, and the test reads the list of the "ContactMainFragment" fragment
 * and the group menu of "ContactMainLeftFragment". Sorting is chosen through the title's popup and
 * importing through the right button's popup; names() and places() read the results back.
 * PhoneBook answers the device's address-book query with rows a test adds, and cached() counts
 * contacts the app keeps locally, which tests wait on before acting on cached data. The
 * "location.fix" property gives the place sort a current location and is cleared after each test.
 */
package com.nortatec.maipian.app.modules.contacts.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.titlebar.AbTitleBar;
import com.nortatec.maipian.R;
import com.nortatec.maipian.StandIn;
import com.nortatec.maipian.app.model.contacts.Contact;
import com.nortatec.maipian.app.model.personal.User;
import com.nortatec.maipian.app.modules.contacts.activity.ContactMainActivity;
import com.nortatec.maipian.app.modules.contacts.utils.ContactUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactMainFragmentTest {

	private User user;
	private ContactMainActivity activity;

	// The phone's address book, as the contacts provider of a device answers the app's query.
	public static class PhoneBook extends ContentProvider {
		/**
		 * Every query returns this same cursor, whatever the uri, projection or selection; a test
		 * adds name and number rows to it before the app reads it.
		 */
		final MatrixCursor rows = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return rows;
		}

		/**
		 * The remaining operations change nothing and return null or 0.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		user = StandIn.signIn();
	}

	@After
	public void tearDown() {
		System.clearProperty("location.fix");
	}

	/**
	 * Creates a contact on the server with the given remark and a fresh phone number, appends any
	 * extra key/value pairs, and returns its sysid. For example add("张三", "address", "北京市朝阳区")
	 * posts userid, remark, tel and address.
	 */
	private String add(String name, String... fields) throws IOException {
		List<String> f = new ArrayList<>(List.of("userid", user.getSysid(), "remark", name, "tel", StandIn.newPhone()));
		f.addAll(List.of(fields));
		return StandIn.post("addcontact.json", f.toArray(new String[0])).getJSONObject("relation").getString("sysid");
	}

	/**
	 * Reads one field of a contact straight from the server; the IOException is rethrown unchecked
	 * so this can be called inside waitFor lambdas.
	 */
	private static String field(String id, String name) {
		try {
			return StandIn.post("getrelation.json", "relationid", id).getJSONObject("relation").getString(name);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Builds a new activity, replacing the field, and waits until the list holds exactly count
	 * rows, so a test acts only after the server's contacts have loaded.
	 */
	private ListView open(int count) throws Exception {
		activity = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		ListView list = (ListView) view(R.id.list);
		StandIn.waitFor(() -> list.getAdapter().getCount() == count);
		return list;
	}

	/**
	 * Looks up views inside one fragment found by its tag, because both fragments hold a view with
	 * the id R.id.list.
	 */
	private View view(int id) {
		return activity.getSupportFragmentManager().findFragmentByTag("ContactMainFragment").getView().findViewById(id);
	}

	private View menu(int id) {
		return activity.getSupportFragmentManager().findFragmentByTag("ContactMainLeftFragment").getView().findViewById(id);
	}

	/**
	 * The title bar is the first child of the titleBar container.
	 */
	private AbTitleBar bar() {
		return (AbTitleBar) ((ViewGroup) activity.findViewById(R.id.titleBar)).getChildAt(0);
	}

	// Opens the title's sort popup (or the right button's popup) and taps an item.
	private void popup(View opener, int item) {
		// Takes the application's latest popup window, so the opener must show its popup within
		// the click.
		opener.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	private void importFromRightPopup() {
		// The import entry is in the popup opened by the first child of the title bar's third
		// child.
		popup(((ViewGroup) bar().getChildAt(2)).getChildAt(0), R.id.ll_import_contact);
	}

	/**
	 * Builds each row's view afresh from the adapter instead of reading on-screen children, so
	 * rows out of view count too.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
		return names;
	}

	// Each place group as "label|names".
	private List<String> places() {
		ExpandableListView view = (ExpandableListView) view(R.id.list_place);
		ExpandableListAdapter places = view.getExpandableListAdapter();
		List<String> groups = new ArrayList<>();
		for (int g = 0; g < places.getGroupCount(); g++) {
			// For example, a group labelled "北京市 (2)" with children 甲 and 乙 gives "北京市 (2)|甲|乙".
			StringBuilder s = new StringBuilder(((TextView) places.getGroupView(g, false, null, view)
					.findViewById(R.id.tv_contact_place)).getText());
			for (int c = 0; c < places.getChildrenCount(g); c++)
				s.append('|').append(((TextView) places.getChildView(g, c, false, null, view).findViewById(R.id.name)).getText());
			groups.add(s.toString());
		}
		return groups;
	}

	/**
	 * Counts the contacts ContactUtil.queryContact returns for "Contact" with every other argument
	 * null.
	 */
	private static int cached() {
		return ContactUtil.queryContact(RuntimeEnvironment.getApplication(), "Contact", null, null, null, null, null, null).size();
	}

	@Test
	public void byCountPutsTenAboveNineFromTheCache() throws Exception {
		StandIn.post("updatetelnum.json", "relationid", add("甲"), "telnum", "9");
		StandIn.post("updatetelnum.json", "relationid", add("乙"), "telnum", "10");
		add("丙");
		ListView list = open(3);
		// The count sort reads the local cache, so all three contacts must be there before it is
		// chosen.
		StandIn.waitFor(() -> cached() == 3);
		popup(bar().getTitleTextButton(), R.id.ll_sort_by_times);
		// Call counts 9 and 10 must compare as numbers: as text "9" would sort above "10". The
		// order 乙 (10), 甲 (9), then 丙 (no count) proves a numeric sort.
		StandIn.waitFor(() -> names(list).equals(List.of("乙", "甲", "丙")));
		assertEquals(activity.getString(R.string.contact_list_sort_by_times), bar().getTitleTextButton().getText().toString());
	}

	@Test
	public void byPlaceGroupsTheServersContactsByProvinceTheFixsFirst() throws Exception {
		System.setProperty("location.fix", "广东省,深圳市,广东省深圳市南山区,22.54,113.93");
		add("张三", "address", "北京市朝阳区");
		add("李四", "address", "广东省深圳市南山区");
		add("王五");
		open(3);
		popup(bar().getTitleTextButton(), R.id.ll_sort_by_place);
		StandIn.waitFor(() -> places().size() == 3);
		// The province of the fix, 广东省, comes first even though 北京市 was added first. A contact
		// without an address falls under 未知, and each label carries its member count.
		assertEquals(List.of("广东省 (1)|李四", "北京市 (1)|张三", "未知 (1)|王五"), places());
		assertEquals(activity.getString(R.string.contact_list_place_sort), bar().getTitleTextButton().getText().toString());
	}

	@Test
	public void withoutALocationFixThePlacesStillCome() throws Exception {
		add("张三", "address", "北京市朝阳区");
		add("李四");
		open(2);
		popup(bar().getTitleTextButton(), R.id.ll_sort_by_place);
		StandIn.waitFor(() -> places().size() == 2);
		// Without a fix the groups still appear, in this order, and the loading overlay is hidden.
		assertEquals(List.of("北京市 (1)|张三", "未知 (1)|李四"), places());
		assertEquals(View.GONE, view(R.id.ll_loading).getVisibility());
	}

	@Test
	public void aPlaceRowWithoutALevelShowsNoCareOfTheRowItReuses() throws Exception {
		StandIn.post("editlevel.json", "relationid", add("甲", "address", "北京市朝阳区"), "level", "1");
		add("乙", "address", "北京市朝阳区");
		open(2);
		popup(bar().getTitleTextButton(), R.id.ll_sort_by_place);
		StandIn.waitFor(() -> places().equals(List.of("北京市 (2)|甲|乙")));
		ExpandableListView view = (ExpandableListView) view(R.id.list_place);
		ExpandableListAdapter places = view.getExpandableListAdapter();
		((Contact) places.getChild(0, 1)).setV_level(null);
		// Passing 甲's row as the convertView makes the adapter reuse a view that shows care, so
		// the checks below catch any state left over from 甲.
		View row = places.getChildView(0, 1, false, places.getChildView(0, 0, false, null, view), view);
		assertEquals(View.GONE, row.findViewById(R.id.care_imageview).getVisibility());
		assertEquals(activity.getString(R.string.contact_list_addcare), ((TextView) row.findViewById(R.id.text_care)).getText().toString());
	}

	@Test
	public void anEmptyCareListSaysSo() throws Exception {
		add("张三");
		ListView list = open(1);
		// Tapping the care filter in the left menu with nobody cared for must toast, empty the
		// list and hide the loading overlay.
		menu(R.id.tv_care).performClick();
		StandIn.waitFor(() -> ShadowToast.showedToast("您还没有关注的联系人"));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, view(R.id.ll_loading).getVisibility());
	}

	@Test
	public void importsThePhonesContactsAndShowsASmartGroup() throws Exception {
		add("张三", "company", "脉片科技");
		add("李四", "company", "脉片科技");
		// Registering PhoneBook under ContactsContract.AUTHORITY makes the app's address-book
		// query reach it, so its two rows are what the import picks up.
		PhoneBook phone = Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY).get();
		phone.rows.addRow(new Object[] { "王五", StandIn.newPhone() });
		phone.rows.addRow(new Object[] { "赵六", StandIn.newPhone() });
		ListView list = open(2);
		importFromRightPopup();
		// After the import the list holds server and phone contacts together: 李四, 王五, 张三, 赵六,
		// which is pinyin order (li, wang, zhang, zhao).
		StandIn.waitFor(() -> names(list).equals(List.of("李四", "王五", "张三", "赵六")));
		ListView groups = (ListView) menu(R.id.list);
		// The two contacts sharing the company 脉片科技 form one group in the menu. Clicking it once
		// all four are cached narrows the list to those two.
		StandIn.waitFor(() -> groups.getAdapter().getCount() == 1);
		View group = groups.getAdapter().getView(0, null, groups);
		assertEquals("脉片科技", ((TextView) group.findViewById(R.id.group_name)).getText().toString());
		StandIn.waitFor(() -> cached() == 4);
		groups.performItemClick(group, 0, 0);
		StandIn.waitFor(() -> names(list).equals(List.of("李四", "张三")));
	}

	@Test
	public void aFailedImportLeavesNoOverlay() throws Exception {
		open(0);
		// The import prompt appears only after the first, empty load has answered, so the import
		// starts after it.
		StandIn.waitFor(() -> view(R.id.ll_import_contacts).getVisibility() == View.VISIBLE);
		// No contacts provider answers: no address book is sent and the server refuses the import.
		importFromRightPopup();
		StandIn.waitFor(() -> ShadowToast.showedToast("通讯录格式错误"));
		assertEquals(View.GONE, view(R.id.ll_loading).getVisibility());
	}

	// The list's first row as shown, after the looper has run.
	private static View shown(ListView list, int id) {
		// Idling the main looper lays the list out, so getChildAt(0) is the live row on screen;
		// the clicks below need it, because a view from getAdapter().getView is not attached to
		// the list.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(0).findViewById(id);
	}

	@Test
	public void rowActionsCareTwiceCallAndText() throws Exception {
		String id = add("张三");
		String tel = field(id, "tel");
		ListView list = open(1);
		shown(list, R.id.contact_person_imageview).performClick();
		shown(list, R.id.image_care).performClick();
		// Each care tap toggles v_level on the server between 1 and 0, and the row's icon and
		// label follow.
		StandIn.waitFor(() -> "1".equals(field(id, "v_level")));
		assertEquals(View.VISIBLE, shown(list, R.id.care_imageview).getVisibility());
		assertEquals(activity.getString(R.string.contact_list_cancelcare), ((TextView) shown(list, R.id.text_care)).getText().toString());
		shown(list, R.id.image_care).performClick();
		StandIn.waitFor(() -> "0".equals(field(id, "v_level")));
		assertEquals(View.GONE, shown(list, R.id.care_imageview).getVisibility());
		assertEquals(activity.getString(R.string.contact_list_addcare), ((TextView) shown(list, R.id.text_care)).getText().toString());

		shown(list, R.id.image_call).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		// The call intent is ACTION_CALL on tel: with the contact's stored number. Each call
		// raises telnum by one, so two taps show 致电2次.
		assertEquals(Intent.ACTION_CALL + " tel:" + tel, call.getAction() + " " + call.getData());
		StandIn.waitFor(() -> "1".equals(field(id, "telnum")));
		shown(list, R.id.image_call).performClick();
		StandIn.waitFor(() -> "2".equals(field(id, "telnum")));
		assertEquals("致电2次", ((TextView) shown(list, R.id.text_call_num)).getText().toString());
		shown(list, R.id.image_message).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		// The message button opens ACTION_SENDTO on smsto: and counts once in notenum.
		assertEquals(Intent.ACTION_SENDTO + " smsto:" + tel, sms.getAction() + " " + sms.getData());
		StandIn.waitFor(() -> "1".equals(field(id, "notenum")));
	}

	@Test
	public void careOnARowOfAFreshServerListSurvivesAReload() throws Exception {
		String id = add("张三");
		ListView list = open(1);
		StandIn.waitFor(() -> cached() == 1);
		shown(list, R.id.image_care).performClick();
		StandIn.waitFor(() -> "1".equals(field(id, "v_level")));
		// open(1) builds a new home screen, so the icon shows only if the care reached the data
		// the reload reads.
		assertEquals(View.VISIBLE, shown(open(1), R.id.care_imageview).getVisibility());
	}

	@Test
	public void byCountFromAnEmptyCacheThenTheDefaultList() throws Exception {
		ListView list = open(0);
		// The first load's empty answer is in before the contacts are added.
		StandIn.waitFor(() -> view(R.id.ll_import_contacts).getVisibility() == View.VISIBLE);
		add("乙");
		add("甲");
		// The count sort now starts from an empty cache yet must show the two contacts added
		// since. The default sort then lists 甲 before 乙 and has cached both.
		popup(bar().getTitleTextButton(), R.id.ll_sort_by_times);
		StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
		popup(bar().getTitleTextButton(), R.id.ll_sort_default);
		StandIn.waitFor(() -> names(list).equals(List.of("甲", "乙")) && cached() == 2);
		assertEquals(View.GONE, view(R.id.ll_loading).getVisibility());
	}
}
