/*
 * Data-access object for Contact rows, combining AbDBDaoImpl with a DBInsideHelper created for the
 * given context.
 */
package com.nortatec.maipian.app.db;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.nortatec.maipian.app.global.helper.DBInsideHelper;
import com.nortatec.maipian.app.model.contacts.Contact;

/**
 * Contact表的数据库操作
 */
public class ContactInsideDao extends AbDBDaoImpl<Contact> {

	/**
	 * Every call builds a new DBInsideHelper; the DAO keeps whichever one it was given for its
	 * lifetime.
	 */
	public ContactInsideDao(Context context) {
		super(new DBInsideHelper(context), Contact.class);
	}
}
