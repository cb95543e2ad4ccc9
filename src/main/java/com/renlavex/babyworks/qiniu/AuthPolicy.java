/*
 * Produces an upload token for one bucket, valid for a fixed number of seconds from the moment it
 * is made. A fresh deadline is computed on each call.
 */
package com.renlavex.babyworks.qiniu;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 上传凭证的策略：空间名(bucket)与有效期，生成图片存储服务认可的上传凭证。
 * 凭证为 {"scope":"空间名","deadline":截止时间(unix秒)} 的UTF-8 JSON，做URL安全Base64编码（无填充）。
 */
public class AuthPolicy {

	private final String scope;
	private final long expiresSeconds;

	public AuthPolicy(String bucket, long expiresSeconds) {
		this.scope = bucket;
		this.expiresSeconds = expiresSeconds;
	}

	/**
	 * 生成上传凭证，有效期从现在算起
	 */
	public String makeAuthTokenString() {
		// Deadline is in Unix seconds: at 1,000,000 ms with expiresSeconds 3600 it is 1000 + 3600
		// = 4600.
		long deadline = System.currentTimeMillis() / 1000 + expiresSeconds;
		try {
			JSONObject json = new JSONObject();
			json.put("scope", scope);
			json.put("deadline", deadline);
			byte[] data = json.toString().getBytes("UTF-8");
			// URL_SAFE uses - and _ instead of + and /, NO_WRAP keeps it on one line, and
			// NO_PADDING drops trailing '='.
			return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP
					| Base64.NO_PADDING);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
