/*
 * Runs the sign-up screen. The register button checks the three fields in turn, then a worker
 * thread sends the registration. If the server's answer is all digits, it signs in at once through
 * getdata with the same email and password. Results reach the main thread as handler message
 * codes: 3 carries a toast text, 2 opens WaterfallActivity after a stored login, and 1 reports
 * failure. Cancel finishes the screen, and the five icons open web pages.
 */
package com.renlavex.babyworks.ui.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renlavex.babyworks.R;
import com.renlavex.babyworks.base.User;
import com.renlavex.babyworks.model.MyApplication;
import com.renlavex.babyworks.ui.waterfall.WaterfallActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RegisterActivity extends UmengActivity implements View.OnClickListener {

	private EditText etEmail;
	private EditText etPd1;
	private EditText etPd2;

	private LinearLayout llRegist;
	private LinearLayout llCancel;

	private Context context;
	private ImageView ivStory;
	private ImageView ivDiary;
	private ImageView ivBabyPlan;
	private ImageView ivFood;
	private ImageView ivClassRoom;

	/**
	 * Filled by the register click and read by its worker thread; name is always the fixed value
	 * set there.
	 */
	private String name;
	private String email;
	private String pd1;
	private String pd2;

	/**
	 * Replaced by getdata with the list from getCheckUserInfo; only the first user is saved.
	 */
	private List<User> userList = new ArrayList<User>();
	
	/**
	 * These codes differ from LoginActivity: 1 shows the failure toast, 2 shows success and opens
	 * the waterfall screen, 3 shows the text it carries, and anything else is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(context, "登录失败，用户名或者密码有误。", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(context, "登录成功。", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(RegisterActivity.this,WaterfallActivity.class);
				startActivity(intent);
				break;
			default:
				
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		MyApplication.getInstance().addActivity(this);
		context = this;
		setView();
	}

	private void setView() {
		etEmail = (EditText) findViewById(R.id.et_email);
		etPd1 = (EditText) findViewById(R.id.et_pd1);
		etPd2 = (EditText) findViewById(R.id.et_pd2);
		llRegist=(LinearLayout) findViewById(R.id.ll_register);
		llCancel=(LinearLayout) findViewById(R.id.ll_cancel);
		ivBabyPlan = (ImageView) findViewById(R.id.iv_babyplan);
		ivFood = (ImageView) findViewById(R.id.iv_food);
		ivStory = (ImageView) findViewById(R.id.iv_story);
		ivClassRoom = (ImageView) findViewById(R.id.iv_classroom);
		ivDiary = (ImageView) findViewById(R.id.iv_diary);
		
		llRegist.setOnClickListener(this);
		ivBabyPlan.setOnClickListener(this);
		llCancel.setOnClickListener(this);
		ivFood.setOnClickListener(this);
		ivStory.setOnClickListener(this);
		ivClassRoom.setOnClickListener(this);
		ivDiary.setOnClickListener(this);
	}

	

	@Override
	protected void onResume() {
		super.onResume();
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_story:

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
		case R.id.ll_cancel:
			finish();
			break;
		case R.id.ll_register:
			// Every registration sends this same fixed name; the email field also serves as the
			// login name given to getdata.
			name="新用户";
			email=etEmail.getText().toString();
			pd1=etPd1.getText().toString();
			pd2=etPd2.getText().toString();
			// Checks stop at the first problem, with one toast each: empty email, empty password,
			// empty confirmation, then a mismatch.
			if (email == null || email.equals("")) {
				Toast.makeText(context, "用户名不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (pd1 == null || pd1.equals("")) {
					Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
				}else {
					if (pd2 == null || pd2.equals("")) {
						Toast.makeText(context, "确认密码不能为空", Toast.LENGTH_SHORT).show();
					}else {
						if (pd1 != null && !pd1.equals("")
								&& pd2 != null && !pd2.equals("")) {
							if (!pd1.equals(pd2)) {
								System.out.println("");
								Toast.makeText(context, "密码不一致,请重新输入密码", Toast.LENGTH_SHORT).show();
								// Leaves the switch, so no thread is started for mismatched
								// passwords.
								break;
							}
						}
						// The registration and the login after it run on a worker thread; their
						// toasts are shown on the main thread through handler.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The answer decides the outcome: any all-digit text counts as
								// success, and other text is shown as the reason.
								String result = User.getUserRegister(context, name, pd1, email, "default");
								System.out.println("result  :"+result);
								// The success toast is queued before getdata runs, so it appears
								// ahead of the sign-in toast.
								if (isNumeric(result)) {
									handler.sendMessage(handler.obtainMessage(3, "注册成功"));
									/**
									 * 展示成功的气泡
									 */
									RegisterActivity.this.getdata(email, pd1);
								}else {
									handler.sendMessage(handler.obtainMessage(3, result));
									/**
									 * 若注册不成功，显示不成功的原因，气泡提供。
									 */
								}
							}
						}).start();
					}
				}
			}
			break;

		}
	}

	/**
	 * Same flow as the login screen: it stores the first returned user, then posts 2 on success or
	 * 1 otherwise (no user, or an empty list).
	 */
	private boolean getdata(String name, String pd) {
		boolean ok = false;
		// Called on the register worker thread, so the network check and the saving to shared
		// preferences both run off the main thread.
		userList = User.getCheckUserInfo(context, name, pd);
		System.out.println("userList  :"+userList);
		if (userList != null && !userList.isEmpty()) {
			userList.get(0).saveToSp(RegisterActivity.this);
			handler.sendMessage(handler.obtainMessage(2));
			ok = true;
		} else {
			handler.sendMessage(handler.obtainMessage(1));
		}
		return ok;
	}


	public static boolean isNumeric(String str){ 
		// [0-9]* also matches an empty string, so an empty answer counts as numeric; "123" matches
		// and "12a" does not. The pattern is compiled on every call.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		return pattern.matcher(str).matches();    
	}
}
