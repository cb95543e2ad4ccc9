/*
 * Wraps the merge-file response: it parses key, hash, fsize and error from the JSON body when it
 * parses, and otherwise keeps the raw status and body.
 */
package com.renlavex.babyworks.qiniu;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件的结果。ok() 为 true 表示文件已存在请求的 key 之下。
 */
public class PutFileRet {

	private final int statusCode;
	private final String response;
	private final String requestedKey;
	private String key;
	private String hash;
	private long fsize;
	private String error;

	/**
	 * 由合并文件(/file)的应答生成
	 */
	public PutFileRet(CallRet ret, String requestedKey) {
		this.statusCode = ret.statusCode;
		this.response = ret.response;
		this.requestedKey = requestedKey;
		JSONObject json = null;
		try {
			// A body that is not JSON leaves every parsed field at its default.
			json = new JSONObject(ret.response);
		} catch (JSONException e) {
			json = null;
		} catch (NullPointerException e) {
			json = null;
		}
		if (json != null) {
			// The null fallback leaves a missing field null, so ok() can tell an absent key from a
			// present one.
			key = json.optString("key", null);
			hash = json.optString("hash", null);
			fsize = json.optLong("fsize", 0);
			error = json.optString("error", null);
		}
		// A failed call whose body gave no "error" field keeps the raw body as the error text.
		if (!ret.ok() && error == null) {
			error = ret.response;
		}
	}

	/**
	 * 失败的结果
	 */
	public static PutFileRet failure(int statusCode, String error,
			String requestedKey) {
		// A null body yields no parsed fields, so the given error replaces whatever the
		// constructor set.
		PutFileRet ret = new PutFileRet(new CallRet(statusCode, null),
				requestedKey);
		ret.error = error;
		return ret;
	}

	public boolean ok() {
		// A 200 that names another key still fails, e.g. "b.jpg" returned when "a.jpg" was asked
		// for.
		return statusCode == 200 && key != null && key.equals(requestedKey);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponse() {
		return response;
	}

	public String getError() {
		return error;
	}

	public String getKey() {
		return key;
	}

	public String getHash() {
		return hash;
	}

	public long getFsize() {
		return fsize;
	}

	@Override
	public String toString() {
		return "PutFileRet[" + statusCode + ", key=" + key + ", hash=" + hash
				+ ", error=" + error + "]";
	}
}
