/*
 * Data-access object for ContactGroup rows, built on the generic AbDBDaoImpl with a fresh
 * DBInsideHelper for the given context.
 */
package com.nortatec.maipian.app.db;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.nortatec.maipian.app.global.helper.DBInsideHelper;
import com.nortatec.maipian.app.model.contacts.ContactGroup;

/**
 * ContactGroup表的数据库操作
 */
public class ContactGroupInsideDao extends AbDBDaoImpl<ContactGroup> {

	/**
	 * Each construction creates its own DBInsideHelper, so two DAOs built from the same context do
	 * not share a helper object.
	 */
	public ContactGroupInsideDao(Context context) {
		super(new DBInsideHelper(context), ContactGroup.class);
	}
}
