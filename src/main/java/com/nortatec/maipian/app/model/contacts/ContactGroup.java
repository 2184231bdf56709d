/*
 * Holds one contact group as a row of the ORM-mapped ContactGroup table. The @Table and @Column
 * annotations tie each persisted field to a named column, and id is the @Id key. The member list
 * myObjectList carries no column annotation, unlike the other instance fields.
 */
package com.nortatec.maipian.app.model.contacts;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;
import com.nortatec.maipian.core.model.BaseModel;

import java.util.List;

@Table(name="ContactGroup")
public class ContactGroup extends BaseModel {
	private static final long serialVersionUID = 1L;
	/**
	 * The key is a primitive int, so it reads 0 until setId is called.
	 */
	@Id
	@Column(name="id")
	private int id;
	@Column(name="groupid")
	private String groupId;
	private List<Contact> myObjectList;
	@Column(name="objectid")
	private String objectId;
	@Column(name="relationidlist")
	private String relationidlist;
	@Column(name="usersize")
	private String usersize;
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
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
		// The text shows only groupId, myObjectList, objectId and usersize, so two groups that
		// differ only in id or relationidlist print the same.
		return "ContactGroup [groupId=" + groupId + ", myObjectList="
				+ myObjectList + ", objectId=" + objectId + ", usersize="
				+ usersize + "]";
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getRelationidlist() {
		return relationidlist;
	}
	public void setRelationidlist(String relationidlist) {
		this.relationidlist = relationidlist;
	}
	

}
