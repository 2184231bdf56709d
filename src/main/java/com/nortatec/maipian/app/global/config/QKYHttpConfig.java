/*
 * Builds and sends the app's HTTP requests through one shared AbHttpUtil instance, one public
 * method per server action. The constructor fills a map from integer action codes to relative
 * endpoint paths; each request method joins a host prefix with the looked-up path. The two WeChat
 * calls send GET with the caller's parameters unchanged; every other call first adds the client
 * key and secret fields to the caller's parameters and then POSTs to the same test host. Nothing
 * is returned: each response is handed to the listener the caller passes in.
 */
package com.nortatec.maipian.app.global.config;

import android.content.Context;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import java.util.HashMap;
import java.util.Map;

/** 
 * 请求响应类
 */
public class QKYHttpConfig {

	/**
	 * Base for every POST call in this class; it ends in a slash, so the paths in API_URLS are
	 * appended directly without a separator.
	 */
	public static final String API_TEST_HOST_URL_TEST = "https://test.cards.example/dream_wei/oauth2/";
	private static final String API_TEST_HOST_URL = "http://192.168.1.117:8080/dream_mobile/oauth2/";
	private static final String API_DATA_HOST_URL = "http://203.0.113.10:8888/oauth2/";
	private static final String API_DATA_HOST_URL_NEW = "http://203.0.113.11:8888/oauth2/";
	private static final String API_SOURCE_HOST_URL = "http://203.0.113.10:8889/manyresources";
	/**
	 * Base for the token request only; the user-info request uses the shorter host on the next
	 * line, so the two WeChat calls resolve under different path prefixes.
	 */
	private static final String API_WX_HOST_URL = "https://api.weixin.qq.com/sns/oauth2/";
	private static final String API_WX_USER_HOST_URL = "https://api.weixin.qq.com/sns/";
	private static final String API_QKML_HOST_URL = "http://www.cards.example/oauth2/";
	/**
	 * Obtained once in the constructor and reused by every request method; calls go through it
	 * rather than opening connections here.
	 */
	private AbHttpUtil iAbHttpUtil;

	/**
	 * Filled by initRequestParams; a missing key makes get return null, which string concatenation
	 * turns into the literal text "null" at the end of the URL, so every action code used below
	 * must be registered there.
	 */
	private Map<Integer, String> API_URLS = new HashMap<Integer, String>();

	/**
	 * The Context is used only to obtain the AbHttpUtil instance and is not kept as a field.
	 */
	public QKYHttpConfig(Context iContext) {
		iAbHttpUtil = AbHttpUtil.getInstance(iContext);
		// Must run before any request method, since those methods read API_URLS without checking
		// for absent entries.
		initRequestParams();
	}

	/**
	 * Parameter names and fixed values added to the outgoing parameters of every POST method
	 * below; the WeChat GET methods do not add them.
	 */
	private static final String CLIENT_KEY = "client_key";
	private static final String CLIENT_KEY_VALUE = "key";
	private static final String CLIENT_SECRET = "client_secret";
	private static final String CLIENT_SECRET_VALUE = "secret";

