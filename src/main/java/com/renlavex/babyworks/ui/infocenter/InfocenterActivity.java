/*
 * Shows the signed-in user's name, login source or email, and avatar, reading them from the "USER"
 * preferences each time the screen resumes. One click handler routes taps on the rows and header
 * views to the profile, recommendation and official-page screens, to a managed disclaimer dialog,
 * or to a logout confirmation. Confirming logout wipes the stored login fields, a cached image
 * folder, the app databases and all cookies, then opens MainActivity.
 */
package com.renlavex.babyworks.ui.infocenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavex.babyworks.R;
import com.renlavex.babyworks.base.Cookie;
import com.renlavex.babyworks.model.MyApplication;
import com.renlavex.babyworks.ui.login.MainActivity;
import com.renlavex.babyworks.ui.login.UmengActivity;
import com.renlavex.babyworks.utils.CommonType;
import com.renlavex.babyworks.utils.CommonUtil;

import java.io.File;

public class InfocenterActivity extends UmengActivity implements
		View.OnClickListener {

	private Context context;
	private RelativeLayout rlBabyInfo, rlRecommend, rlDisclaimer, rlCanceled,
			rlSina;
	private ImageView ivAvatar;
	private TextView tvName, tvEmail;
	private String name, email, avatarUrl, rType;
	public static final int DIALOG_LAW = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		MyApplication.getInstance().addActivity(this);
		context = this;
		setView();
	}

	private void setView() {
		rlBabyInfo = (RelativeLayout) findViewById(R.id.rl_baby_info);
		rlRecommend = (RelativeLayout) findViewById(R.id.rl_recommend);
		rlDisclaimer = (RelativeLayout) findViewById(R.id.rl_disclaimer);
		rlCanceled = (RelativeLayout) findViewById(R.id.rl_canceled);
		rlSina = (RelativeLayout) findViewById(R.id.rl_sina);
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvEmail = (TextView) findViewById(R.id.tv_email);

		rlBabyInfo.setOnClickListener(this);
		rlRecommend.setOnClickListener(this);
		rlDisclaimer.setOnClickListener(this);
		rlCanceled.setOnClickListener(this);
		rlSina.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
		tvName.setOnClickListener(this);
		tvEmail.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reading here rather than in onCreate means changes to the "USER" preferences made while
		// another screen was in front show up on return; missing keys read as empty strings.
		SharedPreferences prefs = getSharedPreferences("USER", MODE_PRIVATE);
		name = prefs.getString("STRING_USERNAME", "");
		email = prefs.getString("EMAIL", "");
		avatarUrl = prefs.getString("AVATAR_URL", "");
		rType = prefs.getString("R_TYPE", "");

		tvName.setText(name);
		// R_TYPE "sina" or "qq" replaces the email with a fixed login-source label; any other
		// value, including empty, shows the stored email.
		if (rType.equals("sina")) {
			tvEmail.setText("由新浪账号登录");
		} else if (rType.equals("qq")) {
			tvEmail.setText("由QQ账号登录");
		} else {
			tvEmail.setText(email);
		}
		// The avatar is fetched only when a URL is stored; with an empty one the image view keeps
		// whatever it already shows.
		if (avatarUrl != null && !avatarUrl.equals("")) {
			CommonType.setImgAvatar(context, avatarUrl, ivAvatar);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The avatar, name and email all open the same profile screen as the baby-info row,
		// through jumpToActivity.
		case R.id.iv_avatar:
			jumpToActivity();
			break;
		case R.id.tv_name:
			jumpToActivity();
			break;
		case R.id.tv_email:
			jumpToActivity();
			break;
		case R.id.rl_baby_info:
			startActivity(new Intent(this, InfoUserActivity.class));
			break;
		case R.id.rl_sina:
			startActivity(new Intent(context, OfficialWeiboActivity.class));
			break;
		case R.id.rl_recommend:
			startActivity(new Intent(this, InfoRecommendActivity.class));
			break;
		case R.id.rl_disclaimer:
			// This is a managed dialog: the first showDialog builds it through onCreateDialog, and
			// later calls reuse that instance.
			showDialog(DIALOG_LAW);
			break;
		case R.id.rl_canceled:
			Canceled();
			break;
		}
	}

	private void jumpToActivity() {
		startActivity(new Intent(this, InfoUserActivity.class));
	}

	/**
	 * Only DIALOG_LAW is built here, and its confirm button has no listener, so it just dismisses;
	 * other ids fall back to the Activity default.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialogTmp;
		switch (id) {
		case InfocenterActivity.DIALOG_LAW:
			dialogTmp = new AlertDialog.Builder(this)
					.setTitle(R.string.disclaimer)
					.setMessage(R.string.disclaimer_content)
					.setPositiveButton(R.string.confirm, null).create();
			break;
		default:
			dialogTmp = super.onCreateDialog(id);
			break;
		}
		
		return dialogTmp;
	}

	/**
	 * Deletes everything under delpath but not delpath itself. Each subdirectory is emptied by
	 * recursion first because File.delete fails on a non-empty directory. If delpath is not a
	 * directory, listFiles returns null, and the resulting exception is caught and printed.
	 */
	public void deleteFolder(String delpath) {
		File delfolder = new File(delpath);// 定义File对象
		File[] oldFile = delfolder.listFiles();
		try {
			for (int i = 0; i < oldFile.length; i++) {
				if (oldFile[i].isDirectory()) {
					// 递归调用deleteFolder()
					deleteFolder(oldFile[i].getPath());
				}
				oldFile[i].delete();
			}
		} catch (Exception e) {
			System.out.println("清空文件夹操作出错!");
			e.printStackTrace();
		}
	}

	private void Canceled() {
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
		alertbBuilder.setTitle("友情提示...").setMessage("你确定要注销吗？");
		alertbBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// All nulls clear the stored login fields; this runs before the cached
						// images, databases and cookies are removed.
						CommonType.setLoginInfo(InfocenterActivity.this, null,
								null, null, null, null, null, null, null);
						deleteFolder(Environment.getExternalStorageDirectory()
								+ "/LazyList");
						CommonUtil.deleteAllDataBase(context);
						
						// The sync manager is created first; then all WebView cookies are dropped,
						// and the app's own cookie preferences are cleared synchronously with
						// commit.
						CookieSyncManager.createInstance(getApplicationContext());
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.removeAllCookie();
						Cookie.getSharedPreferences(context).edit().clear().commit();
						
						startActivity(new Intent(InfocenterActivity.this,
								MainActivity.class));
					}
				});

		alertbBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertbBuilder.create();
		alertbBuilder.show();
	}

}
