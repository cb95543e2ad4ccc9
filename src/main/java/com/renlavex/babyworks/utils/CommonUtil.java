/*
 * Static helpers that share no state, so they can be called in any order. They download a URL into
 * a file, build file names from the current time, delete the app's databases, turn server seconds
 * into a readable date, and look up strings in lists and arrays.
 */
package com.renlavex.babyworks.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 常用工具方法。
 */
public class CommonUtil {

	/**
	 * 把 url 的内容下载到 path（需要时创建上级目录），返回 path。
	 */
	public static String saveURLToFile(String path, String url) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		// Missing parent folders are created first because FileOutputStream cannot create them; a
		// bare file name has no parent and skips this step.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setInstanceFollowRedirects(true);
		try {
			int code = conn.getResponseCode();
			// Any status other than 200 throws before the file is opened, so an error reply never
			// leaves a file behind.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("下载失败 (" + code + "): " + url);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				// Both streams are closed even when a read or write fails, and the IOException
				// still reaches the caller.
				in.close();
				if (out != null) {
					out.close();
				}
			}
		} finally {
			conn.disconnect();
		}
		return path;
	}

	/**
	 * 以当前时间命名的图片文件名，例如 "20130405123015123.jpg"。
	 */
	public static String getFileNameByDatetime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
		// Two calls in the same millisecond give the same name.
		return format.format(new Date()) + ".jpg";
	}

	/**
	 * 删除应用的所有数据库。
	 */
	public static void deleteAllDataBase(Context context) {
		String[] names = context.databaseList();
		if (names == null) {
			return;
		}
		for (String name : names) {
			context.deleteDatabase(name);
		}
	}

	/**
	 * 把服务器时间（unix 秒的文本）转成 "yyyy-MM-dd HH:mm"。不是数字的文本原样返回，null 返回 ""。
	 */
	public static String timeFormatConversion(String serverTime) {
		if (serverTime == null) {
			return "";
		}
		long seconds;
		try {
			seconds = Long.parseLong(serverTime.trim());
		} catch (NumberFormatException e) {
			// Text that is not a whole number, such as "2013-04-05", is returned unchanged.
			return serverTime;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		// Seconds are scaled to milliseconds for Date, and the result is in the device's default
		// time zone, so "0" gives 1970-01-01 00:00 only on a UTC device.
		return format.format(new Date(seconds * 1000L));
	}

	/**
	 * list 中是否有 element。
	 */
	public static boolean adjustContainElement(List<String> list, String element) {
		if (list == null) {
			return false;
		}
		return list.contains(element);
	}

	/**
	 * value 在 array 中的下标，没有时返回 -1。
	 */
	public static int arrayContains(String value, String[] array) {
		if (value == null || array == null) {
			return -1;
		}
		// A linear scan that returns the first match, so with duplicates the lower index wins.
		for (int i = 0; i < array.length; i++) {
			if (value.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}
}