	/**
	 * Action codes run 0 to 31 with no gaps and act only as keys into API_URLS; only this first
	 * one is public, so other classes can refer to it while the rest stay internal.
	 */
	public static final Integer ACTION_ACCESS_TOKEN = 0; // 获取token
	private static final Integer ACTION_GET_WX_USERINFO = 1; // 微信个人信息
	private static final Integer ACTION_GET_VERIFY_NUMBER = 2; // 验证码
	private static final Integer ACTION_PHONE_BIND = 3; // 手机号绑定
	private static final Integer ACTION_GET_USERINFO = 4; // 通过unionid获取用户信息
	private static final Integer ACTION_CREATE_CONTACT = 5; // 创建联系人
	private static final Integer ACTION_EDIT_CONTACT = 6; // 编辑联系人
	private static final Integer ACTION_GET_CONTACT_INFO = 7; // 获取联系人信息
	private static final Integer ACTION_GET_CONTACT_INFO_BY_PROVINCE = 8; // 获取同省联系人列表
	private static final Integer ACTION_GET_CONTACT_INFO_BY_TYPE = 9; // 获取同行业联系人列表
	private static final Integer ACTION_CHECK_USER_IS_VERIFY = 10; // 判断是否通过认证
	private static final Integer ACTION_UPDATE_TEL_NUM = 11; // 名片查看次数
	private static final Integer ACTION_UPDATE_MESSAGE_NUM = 12; // 名片有效联系次数
	private static final Integer ACTION_BATH_IMPORT_CONTACT = 13; // 手机通讯录批量导入
	private static final Integer ACTION_EDIT_LEVEL = 14; // 编辑联系人等级
	private static final Integer ACTION_GET_LEVEL_LIST = 15; // 获取等级列表
	private static final Integer ACTION_ADD_FEEDBACK = 16; // 添加反馈
	private static final Integer ACTION_ADD_RECORD = 17; // 添加跟进
	private static final Integer ACTION_DEL_RECORD = 18; // 删除跟进
	private static final Integer ACTION_GET_RECORDLIST = 19; // 查询跟进列表
	private static final Integer ACTION_GET_MYCARD = 20; // 获取我的名片
	private static final Integer ACTION_DEL_CONTACT = 21; // 删除名片
	private static final Integer ACTION_GET_ALL_RECORD = 22; // 个人全部跟进
	private static final Integer ACTION_EDIT_ME = 23; // 编辑我的信息
	private static final Integer ACTION_GET_GROUP_BY_AUTO = 24; // 获取自己分组
	private static final Integer ACTION_EDIT_RECORD = 25; // 修改跟进
	private static final Integer ACTION_GET_APP_VERSION = 26; // 获取app版本
	private static final Integer ACTION_PHONE_LOGIN = 27; // 手机登陆
	private static final Integer ACTION_REGIST = 28; // 注册
	private static final Integer ACTION_GET_CODE = 29; // 获取手机验证码
	private static final Integer ACTION_RESET_PASSWORD = 30; // 重置密码
	private static final Integer ACTION_GET_VCARD_URL = 31; // 获取vcard url

	/**
	 * Registers one relative path for each of the 32 action codes; put order does not matter
	 * because lookups are by key, and calling this again only overwrites entries with the same
	 * values. Each path ends in "?", so a full URL looks like the host, then for example
	 * "addcontact.json?" for code 5.
	 */
	public void initRequestParams() {
		// Code 0 and code 1 are the only paths without the .json suffix besides code 20; these two
		// are joined with the WeChat hosts instead of the app host.
		API_URLS.put(ACTION_ACCESS_TOKEN, "access_token?");
		API_URLS.put(ACTION_GET_WX_USERINFO, "userinfo?");
		API_URLS.put(ACTION_GET_VERIFY_NUMBER, "getcodebyphone.json?");
		API_URLS.put(ACTION_PHONE_BIND, "registfromapp.json?");
		API_URLS.put(ACTION_GET_USERINFO, "getuser.json?");
		API_URLS.put(ACTION_CREATE_CONTACT, "addcontact.json?");
		API_URLS.put(ACTION_EDIT_CONTACT, "updaterelation.json?");
		API_URLS.put(ACTION_GET_CONTACT_INFO, "getrelation.json?");
		API_URLS.put(ACTION_GET_CONTACT_INFO_BY_PROVINCE, "getrelationlistbyprovince.json?");
		API_URLS.put(ACTION_GET_CONTACT_INFO_BY_TYPE, "getuserlist.json?");
		API_URLS.put(ACTION_CHECK_USER_IS_VERIFY, "validateoath.json?");
		API_URLS.put(ACTION_UPDATE_TEL_NUM, "updatetelnum.json?");
		API_URLS.put(ACTION_UPDATE_MESSAGE_NUM, "updatemessagenum.json?");
		API_URLS.put(ACTION_BATH_IMPORT_CONTACT, "batchImport.json?");
		API_URLS.put(ACTION_EDIT_LEVEL, "editlevel.json?");
		API_URLS.put(ACTION_GET_LEVEL_LIST, "getuserlistbylevel.json?");
		// Code 20 maps to a path without the .json suffix, unlike its neighbours, so the my-card
		// request ends in "show?" after the host.
		API_URLS.put(ACTION_GET_MYCARD, "show?");
		API_URLS.put(ACTION_ADD_FEEDBACK, "addfeedback.json?");
		API_URLS.put(ACTION_ADD_RECORD, "addrecord.json?");
		API_URLS.put(ACTION_DEL_RECORD, "deleterecord.json?");
		API_URLS.put(ACTION_GET_RECORDLIST, "getrecordlist.json?");
		API_URLS.put(ACTION_DEL_CONTACT, "delrelationbyid.json?");
		API_URLS.put(ACTION_GET_ALL_RECORD, "getallrecordlist.json?");
		API_URLS.put(ACTION_EDIT_ME, "updateuserinfo.json?");
		API_URLS.put(ACTION_GET_GROUP_BY_AUTO, "getgroupbyauto.json?");
		API_URLS.put(ACTION_EDIT_RECORD, "updaterecord.json?");
		API_URLS.put(ACTION_GET_APP_VERSION, "getversion.json?");
		API_URLS.put(ACTION_PHONE_LOGIN, "login.json?");
		API_URLS.put(ACTION_REGIST, "register.json?");
		API_URLS.put(ACTION_GET_CODE, "getcode.json?");
		API_URLS.put(ACTION_RESET_PASSWORD, "getpasswordByphone.json?");
		API_URLS.put(ACTION_GET_VCARD_URL, "getvcardurl.json?");
	}

