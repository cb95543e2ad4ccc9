package com.renlavex.babyworks.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlavex.babyworks.base.Cookie;
import com.renlavex.babyworks.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 与服务器交互：GET 或 POST（表单）请求，返回响应内容。
 * 已保存的会话 cookie 随请求发送；服务器设置的 cookie 保存到 Cookie 的配置文件中。
 */
public class InteractWithServer {

	private static final int CONNECTION_TIMEOUT = 20000;
	private static final int SO_TIMEOUT = 30000;

	/**
	 * GET the url. Returns the body, or null on an I/O error or a status other than 200.
	 */
	public static String getJsonObj(String url, Cookie cookie) {
		HttpGet get = new HttpGet(url);
		return execute(get, cookie);
	}

	/**
	 * POST the pairs as a UTF-8 urlencoded form. Returns the body, or null on an I/O error or a
	 * status other than 200.
	 */
	public static String getJsonObj(String url, List<NameValuePair> params, Cookie cookie) {
		HttpPost post = new HttpPost(url);
		if (params != null) {
			try {
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		return execute(post, cookie);
	}

	private static String execute(HttpUriRequest request, Cookie cookie) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
		// The default (best match) policy reads a cookie with Expires as a Netscape draft cookie
		// and rejects an RFC 1123 date such as "Thu, 01 Jan 2037 00:00:00 GMT"; the browser
		// policy accepts it.
		httpclient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
		try {
			addCookie(request, cookie);
			HttpResponse response = httpclient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			String body = null;
			if (entity != null) {
				body = EntityUtils.toString(entity, HTTP.UTF_8);
			}
			saveCookie(httpclient.getCookieStore().getCookies(), request.getURI().getHost());
			if (status != 200) {
				Logger.d("status " + status + " for " + request.getURI());
				return null;
			}
			return body;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (RuntimeException e) {
			// e.g. a malformed url or a broken connection reported unchecked
			e.printStackTrace();
			return null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Sends the saved cookie, unless none is saved or it has expired.
	 */
	private static void addCookie(HttpUriRequest request, Cookie cookie) {
		if (cookie == null || cookie.getCookieName() == null) {
			return;
		}
		Long expiry = cookie.getCookieDate();
		if (expiry != null && expiry.longValue() > 0 && expiry.longValue() < System.currentTimeMillis()) {
			return;
		}
		String value = cookie.getCookieValue() == null ? "" : cookie.getCookieValue();
		request.addHeader("Cookie", cookie.getCookieName() + "=" + value);
	}

	/**
	 * Keeps the cookie the server set (the client's store only holds cookies from this response)
	 * in Cookie's preferences, with the keys Cookie reads.
	 */
	private static void saveCookie(List<org.apache.http.cookie.Cookie> cookies, String host) {
		if (cookies == null || cookies.isEmpty()) {
			return;
		}
		Context context = MyApplication.getInstance();
		if (context == null) {
			return;
		}
		org.apache.http.cookie.Cookie c = cookies.get(0);
		String domain = c.getDomain() != null ? c.getDomain() : host;
		Date expiryDate = c.getExpiryDate();
		SharedPreferences.Editor editor = Cookie.getSharedPreferences(context).edit();
		editor.putString("cookie_name", c.getName());
		editor.putString("cookie_value", c.getValue());
		editor.putString("cookie_domain", domain);
		editor.putLong("cookie_expiry", expiryDate != null ? expiryDate.getTime() : 0L);
		editor.commit();
	}
}
