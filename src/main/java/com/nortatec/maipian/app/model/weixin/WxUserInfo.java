/*
 * WeChat user profile mapped to the WxUserInfo table through ORM annotations, with an integer
 * primary key and string columns named after their fields. It only stores and returns values, with
 * no checks.
 */
package com.nortatec.maipian.app.model.weixin;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;
import com.nortatec.maipian.core.model.BaseModel;

/**
 * 微信用户信息
 */
@Table(name = "WxUserInfo")
public class WxUserInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "id")
	private int id;

	/**
	 * Every field from here on is text, including sex, so comparisons must use string equality,
	 * not numbers.
	 */
	@Column(name = "openid")
	private String openid;
	@Column(name = "nickname")
	private String nickname;
	@Column(name = "sex")
	private String sex;
	@Column(name = "province")
	private String province;
	@Column(name = "city")
	private String city;
	@Column(name = "country")
	private String country;
	/**
	 * Stored as the text given; nothing here checks that it is a valid address.
	 */
	@Column(name = "headimgurl")
	private String headimgurl;
	@Column(name = "unionid")
	private String unionid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
}
