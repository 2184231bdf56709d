/*
 * Sets up the framework's ORM helper on the database file qkymp.db at schema version 2, with
 * tables for the four listed model classes.
 */
package com.nortatec.maipian.app.global.helper;

import android.content.Context;

import com.ab.db.orm.AbDBHelper;
import com.nortatec.maipian.app.model.contacts.Contact;
import com.nortatec.maipian.app.model.contacts.ContactGroup;
import com.nortatec.maipian.app.model.personal.User;
import com.nortatec.maipian.app.model.weixin.WxUserInfo;

public class DBInsideHelper extends AbDBHelper {

	private static final String DBNAME = "qkymp.db";
	private static final int DBVERSION = 2;
	/**
	 * Entity classes handed to the base helper for table mapping; DBSDHelper lists the same four
	 * classes.
	 */
	private static final Class<?>[] clazz =  {WxUserInfo.class,Contact.class,User.class,ContactGroup.class};
	
	public DBInsideHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}
}
