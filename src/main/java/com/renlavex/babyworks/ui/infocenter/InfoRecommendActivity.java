/*
 * Shows a titled page of five pictures. Clicking one sends an ACTION_VIEW intent for a fixed web
 * address, so the system picks the app that opens it. The activity registers itself with
 * MyApplication so exit() can close it along with the others.
 */
package com.renlavex.babyworks.ui.infocenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.babyworks.R;
import com.renlavex.babyworks.model.MyApplication;
import com.renlavex.babyworks.ui.login.UmengActivity;

/**
 * Recommended partner apps, the same five the login screen links to. Each picture opens the
 * app's page in the browser.
 */
public class InfoRecommendActivity extends UmengActivity implements View.OnClickListener {

	private Context context;
	private TextView tvTitle;
	private ImageView ivStory;
	private ImageView ivBabyPlan;
	private ImageView ivFood;
	private ImageView ivClassRoom;
	private ImageView ivDiary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normal_problem);
		// Registration lets MyApplication.exit() finish this screen too.
		MyApplication.getInstance().addActivity(this);
		context = this;
		setView();
	}

	/**
	 * Every id looked up here must exist in the normal_problem layout, or the setOnClickListener
	 * calls that follow throw NullPointerException.
	 */
	private void setView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivStory = (ImageView) findViewById(R.id.iv_story);
		ivBabyPlan = (ImageView) findViewById(R.id.iv_babyplan);
		ivFood = (ImageView) findViewById(R.id.iv_food);
		ivClassRoom = (ImageView) findViewById(R.id.iv_classroom);
		ivDiary = (ImageView) findViewById(R.id.iv_diary);

		tvTitle.setText("精品推荐");
		ivStory.setOnClickListener(this);
		ivBabyPlan.setOnClickListener(this);
		ivFood.setOnClickListener(this);
		ivClassRoom.setOnClickListener(this);
		ivDiary.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from views other than the five pictures fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.iv_story:
			openPage("http://www.apps-portal.example/tongji/gushidiantai_android.html");
			break;
		case R.id.iv_babyplan:
			openPage("http://www.apps-portal.example/tongji/bbpapp_android.html");
			break;
		case R.id.iv_food:
			openPage("http://www.apps-portal.example/tongji/shipu_android.html");
			break;
		case R.id.iv_classroom:
			openPage("http://www.apps-portal.example/tongji/zaojiaoshi_android.html");
			break;
		case R.id.iv_diary:
			openPage("http://www.apps-portal.example/tongji/babyall_android.html");
			break;
		default:
			break;
		}
	}

	private void openPage(String url) {
		// When no installed app handles the intent, startActivity throws
		// ActivityNotFoundException.
		startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(url)));
	}

}
