package com.renlavex.babyworks.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.renlavex.babyworks.R;
import com.renlavex.babyworks.model.MyApplication;
import com.renlavex.babyworks.ui.waterfall.WaterfallActivity;

/**
 * Start screen for a user who is not logged in: log in, or just look around. Browsing opens the
 * waterfall screen in register mode, from where the register screen is reached.
 */
public class MainActivity extends UmengActivity implements View.OnClickListener {

	private Context context;
	private LinearLayout llLogin;
	private LinearLayout llCasuallyStroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		MyApplication.getInstance().addActivity(this);
		context = this;
		setView();
	}

	private void setView() {
		llLogin = (LinearLayout) findViewById(R.id.ll_login);
		llCasuallyStroll = (LinearLayout) findViewById(R.id.ll_casually_stroll);

		llLogin.setOnClickListener(this);
		llCasuallyStroll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_login:
			startActivity(new Intent(context, LoginActivity.class));
			break;
		case R.id.ll_casually_stroll:
			// isRegister=true: the waterfall shows the register bar instead of the login bar.
			Intent intent = new Intent(context, WaterfallActivity.class);
			intent.putExtra("isRegister", true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
