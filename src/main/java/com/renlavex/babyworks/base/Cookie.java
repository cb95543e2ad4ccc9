/*
 * Holds one stored cookie. The Context constructor loads name, value, domain and expiry from the
 * private "cookie" SharedPreferences file, and the setters change only this object.
 */
package com.renlavex.babyworks.base;

import android.content.Context;
import android.content.SharedPreferences;

public class Cookie {

	private String cookieName;
	private String cookieValue;
	private String cookieDoMain;
	/**
	 * Boxed Long, but the constructor always sets it, to 0 when nothing is stored.
	 */
	private Long cookieDate;

	public String getCookieName() {
		return cookieName;
	}

	public void setCookieName(String cookieName) {
		this.cookieName = cookieName;
	}

	public String getCookieValue() {
		return cookieValue;
	}

	public void setCookieValue(String cookieValue) {
		this.cookieValue = cookieValue;
	}

	public String getCookieDoMain() {
		return cookieDoMain;
	}

	public void setCookieDoMain(String cookieDoMain) {
		this.cookieDoMain = cookieDoMain;
	}
	
	public Long getCookieDate() {
		return cookieDate;
	}

	public void setCookieDate(Long cookieDate) {
		this.cookieDate = cookieDate;
	}
	
	/**
	 * Missing keys leave name, value and domain null and the expiry 0.
	 */
	public Cookie(Context  mContext){
		SharedPreferences spf = getSharedPreferences(mContext);
		this.cookieName = spf.getString("cookie_name", null);
		this.cookieValue = spf.getString("cookie_value", null);
		this.cookieDoMain = spf.getString("cookie_domain", null);
		this.cookieDate = spf.getLong("cookie_expiry", 0L);
	}
	
	/**
	 * Static so the preferences file can be opened without building a Cookie.
	 */
	public static SharedPreferences getSharedPreferences(Context mContext){
		return mContext.getSharedPreferences("cookie", Context.MODE_PRIVATE);
	}

	@Override
	public String toString() {
		return "Cookie [cookieName=" + cookieName + ", cookieValue="
				+ cookieValue + ", cookieDoMain=" + cookieDoMain
				+ ", cookieDate=" + cookieDate + "]";
	}

}
