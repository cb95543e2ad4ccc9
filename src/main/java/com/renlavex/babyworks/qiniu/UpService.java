/*
 * Wraps the two upload calls, both sent through the token-carrying client.
 */
package com.renlavex.babyworks.qiniu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 图片存储服务的上传接口：按块上传(/block/序号)与合并成文件(/file)。
 */
public class UpService {

	public static final String UP_HOST = "http://up.babyservice.example";

	/** 每块4MB */
	public static final int BLOCK_SIZE = 1 << 22;

	private final UpTokenClient client;

	public UpService(UpTokenClient client) {
		this.client = client;
	}

	/**
	 * 文件分成的块数
	 */
	public static long blockCount(long fsize) {
		// Rounds up: 4,194,305 bytes need 2 blocks, and 0 bytes need 0.
		return (fsize + BLOCK_SIZE - 1) / BLOCK_SIZE;
	}

	/**
	 * 上传第 index 块（body 的前 length 个字节）。成功时应答为 {"checksum":..,"offset":..}
	 */
	public CallRet putBlock(int index, byte[] body, int length) {
		return client.post(UP_HOST + "/block/" + index,
				"application/octet-stream", body, length);
	}

	/**
	 * 把已上传的块按顺序合并为 bucket 中名为 key 的文件。成功时应答为 {"key":..,"hash":..,"fsize":..}
	 */
	public CallRet makeFile(String bucket, String key, long fsize,
			String[] checksums) {
		// Checksums are joined with commas in block order, which is the order the server merges
		// them in.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < checksums.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(checksums[i]);
		}
		try {
			// Bucket and key are URL-encoded, so spaces or '&' in a key stay inside its parameter.
			String url = UP_HOST + "/file?bucket="
					+ URLEncoder.encode(bucket, "UTF-8") + "&key="
					+ URLEncoder.encode(key, "UTF-8") + "&fsize=" + fsize;
			byte[] body = sb.toString().getBytes("UTF-8");
			return client.post(url, "text/plain; charset=UTF-8", body,
					body.length);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
