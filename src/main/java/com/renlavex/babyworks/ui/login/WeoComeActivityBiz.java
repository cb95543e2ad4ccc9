/*
 * Picks the first screen by sign-in state. A stored user opens WaterfallActivity with isRegister
 * false, and anyone else opens MainActivity, both started from the given context.
 */
package com.renlavex.babyworks.ui.login;

import android.content.Context;
import android.content.Intent;

import com.renlavex.babyworks.base.User;
import com.renlavex.babyworks.ui.waterfall.WaterfallActivity;

public class WeoComeActivityBiz {
	/**
	 * 是否登陆了
	 * 
	 * @param context
	 */
	public void isLogin(Context context) {
		if (User.isLogin(context)) {
			context.startActivity(new Intent(context,
					WaterfallActivity.class).putExtra("isRegister", false));
			
		} else {
			context.startActivity(new Intent(context, MainActivity.class));
			
		}
	}

}
