/*
 * Contact card record mapped by the ORM annotations to the Contact table, one column per field
 * with the same name. Apart from the integer id, every field is a String held as given, with no
 * parsing, trimming or validation. ContactChooseAdapter reads alphabetname for its group headers
 * and sections, head_url for the avatar, and city for the line under the name.
 */
package com.nortatec.maipian.app.model.contacts;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;
import com.nortatec.maipian.core.model.BaseModel;

/**
 * 联系人（名片）信息
 */
@Table(name = "Contact")
public class Contact extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "id")
	private int id;

	/**
	 * Grouping key for the choose list. Headers and sections change only when this value differs
	 * from the previous row's by exact text comparison, so "a" and "A" form separate groups, and
	 * the list must already be sorted by it for each group to appear once.
	 */
	@Column(name = "alphabetname")
	private String alphabetname;
	@Column(name = "nickname")
	private String nickname;
	@Column(name = "province")
	private String province;
	/**
	 * Shown under the name in the choose list; when empty, a default string resource is shown
	 * instead.
	 */
	@Column(name = "city")
	private String city;
	@Column(name = "country")
	private String country;
	/**
	 * A separate column from head_url below; the choose list's avatar reads only head_url and
	 * ignores this one.
	 */
	@Column(name = "headimgurl")
	private String headimgurl;
	@Column(name = "privilege")
	private String privilege;
	@Column(name = "phonenumber")
	private String phonenumber;
	@Column(name = "birthday")
	private String birthday;
	@Column(name = "onworking")
	private String onworking;
	@Column(name = "constellation")
	private String constellation;
	@Column(name = "remark")
	private String remark;
	@Column(name = "truename")
	private String truename;
	@Column(name = "v_password")
	private String v_password;
	@Column(name = "unionid")
	private String unionid;
	@Column(name = "tel")
	private String tel;
	/**
	 * Dates here and in alter_date and latest_visit_date are kept as plain text; nothing in this
	 * class turns them into date values or checks their format.
	 */
	@Column(name = "create_date")
	private String create_date;
	@Column(name = "alter_date")
	private String alter_date;
	@Column(name = "initial")
	private String initial;
	/**
	 * Typed as String like every other non-id column, so a caller that needs a number from this or
	 * the other "num" fields must parse it and handle null.
	 */
	@Column(name = "telnum")
	private String telnum;
	@Column(name = "gender")
	private String gender;
	@Column(name = "listid")
	private String listid;
	@Column(name = "toids")
	private String toids;
	@Column(name = "industry")
	private String industry;
	@Column(name = "sysid")
	private String sysid;
	@Column(name = "qq")
	private String qq;
	/**
	 * Drives the avatar in the choose list: a non-empty value is loaded through the image loader,
	 * and an empty or null value shows the default head image.
	 */
	@Column(name = "head_url")
	private String head_url;
	@Column(name = "post")
	private String post;
	@Column(name = "company_address")
	private String company_address;
	@Column(name = "website")
	private String website;
	@Column(name = "ids")
	private String ids;
	@Column(name = "company_website")
	private String company_website;
	@Column(name = "wxusername")
	private String wxusername;
	@Column(name = "address")
	private String address;
	@Column(name = "latest_visit_date")
	private String latest_visit_date;
	@Column(name = "v_level")
	private String v_level;
	@Column(name = "vcardid")
	private String vcardid;
	@Column(name = "intro")
	private String intro;
	@Column(name = "email")
	private String email;
	@Column(name = "company")
	private String company;
	@Column(name = "ifupdate")
	private String ifupdate;
	@Column(name = "vuser_type")
	private String vuser_type;
	@Column(name = "telephone")
	private String telephone;
	@Column(name = "industrynum")
	private String industrynum;
	@Column(name = "latest_visit_times")
	private String latest_visit_times;
	@Column(name = "notenum")
	private String notenum;
	@Column(name = "comefrom")
	private String comefrom;

	/**
	 * Returns the primary-key value; 0 means it was never assigned on this object.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * May return null when the column was never filled; the choose adapter then shows no header
	 * for the row, but its getSections still adds null as a section name.
	 */
	public String getAlphabetname() {
		return alphabetname;
	}

	/**
	 * After changing this on items already in an adapter, getSections must run again, because
	 * section positions are computed only there.
	 */
	public void setAlphabetname(String alphabetname) {
		this.alphabetname = alphabetname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * Null and "" are treated the same by the choose list, which falls back to its default text in
	 * both cases.
	 */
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

	public String getPrivilege() {
		return privilege;
	}

	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getOnworking() {
		return onworking;
	}

	public void setOnworking(String onworking) {
		this.onworking = onworking;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getV_password() {
		return v_password;
	}

	public void setV_password(String v_password) {
		this.v_password = v_password;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getAlter_date() {
		return alter_date;
	}

	public void setAlter_date(String alter_date) {
		this.alter_date = alter_date;
	}

	public String getInitial() {
		return initial;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	public String getTelnum() {
		return telnum;
	}

	public void setTelnum(String telnum) {
		this.telnum = telnum;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getListid() {
		return listid;
	}

	public void setListid(String listid) {
		this.listid = listid;
	}

	public String getToids() {
		return toids;
	}

	public void setToids(String toids) {
		this.toids = toids;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getSysid() {
		return sysid;
	}

	public void setSysid(String sysid) {
		this.sysid = sysid;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	/**
	 * The value is handed unchanged to the image loader, so it must be a loadable image address or
	 * an empty value.
	 */
	public String getHead_url() {
		return head_url;
	}

	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getCompany_address() {
		return company_address;
	}

	public void setCompany_address(String company_address) {
		this.company_address = company_address;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getCompany_website() {
		return company_website;
	}

	public void setCompany_website(String company_website) {
		this.company_website = company_website;
	}

	public String getWxusername() {
		return wxusername;
	}

	public void setWxusername(String wxusername) {
		this.wxusername = wxusername;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLatest_visit_date() {
		return latest_visit_date;
	}

	public void setLatest_visit_date(String latest_visit_date) {
		this.latest_visit_date = latest_visit_date;
	}

	public String getV_level() {
		return v_level;
	}

	public void setV_level(String v_level) {
		this.v_level = v_level;
	}

	public String getVcardid() {
		return vcardid;
	}

	public void setVcardid(String vcardid) {
		this.vcardid = vcardid;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getIfupdate() {
		return ifupdate;
	}

	public void setIfupdate(String ifupdate) {
		this.ifupdate = ifupdate;
	}

	public String getVuser_type() {
		return vuser_type;
	}

	public void setVuser_type(String vuser_type) {
		this.vuser_type = vuser_type;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getIndustrynum() {
		return industrynum;
	}

	public void setIndustrynum(String industrynum) {
		this.industrynum = industrynum;
	}

	public String getLatest_visit_times() {
		return latest_visit_times;
	}

	public void setLatest_visit_times(String latest_visit_times) {
		this.latest_visit_times = latest_visit_times;
	}

	public String getNotenum() {
		return notenum;
	}

	public void setNotenum(String notenum) {
		this.notenum = notenum;
	}

	public String getComefrom() {
		return comefrom;
	}

	public void setComefrom(String comefrom) {
		this.comefrom = comefrom;
	}
}
