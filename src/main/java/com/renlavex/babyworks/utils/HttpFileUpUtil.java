/*
 * Sends a multipart POST with UTF-8 text fields and an optional JPEG file, then parses the reply
 * body as a JSON object. Each call makes its own HTTP client and shuts it down in the finally
 * block, so calls share no connection.
 */
package com.renlavex.babyworks.utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 以 multipart/form-data 上传表单字段和文件（字段名 touxiang）
 */
public class HttpFileUpUtil {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * POST 表单字段（值为null的字段不发送）和文件（file 为null时只发字段），返回应答的JSON
	 */
	public static JSONObject post(String url, Map<String, String> params,
			File file) throws IOException {
		MultipartEntity entity = new MultipartEntity();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Entries with a null key or value are skipped rather than failing the whole
				// request.
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				entity.addPart(entry.getKey(), new StringBody(
						entry.getValue(), UTF_8));
			}
		}
		if (file != null) {
			entity.addPart("touxiang", new FileBody(file, "image/jpeg"));
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(post);
			HttpEntity body = response.getEntity();
			// A reply without a body becomes "", which JSONObject rejects, so the caller gets an
			// IOException.
			String text = body == null ? "" : EntityUtils.toString(body,
					"UTF-8");
			try {
				return new JSONObject(text);
			} catch (JSONException e) {
				// A reply that is not JSON, such as an HTML error page, becomes an IOException
				// carrying the raw text, so callers handle one exception type.
				throw new IOException("应答不是JSON: " + text);
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
