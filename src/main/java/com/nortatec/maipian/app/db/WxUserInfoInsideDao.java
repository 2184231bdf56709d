/*
 * Data-access object for WxUserInfo rows, using AbDBDaoImpl with a per-instance DBInsideHelper.
 */
package com.nortatec.maipian.app.db;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.nortatec.maipian.app.global.helper.DBInsideHelper;
import com.nortatec.maipian.app.model.weixin.WxUserInfo;

/**
 * WxUserInfo表的数据库操作
 */
public class WxUserInfoInsideDao extends AbDBDaoImpl<WxUserInfo> {

	public WxUserInfoInsideDao(Context context) {
		super(new DBInsideHelper(context), WxUserInfo.class);
	}
}
