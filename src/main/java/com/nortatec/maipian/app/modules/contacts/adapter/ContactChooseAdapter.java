/*
 * List adapter for choosing contacts: getView fills each row with avatar, display name and city,
 * shows a letter header on the first row of each alphabetname run, and hides the layout's extra
 * views. getSections walks the whole list to build two lookup tables between section indexes and
 * row positions, and getPositionForSection and getSectionForPosition read those tables, so
 * getSections must run first and again after the list changes. Sidebar calls getSections before
 * each jump, which keeps the tables current.
 */
package com.nortatec.maipian.app.modules.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.nortatec.maipian.R;
import com.nortatec.maipian.app.model.contacts.Contact;
import com.nortatec.maipian.app.modules.contacts.utils.ContactUtil;
import com.nortatec.maipian.app.modules.contacts.widget.Sidebar;
import com.nortatec.maipian.core.widget.image.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择联系人列表：按 alphabetname 分组，只有头像、姓名和公司，没有操作面板。
 * 直接使用调用者的列表，调用者改动列表后 notifyDataSetChanged 即可。
 */
public class ContactChooseAdapter extends ArrayAdapter<Contact> implements SectionIndexer {
	/**
	 * Row layout id, inflated for each new row.
	 */
	private int res;
	private LayoutInflater layoutInflater;
	/**
	 * Section index to first row position; filled only by getSections.
	 */
	private SparseIntArray positionOfSection;
	/**
	 * Row position to section index; filled only by getSections.
	 */
	private SparseIntArray sectionOfPosition;
	private Context mContext;

	/** 图片加载类 */
	private AbImageLoader mAbImageLoader;

	public ContactChooseAdapter(Context context, int resource, List<Contact> objects, Sidebar sidebar) {
		super(context, resource, objects);
		res = resource;
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
		// The loader is limited to 160 by 160 pixels, and the three placeholder images cover
		// loading, failed loads and empty addresses.
		mAbImageLoader = new AbImageLoader(mContext);
		mAbImageLoader.setMaxWidth(160);
		mAbImageLoader.setMaxHeight(160);
		mAbImageLoader.setLoadingImage(R.drawable.image_loading);
		mAbImageLoader.setErrorImage(R.drawable.image_error);
		mAbImageLoader.setEmptyImage(R.drawable.image_no);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// No parent is given, so the row is inflated without attaching to the list, as the
			// adapter view requires.
			convertView = layoutInflater.inflate(res, null);
		}
		RoundedImageView avatar = (RoundedImageView) convertView.findViewById(R.id.avatar);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView company = (TextView) convertView.findViewById(R.id.company);
		TextView tvHeader = (TextView) convertView.findViewById(R.id.header);
		// 不显示次数、关注标记和操作面板
		hide(convertView, R.id.job);
		hide(convertView, R.id.care_imageview);
		hide(convertView, R.id.contact_person_ll);
		hide(convertView, R.id.contact_person_imageview);

		Contact contact = getItem(position);
		if (!TextUtils.isEmpty(contact.getHead_url())) {
			// An image is requested only for a non-empty address.
			mAbImageLoader.display(avatar, contact.getHead_url());
		} else {
			// Set explicitly so that a recycled row does not keep the previous contact's avatar.
			avatar.setImageResource(R.drawable.icon_home_head);
		}

		// 每组第一行显示首字母
		String header = contact.getAlphabetname();
		// Example with alphabetnames A, A, B: row 0 shows "A" because it is first, row 1 hides its
		// header because it equals row 0, and row 2 shows "B". A null or empty name never shows a
		// header, even on row 0.
		if ((position == 0 || (header != null && !header.equals(getItem(position - 1).getAlphabetname())))
				&& !TextUtils.isEmpty(header)) {
			tvHeader.setVisibility(View.VISIBLE);
			tvHeader.setText(header);
		} else {
			tvHeader.setVisibility(View.GONE);
		}

		name.setText(ContactUtil.getContactDisplayName(contact));
		if (!TextUtils.isEmpty(contact.getCity())) {
			// The view with id "company" shows the contact's city, with a string resource as
			// fallback.
			company.setText(contact.getCity());
		} else {
			company.setText(R.string.contact_list_defaultcity);
		}
		return convertView;
	}

	/**
	 * Hides a child view by id if the row has one; a missing id is not an error.
	 */
	private static void hide(View row, int id) {
		View v = row.findViewById(id);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	public int getPositionForSection(int section) {
		// SparseIntArray returns 0 for a section that was never stored, so an unknown section
		// jumps to the top.
		return positionOfSection.get(section);
	}

	public int getSectionForPosition(int position) {
		// Rows beyond the last getSections run also fall back to section 0.
		return sectionOfPosition.get(position);
	}

	/**
	 * 与 ContactAdapter 相同：第 0 组为 "@"，之后每个不同的 alphabetname 一组；先调用本方法再查位置
	 */
	public Object[] getSections() {
		// Both tables are rebuilt from scratch, so entries from an earlier, longer list do not
		// survive.
		positionOfSection = new SparseIntArray();
		sectionOfPosition = new SparseIntArray();
		int count = getCount();
		List<String> list = new ArrayList<String>();
		list.add("@");
		positionOfSection.put(0, 0);
		sectionOfPosition.put(0, 0);
		// Example with alphabetnames A, A, B: sections become "@", "A", "B"; section 1 starts at
		// row 0 and section 2 at row 2; rows 0 and 1 map to section 1 and row 2 to section 2. Only
		// neighbouring rows are compared, so an unsorted list like A, B, A yields a second "A"
		// section.
		for (int i = 0; i < count; i++) {
			String letter = getItem(i).getAlphabetname();
			int section = list.size() - 1;
			// TextUtils.equals handles null, so a null alphabetname after "@" opens a section
			// whose name is null.
			if (!TextUtils.equals(list.get(section), letter)) {
				list.add(letter);
				section++;
				positionOfSection.put(section, i);
			}
			// Row 0 is always rewritten here, replacing the initial 0 entry whenever the first
			// item opens a new section.
			sectionOfPosition.put(i, section);
		}
		return list.toArray(new String[list.size()]);
	}
}
