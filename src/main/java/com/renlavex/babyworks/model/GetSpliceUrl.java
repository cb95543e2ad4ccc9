/*
 * Builds an API request URL from the server base, a controller and an action, then appends each
 * extra argument as its own repeated param pair after UTF-8 URL encoding.
 */
package com.renlavex.babyworks.model;

import com.renlavex.babywork.common.web.BBPWebServiceWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 拼接接口地址：SERVER_NAME + "api.php?controller=模块&action=动作"，
 * 每个参数依次追加为 "&param=值"（URL 编码，空字符串也保留为一个参数）。
 */
public class GetSpliceUrl {

	public static String getURL(String module, String action, Object... params) {
		StringBuilder url = new StringBuilder(BBPWebServiceWrapper.SERVER_NAME);
		url.append("api.php?controller=").append(module);
		url.append("&action=").append(action);
		// Passing an explicit null array adds no params, so the URL ends at the action.
		if (params != null) {
			for (Object p : params) {
				// String.valueOf turns a null argument into the text "null" rather than dropping
				// it; for example getURL("user", "info", 5, "a b") ends with &param=5&param=a+b.
				url.append("&param=").append(encode(String.valueOf(p)));
			}
		}
		return url.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always there.
			return value;
		}
	}
}
