/*
 * Holds one request's status and body; ok() accepts only 200, so -1 and other 2xx statuses fail.
 */
package com.renlavex.babyworks.qiniu;

/**
 * 一次请求的结果：HTTP状态码（网络错误时为 -1）和应答正文。
 */
public class CallRet {

	public final int statusCode;
	public final String response;

	public CallRet(int statusCode, String response) {
		this.statusCode = statusCode;
		this.response = response;
	}

	public boolean ok() {
		return statusCode == 200;
	}
}
