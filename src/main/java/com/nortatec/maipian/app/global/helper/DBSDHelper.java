/*
 * Gives the framework's AbSDDBHelper the same database name, version and entity classes as
 * DBInsideHelper, plus a relative directory path for the database file.
 */
package com.nortatec.maipian.app.global.helper;

import android.content.Context;

import com.ab.db.orm.AbSDDBHelper;
import com.nortatec.maipian.app.model.contacts.Contact;
import com.nortatec.maipian.app.model.contacts.ContactGroup;
import com.nortatec.maipian.app.model.personal.User;
import com.nortatec.maipian.app.model.weixin.WxUserInfo;

public class DBSDHelper extends AbSDDBHelper {

	private static final String DBNAME = "qkymp.db";
	/**
	 * Directory passed to the base helper ahead of the file name.
	 */
	private static final String DBPATH = "NortaTec/db";
	private static final int DBVERSION = 2;
	private static final Class<?>[] clazz =  {WxUserInfo.class,Contact.class,User.class,ContactGroup.class};
	
	public DBSDHelper(Context context) {
		super(context, DBPATH, DBNAME, null, DBVERSION, clazz);
	}
}
