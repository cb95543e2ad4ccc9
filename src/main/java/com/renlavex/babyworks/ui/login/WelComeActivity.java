package com.renlavex.babyworks.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlavex.babyworks.R;
import com.renlavex.babyworks.model.MyApplication;

/**
 * Splash screen; it waits 2 seconds and then chooses the next screen.
 */
public class WelComeActivity extends UmengActivity {

	Context mContext;
	Handler mMainHandler;
	private final int SUCCESS_UPGRADE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		MyApplication.getInstance().addActivity(this);
		mMainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS_UPGRADE:
					break;
				}
			}
		};
		mContext = this;
		adjustIsLogin();
	}

	/**
	 * 调整登陆
	 */
	private void adjustIsLogin() {
		// The runnable is posted on the main thread's handler, so gotoMain runs on the UI thread
		// after 2000 ms.
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				gotoMain();
			}
		}, 2000L);
	}

	private void gotoMain() {
		SharedPreferences settings = getSharedPreferences("env", MODE_PRIVATE);
		// A missing flag defaults to true, so the what's-new screen shows until this flag is
		// stored as false.
		if (settings.getBoolean("needShowWhatsNewsV1", true)) {
			startActivity(new Intent(this, WhatsNewsActivity.class));
		} else {
			WeoComeActivityBiz weoComeActivityBiz = new WeoComeActivityBiz();
			weoComeActivityBiz.isLogin(mContext);
		}
		// The splash is done once the next screen is open, so back from there leaves the app.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash before its 2 seconds cancels the pending start of the next screen.
		mMainHandler.removeCallbacksAndMessages(null);
	}

}
