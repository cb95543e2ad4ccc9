/*
 * Writes debug lines under one tag; a null message is logged as "null".
 */
package com.renlavex.babyworks.utils;

import android.util.Log;

/**
 * 调试日志，统一使用一个 TAG。
 */
public class Logger {

	public static final String TAG = "babyworks";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
