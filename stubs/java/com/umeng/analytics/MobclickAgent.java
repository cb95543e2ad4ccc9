// Stand-in for the Umeng analytics SDK's MobclickAgent: a plain local stand-in that sends nothing anywhere (written here).
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Accepts the app's analytics calls and reports nothing remote; in debug mode each call is logged.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static boolean debugMode = false;

	private MobclickAgent() {
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void onResume(Context context) {
		log("onResume " + name(context));
	}

	public static void onPause(Context context) {
		log("onPause " + name(context));
	}

	public static void onEvent(Context context, String eventId) {
		log("onEvent " + eventId + " " + name(context));
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getName();
	}

	private static void log(String message) {
		if (debugMode) {
			Log.d(TAG, message);
		}
	}
}
