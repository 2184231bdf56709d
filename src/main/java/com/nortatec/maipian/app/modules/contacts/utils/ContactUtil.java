/*
 * Static helpers over the locally stored Contact and ContactGroup tables, plus the naming and
 * ordering used to show contacts in an indexed list. Reads go through queryContact, which maps
 * every column of each matching row into a new Contact. Writes go through a ContactInsideDao that
 * each method creates, opens and closes itself, so no handle or other state is kept between calls.
 * Before an update or delete, takeCachedRow fills a missing id and index letter from the row with
 * the same sysid. setContactHeader sets the index letter that sortByAlphaname orders by, with
 * getContactDisplayName breaking ties.
 */
package com.nortatec.maipian.app.modules.contacts.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ab.util.AbLogUtil;
import com.nortatec.maipian.app.db.ContactGroupInsideDao;
import com.nortatec.maipian.app.db.ContactInsideDao;
import com.nortatec.maipian.app.global.helper.DBInsideHelper;
import com.nortatec.maipian.app.model.contacts.Contact;
import com.nortatec.maipian.app.model.contacts.ContactGroup;
import com.nortatec.maipian.core.utils.pinyin.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContactUtil {
	
	/**
	 * Five distinct int codes, 0 through 4; nothing else in this class reads them.
	 */
	public static final int ADD_CONTACT  = 0;
	
	public static final int Edit_ME  = 1;
	
	public static final int EDIT_RECORD  = 2;
	
	public static final int ADD_RECORD  = 3;
	
	public static final int RECORD_DETAIL  = 4;

	/**
	 *更新单个名片
	 */
	public static void updateContact(Context context,Contact contact){
		// Each helper creates a fresh DAO, opens the database, does one operation and closes it
		// again. Nothing stays open between calls.
		// The row is written with the cached letter, and the contact keeps the one it is shown
		// with (none in the by-count list).
		String letter = contact.getAlphabetname();
		takeCachedRow(context, contact);
		ContactInsideDao contactIndideDao = new ContactInsideDao(context);
		contactIndideDao.startReadableDatabase();
		contactIndideDao.startWritableDatabase(false);
		contactIndideDao.update(contact);
		contactIndideDao.closeDatabase();
		contact.setAlphabetname(letter);
	}

	/**
	 * A contact parsed from a server answer has no local row id and no index letter: both are
	 * taken from the cached row with the same sysid, so the write lands on that row and keeps its
	 * letter.
	 */
	private static void takeCachedRow(Context context, Contact contact) {
		// A contact that already has both a non-zero id and a letter needs no lookup, so no
		// database read happens.
		if (contact.getId() != 0 && !TextUtils.isEmpty(contact.getAlphabetname())) {
			return;
		}
		// With no cached row for that sysid the contact is left unchanged; otherwise only the
		// missing id or letter is taken, so values already set are kept.
		Contact cached = getContactByRetionId(context, contact.getSysid());
		if (cached != null) {
			if (contact.getId() == 0) {
				contact.setId(cached.getId());
			}
			if (TextUtils.isEmpty(contact.getAlphabetname())) {
				contact.setAlphabetname(cached.getAlphabetname());
			}
		}
	}

	/**
	 * 添加单个名片
	 */
	public static void insertContact(Context context,Contact contact) {
		ContactInsideDao contactIndideDao = new ContactInsideDao(context);
		contactIndideDao.startReadableDatabase();
		contactIndideDao.startWritableDatabase(false);
		// A failed insert is only logged; the caller gets no result and cannot tell it apart from
		// success.
		long insertId = contactIndideDao.insert(contact);
		if(insertId == -1) {//没有插入成功
			AbLogUtil.i(context, "联系人插入数据库失败");
		}
		contactIndideDao.closeDatabase();
	}


	/**
	 * 查询出v_level为1的名片
	 */
	public static List<Contact> getContactByLevel(Context context) {
		// v_level is matched as the string "1". No orderBy is passed, so rows come in cursor
		// order, and the list is empty, not null, when nothing matches.
		List<Contact> contactList = queryContact(context, "Contact", null, "v_level = ?", new String [] { "1" }, null, null, null);
		return contactList;
	}

	/**
	 * 通过sysid查询单个名片
	 */
	public static Contact getContactByRetionId(Context context,
			String retionid) {
		// When several rows share the sysid only the first in cursor order is returned; no match
		// gives null.
		List<Contact> contactList = queryContact(context, "Contact", null,
				"sysid = ?", new String[] { retionid }, null, null, null);
		if (contactList != null && contactList.size() > 0) {
			return contactList.get(0);
		} else {
			return null;
		}
	}
	
	
	/**
	 * Runs SQLiteDatabase.query with the given arguments and builds one Contact per row, reading
	 * each column by name. The returned list is never null, and the cursor and database are closed
	 * in finally on every path after the query.
	 */
	public static List<Contact> queryContact(Context context, String table,
			String[] columns, String selection, String[] selectionArgs, String group, String having,
			String orderBy) {
		List<Contact> contactList = new ArrayList<Contact>();
		// A new helper per call; the database it opens is closed below, so a caller never holds
		// it.
		DBInsideHelper dbHelper = new DBInsideHelper(context); //创建DBInsideHelper对象
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(table, columns, selection, selectionArgs,
				group, having, orderBy);
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor
							.getColumnIndex("id"));
					String alphabetname = cursor.getString(cursor
							.getColumnIndex("alphabetname"));
					String nickname = cursor.getString(cursor
							.getColumnIndex("nickname"));
					String province = cursor.getString(cursor
							.getColumnIndex("province"));
					String city = cursor.getString(cursor
							.getColumnIndex("city"));
					String country = cursor.getString(cursor
							.getColumnIndex("country"));
					String headimgurl = cursor.getString(cursor
							.getColumnIndex("headimgurl"));
					String privilege = cursor.getString(cursor
							.getColumnIndex("privilege"));
					String phonenumber = cursor.getString(cursor
									.getColumnIndex("phonenumber"));
					String birthday = cursor.getString(cursor
							.getColumnIndex("birthday"));
					String onworking = cursor.getString(cursor
									.getColumnIndex("onworking"));
					String constellation = cursor.getString(cursor
							.getColumnIndex("constellation"));
					String remark = cursor.getString(cursor
									.getColumnIndex("remark"));

					String truename = cursor.getString(cursor
									.getColumnIndex("truename"));
					String v_password= cursor.getString(cursor
									.getColumnIndex("v_password"));
					String unionid= cursor.getString(cursor
									.getColumnIndex("unionid"));
					String tel= cursor.getString(cursor
									.getColumnIndex("tel"));
					String create_date= cursor.getString(cursor
									.getColumnIndex("create_date"));
					String alter_date= cursor.getString(cursor
									.getColumnIndex("alter_date"));
					String initial= cursor.getString(cursor
									.getColumnIndex("initial"));
					String telnum= cursor.getString(cursor
									.getColumnIndex("telnum"));
					String gender= cursor.getString(cursor
									.getColumnIndex("gender"));
					String listid= cursor.getString(cursor
									.getColumnIndex("listid"));
					String toids= cursor.getString(cursor
									.getColumnIndex("toids"));
					String industry= cursor.getString(cursor
									.getColumnIndex("industry"));
					String sysid= cursor.getString(cursor
									.getColumnIndex("sysid"));
					String qq= cursor.getString(cursor
									.getColumnIndex("qq"));
					String head_url= cursor.getString(cursor
									.getColumnIndex("head_url"));
					String post= cursor.getString(cursor
									.getColumnIndex("post"));
					String company_address= cursor.getString(cursor
									.getColumnIndex("company_address"));
					String website= cursor.getString(cursor
									.getColumnIndex("website"));
					String ids= cursor.getString(cursor
									.getColumnIndex("ids"));
					String company_website= cursor.getString(cursor
									.getColumnIndex("company_website"));
					String wxusername= cursor.getString(cursor
									.getColumnIndex("wxusername"));
					String address= cursor.getString(cursor
									.getColumnIndex("address"));
					String latest_visit_date= cursor.getString(cursor
									.getColumnIndex("latest_visit_date"));
					String v_level= cursor.getString(cursor
									.getColumnIndex("v_level"));
					String vcardid= cursor.getString(cursor
									.getColumnIndex("vcardid"));
					String intro= cursor.getString(cursor
									.getColumnIndex("intro"));
					String email= cursor.getString(cursor
									.getColumnIndex("email"));
					String company= cursor.getString(cursor
									.getColumnIndex("company"));
					String ifupdate= cursor.getString(cursor
									.getColumnIndex("ifupdate"));
					String vuser_type= cursor.getString(cursor
									.getColumnIndex("vuser_type"));
					String telephone= cursor.getString(cursor
									.getColumnIndex("telephone"));
					String industrynum= cursor.getString(cursor
									.getColumnIndex("industrynum"));
					String latest_visit_times= cursor.getString(cursor
									.getColumnIndex("latest_visit_times"));
					String notenum= cursor.getString(cursor
									.getColumnIndex("notenum"));
					String comefrom= cursor.getString(cursor
									.getColumnIndex("comefrom"));
					// Every column read above, id and alphabetname included, is copied into the
					// new Contact, so takeCachedRow skips its lookup when both are set.
					Contact tmp = new Contact();
					tmp.setId( id );
					tmp.setAlphabetname(alphabetname);
					tmp.setAddress(address);
					tmp.setAlter_date(alter_date);
					tmp.setBirthday(birthday);
					tmp.setCity(city);
					tmp.setComefrom(comefrom);
					tmp.setCompany(company);
					tmp.setCompany_address(company_address);
					tmp.setCompany_website(company_website);
					tmp.setConstellation(constellation);
					tmp.setCountry(country);
					tmp.setCreate_date(create_date);
					tmp.setEmail(email);
					tmp.setGender(gender);
					tmp.setHead_url(head_url);
					tmp.setHeadimgurl(headimgurl);
					tmp.setIds(ids);
					tmp.setIfupdate(ifupdate);
					tmp.setIndustry(industry);
					tmp.setIndustrynum(industrynum);
					tmp.setInitial(initial);
					tmp.setIntro(intro);
					tmp.setLatest_visit_date(latest_visit_date);
					tmp.setLatest_visit_times(latest_visit_times);
					tmp.setListid(listid);
					tmp.setNickname(nickname);
					tmp.setNotenum(notenum);
					tmp.setOnworking(onworking);
					tmp.setProvince(province);
					tmp.setPhonenumber(phonenumber);
					tmp.setPost(post);
					tmp.setPrivilege(privilege);
					tmp.setQq(qq);
					tmp.setRemark(remark);
					tmp.setSysid(sysid);
					tmp.setTel(tel);
					tmp.setTelephone(telephone);
					tmp.setTelnum(telnum);
					tmp.setToids(toids);
					tmp.setTruename(truename);
					tmp.setUnionid(unionid);
					tmp.setV_level(v_level);
					tmp.setV_password(v_password);
					tmp.setVcardid(vcardid);
					tmp.setVuser_type(vuser_type);
					tmp.setWebsite(website);
					tmp.setWxusername(wxusername);
					contactList.add(tmp);
				}
			}
		} catch (Exception e) {
			// Any exception while reading rows is only logged; the contacts built so far are still
			// returned.
			AbLogUtil.e(context, "database error");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db.isOpen()) {
				db.close();
			}
		}

		return contactList;
	}

	/**
	 *删除单个名片
	 */
	public static void deleteContact(Context context,Contact contact) {
		takeCachedRow(context, contact);
		ContactInsideDao contactIndideDao = new ContactInsideDao(context);
		contactIndideDao.startReadableDatabase();
		contactIndideDao.startWritableDatabase(false);
		// Deletes by id, taken from the cached row when the contact has none. A count of 0 means
		// no row had that id, and that is only logged.
		int row = contactIndideDao.delete(contact.getId());
		if(row == 0) {
			AbLogUtil.i(context, "联系人删除失败");
		}
		contactIndideDao.closeDatabase();
	}

	/**
	 * Looks the row up by its local id, not by sysid; the DAO handle is closed before the contact
	 * is returned.
	 */
	public static Contact getContactById(Context context,int id){
		ContactInsideDao contactIndideDao = new ContactInsideDao(context);
		contactIndideDao.startReadableDatabase();
		contactIndideDao.startWritableDatabase(false);
		Contact contact = contactIndideDao.queryOne(id);
		contactIndideDao.closeDatabase();
		return contact;
	}



	/**
	 * Prefers remark and adds truename in parentheses when both are set and differ ignoring case;
	 * returns an empty string, never null, when both are empty. For example remark "Boss" with
	 * truename "Chief" gives "Boss(Chief)", while remark "boss" with truename "Boss" gives just
	 * "boss".
	 */
	public static String getContactDisplayName(Contact contact) {
		String name = "";
		if (!TextUtils.isEmpty(contact.getTruename())) {
			if (!TextUtils.isEmpty(contact.getRemark())) {
				if (contact.getRemark().equalsIgnoreCase(
						contact.getTruename())) {
					name = contact.getRemark();
				} else {
					name = contact.getRemark() + "("
							+ contact.getTruename() + ")";
				}
			} else {
				name = contact.getTruename();
			}
		} else {
			if (!TextUtils.isEmpty(contact.getRemark())) {
				name = contact.getRemark();
			}
		}

		return name;
	}

	/**
	 * Sets alphabetname to one index letter from A to Z, or to "#". The name used is remark,
	 * falling back to truename; an empty name, a name starting with a digit, or one whose first
	 * getSelling character is not a letter from a to z all give "#". For example a remark of
	 * "9Lives" gives "#".
	 */
	public static void setContactHeader(Contact contact) {
		String contactName = contact.getRemark();
		if (TextUtils.isEmpty(contactName)) {
			contactName = contact.getTruename();
		}
		String headerName = contactName;
		if (TextUtils.isEmpty(headerName)) {
			contact.setAlphabetname("#");
		} else {
			// Digits are checked on the raw name, before getSelling is called.
			if (Character.isDigit(headerName.charAt(0))) {
				contact.setAlphabetname("#");
			} else {
				contact.setAlphabetname(CharacterParser.getInstance()
						.getSelling(contactName).substring(0, 1)
						.toUpperCase(Locale.US));
				// The range check uses the lowercased letter, so anything outside a to z, such as
				// a symbol, falls back to "#".
				char header = contact.getAlphabetname()
						.toLowerCase(Locale.US).charAt(0);
				if (header < 'a' || header > 'z') {
					contact.setAlphabetname("#");
				}
			}
		}
	}

	/**
	 * Joins the sysid of each contact in the group's list with commas and stores the result as
	 * relationidlist; sysids "7", "9" and "12" give "7,9,12". A null group, or a null or empty
	 * list, leaves relationidlist unchanged.
	 */
	public static void setContactGroupRelationid(ContactGroup contactGroup) {
		if (contactGroup == null) {
			return;
		}
		List<Contact> tmpContactGroupList = contactGroup
				.getMyObjectList();
		if (tmpContactGroupList == null || tmpContactGroupList.size() == 0) {
			return;
		}
		StringBuffer tmpStr = new StringBuffer("");
		for (int i = 0; i < tmpContactGroupList.size(); i++) {
			// The comma goes after every element but the last, so there is no trailing comma.
			if (i != (tmpContactGroupList.size() - 1)) {
				tmpStr.append(tmpContactGroupList.get(i).getSysid());
				tmpStr.append(",");
			} else {
				tmpStr.append(tmpContactGroupList.get(i).getSysid());
			}
		}
		// If the joined string is empty, as with a single contact whose sysid is empty, the old
		// value is kept.
		if (!TextUtils.isEmpty(tmpStr.toString())) {
			contactGroup.setRelationidlist(tmpStr.toString());
		}
	}
	
	public static List<ContactGroup> getContactGroupList(Context context){
		ContactGroupInsideDao contactGroupIndideDao = new ContactGroupInsideDao(context);
		contactGroupIndideDao.startReadableDatabase();
		contactGroupIndideDao.startWritableDatabase(false);
		// distinct drops only rows that are equal in every column; the DAO maps each remaining row
		// to a ContactGroup.
		String sql = "select distinct * from ContactGroup;";
		List<ContactGroup> contactList = contactGroupIndideDao.rawQuery(sql, null, ContactGroup.class);
		contactGroupIndideDao.closeDatabase();
		return contactList;
	}
	
	/**
	 * Sorts in place: contacts with letter "#" go after all others, the rest by letter, and equal
	 * letters by display name, both through String.compareTo, so case matters. For example letters
	 * "B", "#", "A" sort to "A", "B", "#".
	 */
	public static void sortByAlphaname(List<Contact> contactList) {
		Collections.sort(contactList, new Comparator<Contact>() {

			@Override
			public int compare(Contact contact1, Contact contact2) {
				boolean hash1 = contact1.getAlphabetname().equals("#");
				boolean hash2 = contact2.getAlphabetname().equals("#");
				// Here only contact2 is "#", so contact1 comes first; two "#" contacts fall
				// through to the display-name comparison.
				if (hash2 && !hash1) {
					return -1;
				} else if (hash1 && !hash2) {
					return 1;
				} else {
					if(contact1.getAlphabetname().compareTo(contact2.getAlphabetname()) == 0){
						//在名字的首字母相同情况下，再通过名字排序
						return getContactDisplayName(contact1).compareTo(getContactDisplayName(contact2));
					}else{
						return contact1.getAlphabetname().compareTo(contact2.getAlphabetname());
					}
				}
			}
		});
	}
}
