/*
 * Runs the sign-in screen. The name and password are checked on a worker thread by getdata, which
 * stores the first matching user and reports back to handler with a message code. Code 3 comes
 * after a fresh sign-in, or from onResume when a session is already stored; it shows a toast,
 * starts loadData and opens WaterfallActivity. loadData fetches one page of collection tids on
 * another thread and posts code 4, whose handler branch inserts each tid through TidDaoImpl, and
 * the page counter and fetched list are fields shared by both threads. The forgot-password button
 * sends the name field as an email, and the five icons open web pages.
 */
package com.renlavex.babyworks.ui.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renlavex.babyworks.R;
import com.renlavex.babyworks.base.Tid;
import com.renlavex.babyworks.base.User;
import com.renlavex.babyworks.model.MyApplication;
import com.renlavex.babyworks.ui.waterfall.WaterfallActivity;
import com.renlavex.newapi.base.dao.TidDaoImpl;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Login screen. The credential check in onClick runs on a worker thread, and its result comes
 * back through handler messages.
 */
public class LoginActivity extends UmengActivity implements View.OnClickListener {

	private EditText etName;
	private EditText etPd;
	private Button btnForgetPd;

	private RelativeLayout rlLogin;
	private Context context;
	private ImageView ivStory;
	private ImageView ivDiary;
	private ImageView ivBabyPlan;
	private ImageView ivFood;
	private ImageView ivClassRoom;

	/**
	 * Replaced wholesale by getdata with whatever getCheckUserInfo returns, so it may become null.
	 */
	private List<User> userList = new ArrayList<User>();

