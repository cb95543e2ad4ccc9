// Stand-in for the Umeng update SDK's UmengUpdateAgent: a plain local stand-in that never finds an update (written here).
package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Checks for a newer version of the app; this stand-in has no update service, so there is never
 * an update and nothing is shown.
 */
public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";
	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;

	private UmengUpdateAgent() {
	}

	public static void update(Context context) {
		if (com.umeng.common.Log.LOG) {
			Log.d(TAG, "没有新版本 (onlyWifi=" + updateOnlyWifi + ", autoPopup="
					+ updateAutoPopup + ")");
		}
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}
}