	/**
	 * 微信获取token
	 */
	public void qkyWxAccessToken(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {

		// Sent as GET with the caller's parameters untouched; for example code 0 resolves to the
		// WeChat OAuth host followed by "access_token?".
		iAbHttpUtil.get(API_WX_HOST_URL + API_URLS.get(ACTION_ACCESS_TOKEN),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 微信个人信息
	 */
	public void qkyGetWxUserInfo(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {

		// Also a GET, but joined with the shorter WeChat host, so the resolved path is that host
		// plus "userinfo?" rather than sitting under the oauth2 segment.
		iAbHttpUtil.get(API_WX_USER_HOST_URL
				+ API_URLS.get(ACTION_GET_WX_USERINFO), iAbRequestParams,
				iAbStringHttpResponseListener);
	}

	/**
	 * 验证码
	 */
	public void qkyVerifyCode(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		// Both fields are added to the caller's own parameter object, so they remain in it after
		// this call if the caller reuses it for another request.
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);

		// POST to the test host plus code 2's path; the outcome arrives later through the
		// listener, as this method returns nothing.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_GET_VERIFY_NUMBER),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 通过unionid+手机号创建名片
	 */
	public void qkyPhoneBind(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {

		// Same two fields as the other POST methods; the server call for code 3 receives them
		// alongside whatever unionid and phone fields the caller already put in.
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_PHONE_BIND),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 通过unionid获取用户信息
	 */
	public void qkyGetUserinfoByUnionid(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {

		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 4 resolves to "getuser.json?" under the test host.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_GET_USERINFO),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 创建联系人
	 */
	public void qkyCreateContact(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 5 resolves to "addcontact.json?"; the contact fields themselves must already be in
		// the caller's parameters.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_CREATE_CONTACT),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 编辑联系人
	 */
	public void qkyEditContact(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 6 maps to "updaterelation.json?", so editing a contact goes through the relation
		// endpoint rather than a contact-named one.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_EDIT_CONTACT),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 获取联系人信息
	 */
	public void qkyGetContactInfo(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 7 maps to "getrelation.json?", the read counterpart of the endpoint used by
		// qkyEditContact.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_GET_CONTACT_INFO),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 获取我的名片
	 */
	public void qkyMeIDCar(AbRequestParams iAbRequestParams, AbStringHttpResponseListener iAbStringHttpResponseListener) {

		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Unlike the other POST calls, code 20's path has no .json suffix, though it still goes to
		// the same test host with the same two added fields.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_GET_MYCARD),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 添加反馈
	 */
	public void qkyAddFanKui(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 16 resolves to "addfeedback.json?"; registering it after code 20 in
		// initRequestParams has no effect on this lookup.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_ADD_FEEDBACK),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 查询同省联系人列表
	 */
	public void qkyGetContactListbyProvince(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {

		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 8 resolves to "getrelationlistbyprovince.json?"; the URL expression is split across
		// lines only for length.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST
				+ API_URLS.get(ACTION_GET_CONTACT_INFO_BY_PROVINCE),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 查询同行业联系人列表
	 */
	public void qkyGetContactListByType(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {

		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 9 maps to "getuserlist.json?", so the same-industry list is served by a user-list
		// endpoint rather than a relation one.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST
				+ API_URLS.get(ACTION_GET_CONTACT_INFO_BY_TYPE),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 判断用户是否存在或者通过认证
	 */
	public void qkyCheckUserIsVerify(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {

		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 10 maps to "validateoath.json?", the endpoint behind both the existence and the
		// verification check named in the comment above.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST
				+ API_URLS.get(ACTION_CHECK_USER_IS_VERIFY),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 名片查看次数
	 */
	public void qkyUpdateTelNum(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {

		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 11 resolves to "updatetelnum.json?" for the card view count.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST
				+ API_URLS.get(ACTION_UPDATE_TEL_NUM),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 名片有效联系次数
	 */
	public void qkyUpdateMessageNum(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {

		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 12 resolves to "updatemessagenum.json?"; it differs from qkyUpdateTelNum only in
		// the action code.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST
				+ API_URLS.get(ACTION_UPDATE_MESSAGE_NUM),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 手机通讯录导入
	 */
	public void qkyBathImportContact(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 13 maps to "batchImport.json?", the only path with a capital letter, so case
		// changes there must match the server exactly.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST
				+ API_URLS.get(ACTION_BATH_IMPORT_CONTACT),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 编辑等级
	 */
	public void qkyEditLevel(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 14 resolves to "editlevel.json?".
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_EDIT_LEVEL),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 获取等级列表
	 */
	public void qkyGetLevelList(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 15 maps to "getuserlistbylevel.json?", which returns users filtered by level rather
		// than a list of level names.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_GET_LEVEL_LIST),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 添加跟进
	 */
	public void qkyAddRecord(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 17 resolves to "addrecord.json?"; qkyEditRecord and qkyDelRecordList use codes 25
		// and 18 for the same kind of record.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_ADD_RECORD),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 查询跟进列表
	 */
	public void qkyGetRecordList(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 19 resolves to "getrecordlist.json?"; qkyGetAllRecordList below uses a separate
		// code, 22, for the whole list.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST
				+ API_URLS.get(ACTION_GET_RECORDLIST), iAbRequestParams,
				iAbStringHttpResponseListener);
	}

	/**
	 * 删除跟进
	 */
	public void qkyDelRecordList(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 18 resolves to "deleterecord.json?" although the method name says RecordList.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_DEL_RECORD),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 删除名片
	 */
	public void qkyDelContact(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 21 maps to "delrelationbyid.json?", so the caller's parameters must carry whatever
		// id the relation endpoint expects.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_DEL_CONTACT),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 获取个人全部跟进
	 */
	public void qkyGetAllRecordList(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 22 resolves to "getallrecordlist.json?".
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_GET_ALL_RECORD),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 编辑我的个人信息
	 */
	public void qkyEditMe(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 23 maps to "updateuserinfo.json?", the user endpoint, not the relation endpoint
		// used by qkyEditContact.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_EDIT_ME),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 获取我的分组
	 */
	public void qkyGetGroupByAuto(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 24 resolves to "getgroupbyauto.json?".
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST
				+ API_URLS.get(ACTION_GET_GROUP_BY_AUTO), iAbRequestParams,
				iAbStringHttpResponseListener);
	}

	/**
	 * 编辑跟进
	 */
	public void qkyEditRecord(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 25 resolves to "updaterecord.json?", pairing with the add and delete record calls
		// above.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_EDIT_RECORD),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 获取app版本信息
	 */
	public void qkyGetAppVersion(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 26 resolves to "getversion.json?"; like every POST here it still carries the two
		// client fields.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_GET_APP_VERSION),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 手机登陆
	 */
	public void qkyPhoneLogin(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 27 resolves to "login.json?"; the phone and password fields come from the caller's
		// parameters.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_PHONE_LOGIN),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 注册
	 */
	public void qkyRegist(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 28 resolves to "register.json?", separate from code 3's "registfromapp.json?" used
		// by qkyPhoneBind.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_REGIST),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 获取注册验证码
	 */
	public void qkyGetCode(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 29 maps to "getcode.json?", a different endpoint from code 2's
		// "getcodebyphone.json?" used by qkyVerifyCode.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST + API_URLS.get(ACTION_GET_CODE),
				iAbRequestParams, iAbStringHttpResponseListener);
	}

	/**
	 * 重置密码
	 */
	public void qkyResetPassword(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 30 maps to "getpasswordByphone.json?", whose mixed case must match the server path
		// exactly.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST
				+ API_URLS.get(ACTION_RESET_PASSWORD), iAbRequestParams,
				iAbStringHttpResponseListener);
	}
	/**
	 * 获取vcard url
	 */
	public void qkyGetVcardUrl(AbRequestParams iAbRequestParams,
			AbStringHttpResponseListener iAbStringHttpResponseListener) {
		iAbRequestParams.put(CLIENT_KEY, CLIENT_KEY_VALUE);
		iAbRequestParams.put(CLIENT_SECRET, CLIENT_SECRET_VALUE);
		// Code 31 is the highest registered code; it resolves to "getvcardurl.json?", and a new
		// action needs both a new code and a matching put in initRequestParams.
		iAbHttpUtil.post(API_TEST_HOST_URL_TEST
				+ API_URLS.get(ACTION_GET_VCARD_URL), iAbRequestParams,
				iAbStringHttpResponseListener);
	}
}
