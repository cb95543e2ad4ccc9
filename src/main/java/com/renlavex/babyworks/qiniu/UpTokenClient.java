/*
 * Sends byte bodies by POST with HttpURLConnection. Each request carries the token, and the reply
 * is read into a CallRet whatever its status.
 */
package com.renlavex.babyworks.qiniu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 持有上传凭证的HTTP客户端：每个请求都带上 "Authorization: UpToken 凭证" 头。
 */
public class UpTokenClient {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 60000;

	private final String token;

	public UpTokenClient(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	/**
	 * POST body 的前 length 个字节到 url。出现网络错误时返回状态码 -1 的结果。
	 */
	public CallRet post(String url, String contentType, byte[] body, int length) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Authorization", "UpToken " + token);
			conn.setRequestProperty("Content-Type", contentType);
			// 不用定长流模式：那样遇到401时读不到错误应答
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body, 0, length);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			// For status 400 or above the body is only in the error stream, which may be null; an
			// empty string is used then.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn
					.getInputStream();
			String response = in == null ? "" : readAll(in);
			return new CallRet(code, response);
		} catch (IOException e) {
			// Any I/O failure becomes status -1 with the message; String.valueOf keeps a null
			// message from breaking the result.
			return new CallRet(-1, String.valueOf(e.getMessage()));
		} finally {
			if (conn != null) {
				// Runs on every path, including failures after the connection was opened.
				conn.disconnect();
			}
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			// The whole reply is buffered before decoding, so multi-byte UTF-8 characters split
			// across reads stay intact.
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
