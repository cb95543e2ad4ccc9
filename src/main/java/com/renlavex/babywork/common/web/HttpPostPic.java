package com.renlavex.babywork.common.web;

import com.renlavex.babyworks.base.Cookie;
import com.renlavex.babyworks.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Uploads one file as multipart form data, sending a saved cookie when one is set, and returns the
 * JSON object text from the reply.
 */
public class HttpPostPic {

	/**
	 * Set from each new client in post before getCookie uses it.
	 */
	private static CookieStore cookieStore;

	/**
	 * Returns null on any status other than 200, on a body of one character or less or without a
	 * JSON object, and on I/O or parse errors, which are only printed.
	 */
	public static String post(String url, ArrayList<NameValuePair> params,
			File file, Cookie mCookie) {
		HttpPost httppost = new HttpPost(url);
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			MultipartEntity mpEntity = new MultipartEntity(); // 文件传输
			// The form fields go in the multipart body, beside the file.
			if (params != null) {
				for (NameValuePair param : params) {
					mpEntity.addPart(param.getName(),
							new StringBody(param.getValue(), Charset.forName(HTTP.UTF_8)));
				}
			}
			ContentBody cbFile = new FileBody(file, "image/jpeg"); // 上传图片
			// The file always goes under the field "icon" with type image/jpeg, whatever its real
			// format.
			mpEntity.addPart("icon", cbFile);
			httppost.setEntity(mpEntity);

			// Set the timeout in milliseconds until a connection is
			// established.
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 600000);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 600000);
			// cookie
			cookieStore = httpclient.getCookieStore();
			// Must follow taking cookieStore from this client, since getCookie clears and refills
			// that store.
			getCookie(mCookie, httpclient);
			HttpResponse httpResponse = httpclient.execute(httppost);
			Logger.d("httpResponse.getStatusLine().getStatusCode():"
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				Logger.d("getJSONObj.result:" + result);
				if (result.length() > 1 && result.indexOf("{") >= 0) {
					// Keeps the first "{" through the last "}", so a body like cb({"a":1}); yields
					// {"a":1}.
					return result.substring(result.indexOf("{"),
							result.lastIndexOf("}") + 1);
				}

			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Does nothing when the cookie name is null; otherwise the store ends up holding only the
	 * saved cookie.
	 */
	private static void getCookie(Cookie mCookie, DefaultHttpClient httpclient) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"EEE MMM dd HH:mm:ss 格林尼治标准时间+0800 yyyy", Locale.ENGLISH);
		if (mCookie.getCookieName() != null) {
			/**
			 * 清空cookieStore，重新设置为存储的cookie.
			 */
			Logger.d("------------------------");
			try {
				cookieStore.clear();
				BasicClientCookie newCookie = new BasicClientCookie(
						mCookie.getCookieName(), mCookie.getCookieValue());
				newCookie.setDomain(mCookie.getCookieDoMain());
				newCookie
						.setExpiryDate(new Date(mCookie.getCookieDate()));
				cookieStore.addCookie(newCookie);
				httpclient.setCookieStore(cookieStore);
			} catch (android.net.ParseException e) {
				e.printStackTrace();
			}
		}
	}
}