	/**
	 * Runs on the main thread. Code 0 is ignored, 3 is the success path and 4 stores the tids
	 * loaded by loadData. Every other code, such as the 2 from getdata or the 1 from
	 * getLoginState, shows the failure toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				break;
			case 3:
				MobclickAgent.onEvent(context, "ordinary_login");
				Toast.makeText(context, "登录成功。", Toast.LENGTH_LONG).show();
				loadData();
				Intent intent = new Intent(LoginActivity.this,WaterfallActivity.class);
				intent.putExtra("isRegister", false);
				startActivity(intent);
				break;
			case 4:
				TidDaoImpl tidDao = new TidDaoImpl(context);
				// The loadData worker set list before it posted this message; a null or empty page
				// stores nothing.
				if (list != null && list.size() != 0)
					for (int i = 0; i < list.size(); i++) {
						tidDao.insert(new Tid(list.get(i)));
					}
				break;

			default:
				Toast.makeText(context, "登录失败，用户名或者密码有误。", Toast.LENGTH_LONG)
						.show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		MyApplication.getInstance().addActivity(this);
		context = this;
		setView();
	}

	private void setView() {
		btnForgetPd = (Button) findViewById(R.id.btn_forget_pd);

		etName = (EditText) findViewById(R.id.et_name);
		etPd = (EditText) findViewById(R.id.et_password);
		rlLogin = (RelativeLayout) findViewById(R.id.rl_login);
		ivBabyPlan = (ImageView) findViewById(R.id.iv_babyplan);
		ivFood = (ImageView) findViewById(R.id.iv_food);
		ivStory = (ImageView) findViewById(R.id.iv_story);
		ivClassRoom = (ImageView) findViewById(R.id.iv_classroom);
		ivDiary = (ImageView) findViewById(R.id.iv_diary);

		etName.setSelected(true);
		etPd.setSelected(false);
		btnForgetPd.setOnClickListener(this);
		rlLogin.setOnClickListener(this);
		ivBabyPlan.setOnClickListener(this);
		ivFood.setOnClickListener(this);
		ivStory.setOnClickListener(this);
		ivClassRoom.setOnClickListener(this);
		ivDiary.setOnClickListener(this);
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		// A user already saved to shared preferences skips the form and takes the same success
		// path as a fresh sign-in, including another loadData.
		if (User.isLogin(LoginActivity.this)) {
			Message msg = new Message();
			msg.what = 3;
			handler.obtainMessage();
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_forget_pd:
			final String email = etName.getText().toString();
			// Empty input shows a prompt and sends no reset request. The request runs on a worker
			// thread, and its answer is shown on the main thread.
			if (email == null || email.equals("")) {
				showDialog("请先输入邮件地址");
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String msg = User.getResetPassword(context, email);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showDialog(msg);
							}
						});
					}
				}).start();
			}
			break;
		case R.id.rl_login:
			if (hasInternetConnection()) {
				// The field texts are read here on the main thread, and the worker gets only the
				// strings.
				final String name = etName.getText().toString(), pd = etPd.getText().toString();
				new Thread(new Runnable() {
					@Override
					public void run() {
						getdata(name, pd);
					}
				}).start();
			} else {
				Toast.makeText(context, "请查看网络连接...", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_story:

			// Each icon hands a web page address to whatever app handles ACTION_VIEW.
			startActivity(new Intent()
					.setAction(Intent.ACTION_VIEW)
					.setData(
							Uri.parse("http://www.apps-portal.example/tongji/gushidiantai_android.html")));
			break;

		case R.id.iv_babyplan:
			startActivity(new Intent()
					.setAction(Intent.ACTION_VIEW)
					.setData(
							Uri.parse("http://www.apps-portal.example/tongji/bbpapp_android.html")));
			break;

		case R.id.iv_food:
			startActivity(new Intent()
					.setAction(Intent.ACTION_VIEW)
					.setData(
							Uri.parse("http://www.apps-portal.example/tongji/shipu_android.html")));
			break;

		case R.id.iv_classroom:
			startActivity(new Intent()
					.setAction(Intent.ACTION_VIEW)
					.setData(
							Uri.parse("http://www.apps-portal.example/tongji/zaojiaoshi_android.html")));
			break;

		case R.id.iv_diary:
			startActivity(new Intent()
					.setAction(Intent.ACTION_VIEW)
					.setData(
							Uri.parse("http://www.apps-portal.example/tongji/babyall_android.html")));
			break;

		}
	}

	/**
	 * Checks the credentials and stores the first returned user. It posts 3 on success and 2
	 * otherwise (no user, or an empty list), and returns true only on success.
	 */
	private boolean getdata(String name, String pd) {
		boolean ok = false;
		userList = User.getCheckUserInfo(context, name, pd);
		if (userList != null && !userList.isEmpty()) {
			userList.get(0).saveToSp(LoginActivity.this);
			handler.sendMessage(handler.obtainMessage(3));
			ok = true;
		} else {
			handler.sendMessage(handler.obtainMessage(2));
		}
		return ok;
	}

	/**
	 * 获取登录状态。
	 */
	public void getLoginState() {
		// Code 1 has no branch of its own in handler, so a signed-out state lands in the failure
		// toast.
		Message msg = new Message();
		if (User.isLogin(LoginActivity.this)) {
			msg.what = 3;
		} else {
			msg.what = 1;
		}
		handler.obtainMessage();
		handler.sendMessage(msg);
	}


	/**
	 * page starts at 1 and advances only after a full page. With limit 5, a fetch of 5 tids moves
	 * page to 2, while 3 tids leave it at 1, so the same page is asked for again.
	 */
	int page = 1;
	int limit = 5;
	List<String> list;

	private void loadData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread; the result is left in the shared list field for the
				// code 4 branch to read.
				list = com.renlavex.babyworks.base.Thread.getCollectionTid(context, page, limit);
				if (list != null && list.size() == limit) {
					page++;
				}
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	@Override
	public boolean hasInternetConnection() {
		boolean isnet = true;
		ConnectivityManager cwjManager = (ConnectivityManager) LoginActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			isnet = false;
		} else if (info.isRoaming()) {
			isnet = true;
		}
		return isnet;
	}
	
	private void showDialog(String title) {
		// A message dialog whose single button only dismisses it. It has to be shown from the main
		// thread, which is why the reset answer is passed through runOnUiThread.
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
		alertbBuilder.setMessage(title);
		alertbBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		alertbBuilder.show();
	}

	
}
