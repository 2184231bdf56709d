/*
 * Follow-up record model holding text, time, location, image addresses and a related person's name
 * and head image, all as Strings. Unlike Contact it has no ORM annotations, so it is not mapped to
 * a table.
 */
package com.nortatec.maipian.app.model.contacts;

import com.nortatec.maipian.core.model.BaseModel;

/**
 * 跟进记录
 */
public class Record extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a String with no default beyond null; the class only stores and returns what
	 * it was given.
	 */
	private String sysid;
	private String content;
	private String create_date;
	private String location;
	/**
	 * Longitude and latitude are text, so code that needs coordinates must parse them and handle
	 * null or malformed values.
	 */
	private String longitude;
	private String latitude;
	/**
	 * img_url and ori_img_url are two independent fields; setting one does not change the other.
	 */
	private String img_url;
	private String ori_img_url;
	private String relationname;
	private String head_url;
	/**
	 * toids also exists on Contact under the same name and type.
	 */
	private String toids;

	public String getSysid() {
		return sysid;
	}

	public void setSysid(String sysid) {
		this.sysid = sysid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getOri_img_url() {
		return ori_img_url;
	}

	public void setOri_img_url(String ori_img_url) {
		this.ori_img_url = ori_img_url;
	}

	public String getRelationname() {
		return relationname;
	}

	public void setRelationname(String relationname) {
		this.relationname = relationname;
	}

	public String getHead_url() {
		return head_url;
	}

	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}

	public String getToids() {
		return toids;
	}

	public void setToids(String toids) {
		this.toids = toids;
	}
}
