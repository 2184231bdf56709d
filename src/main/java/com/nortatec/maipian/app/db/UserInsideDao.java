/*
 * Data-access object for User rows, pairing AbDBDaoImpl with a DBInsideHelper made from the
 * caller's context.
 */
package com.nortatec.maipian.app.db;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.nortatec.maipian.app.global.helper.DBInsideHelper;
import com.nortatec.maipian.app.model.personal.User;

/**
 * User表的数据库操作
 */
public class UserInsideDao extends AbDBDaoImpl<User> {

	/**
	 * A new DBInsideHelper is created per instance rather than being taken from a shared field.
	 */
	public UserInsideDao(Context context) {
		super(new DBInsideHelper(context), User.class);
	}
}
