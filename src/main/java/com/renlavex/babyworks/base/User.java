package com.renlavex.babyworks.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.renlavex.babyworks.utils.CommonType;
import com.renlavex.newapi.ParseJson;
import com.renlavex.newapi.UrlValue;

import java.util.List;

/**
 * 用户登录信息（服务器返回的 user 对象），以及用户相关的接口调用。
 * 登录信息保存在 "USER" 配置文件中（键与 CommonType.setLoginInfo 相同）。
 */
public class User {

	/** 配置文件名 */
	public static final String SP_NAME = "USER";

	/** 没有得到服务器响应时返回给界面的提示 */
	static final String NET_ERROR = "网络连接失败，请稍后再试";

	private String uid;
	private String username;
	private String email;
	private String icon;
	private String mobile;
	private String home;
	private String famliyname;

	public User() {
	}

	/**
	 * 从 "USER" 配置文件读取已保存的登录信息。
	 */
	public User(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		this.uid = sp.getString("STR_UID", "");
		this.username = sp.getString("STRING_USERNAME", "");
		this.email = sp.getString("EMAIL", "");
		this.icon = sp.getString("AVATAR_URL", "");
		this.mobile = sp.getString("MOBILE", "");
		this.home = sp.getString("HOME", "");
		this.famliyname = sp.getString("STR_FAMLIYNAME", "");
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}

	public String getFamliyname() {
		return famliyname;
	}

	public void setFamliyname(String famliyname) {
		this.famliyname = famliyname;
	}

	/**
	 * 是否已登录：保存的 STR_UID 非空。
	 */
	public static boolean isLogin(Context context) {
		String uid = fromSpGetData(context, "STR_UID");
		return uid.length() > 0;
	}

	/**
	 * "USER" 配置文件中的一个字符串，没有时为 ""。
	 */
	public static String fromSpGetData(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		String value = sp.getString(key, "");
		return value == null ? "" : value;
	}

	/**
	 * 已保存的登录用户。
	 */
	public static User getSPUser(Context context) {
		return new User(context);
	}

	/**
	 * 把登录信息写入 "USER" 配置文件；已保存的密码保持不变。
	 */
	public void saveToSp(Activity activity) {
		String password = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
				.getString("PASSWORD", null);
		CommonType.setLoginInfo(activity, username, email, password, icon, uid,
				mobile, home, famliyname);
	}

	/**
	 * 登录（user/login）。成功时返回只含该用户的列表并保存会话，失败时返回 null。
	 */
	public static List<User> getCheckUserInfo(Context context, String email, String pwd) {
		String result = UrlValue.getDataAccordingUrl(context, "user", "login", email, pwd);
		return ParseJson.parseUserInfo(result);
	}

	/**
	 * 注册（user/register）。成功返回用户ID，失败返回原因。
	 */
	public static String getUserRegister(Context context, String name, String pwd,
			String email, String type) {
		String result = UrlValue.getDataAccordingUrl(context, "user", "register",
				name, pwd, email, type);
		if (result == null) {
			return NET_ERROR;
		}
		return ParseJson.parseUserRegister(result);
	}

	/**
	 * 忘记密码（user/resetPassword）。返回给用户看的提示。
	 */
	public static String getResetPassword(Context context, String email) {
		String result = UrlValue.getDataAccordingUrl(context, "user", "resetPassword", email);
		if (result == null) {
			return NET_ERROR;
		}
		return ParseJson.parseSendPwd(result);
	}

	/**
	 * 修改用户信息（user/updateUserInfo）。成功返回 null，失败返回原因。
	 */
	public static String updataUserInfo(Context context, String uid, String name,
			String sex, String mobile, String home, String familyName) {
		String result = UrlValue.getDataAccordingUrl(context, "user", "updateUserInfo",
				uid, name, sex, mobile, home, familyName);
		if (result == null) {
			return NET_ERROR;
		}
		return ParseJson.parseErrMsg(result);
	}

	/**
	 * 上传头像的地址（user/uploadAvatar）。
	 */
	public static String getUploadUserAvatar() {
		return UrlValue.getAvatorUpload("user", "uploadAvatar");
	}

	@Override
	public String toString() {
		return "User [uid=" + uid + ", username=" + username + ", email=" + email
				+ ", icon=" + icon + ", mobile=" + mobile + ", home=" + home
				+ ", famliyname=" + famliyname + "]";
	}
}
