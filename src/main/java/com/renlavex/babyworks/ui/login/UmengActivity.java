/*
 * Serves as the base screen that reports each pause and resume to the Umeng MobclickAgent, and
 * offers three network checks built on ConnectivityManager.
 */
package com.renlavex.babyworks.ui.login;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.umeng.analytics.MobclickAgent;

public abstract class UmengActivity extends Activity {

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Subclasses that override onResume or onPause must call super so the analytics session
		// stays paired.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Returns whether the active network is connected, and false when there is none.
	 */
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) // 注意，这个判断一定要的哦，要不然会出错
		{
			return networkInfo.isConnected();
		}
		return false;
	}

	/**
	 * Gives the same answer as hasInternetConnection: false without a connected active network,
	 * true otherwise, roaming included.
	 */
	public boolean hasInternet() {
		boolean isnet = true;
		ConnectivityManager cwjManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			isnet = false;
		} else if (info.isRoaming()) {
			isnet = true;
		}
		return isnet;
	}

	public boolean hasInternetConnection() {
		boolean isnet = true;
		ConnectivityManager cwjManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			isnet = false;
		} else if (info.isRoaming()) {
			isnet = true;
		}
		return isnet;
	}

}
