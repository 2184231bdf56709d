/*
 * Holds a list of Contact entries with an objectId and a usersize string, the same three fields
 * ContactGroup has, but without any table, key or column annotations. The getters return the
 * stored references themselves, so changing the returned list changes this object.
 */
package com.nortatec.maipian.app.model.contacts;

import com.nortatec.maipian.core.model.BaseModel;

import java.util.List;

public class PlaceContact extends BaseModel {

	private static final long serialVersionUID = 1L;
	
	private List<Contact> myObjectList;
	
	private String objectId;
	
	private String usersize;

	public List<Contact> getMyObjectList() {
		return myObjectList;
	}

	public void setMyObjectList(List<Contact> myObjectList) {
		this.myObjectList = myObjectList;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getUsersize() {
		return usersize;
	}

	public void setUsersize(String usersize) {
		this.usersize = usersize;
	}

	@Override
	public String toString() {
		return "PlaceContact [myObjectList=" + myObjectList + ", objectId="
				+ objectId + ", usersize=" + usersize + "]";
	}

}
