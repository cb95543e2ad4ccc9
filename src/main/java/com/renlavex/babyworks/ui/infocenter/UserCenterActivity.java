package com.renlavex.babyworks.ui.infocenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavex.babyworks.R;
import com.renlavex.babyworks.adapter.ImageAdapter;
import com.renlavex.babyworks.base.Forum;
import com.renlavex.babyworks.base.User;
import com.renlavex.babyworks.imgloading.ImageLoader;
import com.renlavex.babyworks.model.MyApplication;
import com.renlavex.babyworks.ui.login.UmengActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's space (extra "uid"): the user's categories in a grid. In one's own space the screen
 * also shows the stored name, space name and avatar, and leads to the comments on my works, my
 * favorites and the settings.
 */
public class UserCenterActivity extends UmengActivity implements View.OnClickListener {

	private static final int LOAD_CATEGORY = 0;

	private Context context;
	private ImageView ivAvatar;
	private TextView tvAlias;
	private TextView tvHome;
	private ImageButton ibSetting;
	private LinearLayout llComment;
	private LinearLayout llFavorite;
	private View divider;
	private GridView gridView;
	private ImageAdapter adapter;

	private String uid;
	private boolean isMySpace = false;
	private List<Forum> list = new ArrayList<Forum>();

	/**
	 * Created on the main thread; the loading thread posts LOAD_CATEGORY here once list is set.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_CATEGORY:
				if (list == null) {
					list = new ArrayList<Forum>();
				}
				adapter = new ImageAdapter(context, list, uid);
				gridView.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		MyApplication.getInstance().addActivity(this);
		context = this;
		getIntentValue();
		setView();
		loadCategory();
	}

	private void getIntentValue() {
		if (getIntent().getExtras() != null) {
			uid = getIntent().getExtras().getString("uid");
		}
		// An empty stored uid means nobody is logged in, so no space is one's own.
		String myUid = User.fromSpGetData(context, "STR_UID");
		isMySpace = myUid != null && !myUid.equals("") && myUid.equals(uid);
	}

	private void setView() {
		ivAvatar = (ImageView) findViewById(R.id.imageView_uc_avatar);
		tvAlias = (TextView) findViewById(R.id.textView_uc_alias);
		tvHome = (TextView) findViewById(R.id.textView_uc_home);
		ibSetting = (ImageButton) findViewById(R.id.imageButton_setting);
		llComment = (LinearLayout) findViewById(R.id.ll_comment);
		llFavorite = (LinearLayout) findViewById(R.id.ll_favorite);
		divider = findViewById(R.id.view);
		gridView = (GridView) findViewById(R.id.gridView_picStream);

		if (isMySpace) {
			llComment.setOnClickListener(this);
			llFavorite.setOnClickListener(this);
			ibSetting.setOnClickListener(this);
		} else {
			// Comments, favorites and settings belong to one's own space only.
			llComment.setVisibility(View.GONE);
			llFavorite.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			ibSetting.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so a name or avatar changed in the settings shows on return.
		if (isMySpace) {
			SharedPreferences prefs = getSharedPreferences("USER", MODE_PRIVATE);
			String name = prefs.getString("STRING_USERNAME", "");
			String familyName = prefs.getString("STR_FAMLIYNAME", "");
			String avatarUrl = prefs.getString("AVATAR_URL", "");
			tvAlias.setText(name);
			tvHome.setText(familyName);
			if (avatarUrl != null && !avatarUrl.equals("")) {
				ImageLoader.getInstance(context).displayImage(avatarUrl, ivAvatar);
			}
		}
	}

	private void loadCategory() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<Forum> result = Forum.getUserCategory(context, uid);
				Message msg = handler.obtainMessage(LOAD_CATEGORY);
				list = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_comment:
			startActivity(new Intent(context, CommentMeActivity.class));
			break;
		case R.id.ll_favorite:
			Intent intent = new Intent(context, MyFavoriteActivity.class);
			// fid "0" asks for no particular category.
			intent.putExtra("type", MyFavoriteActivity.USERTHREADS);
			intent.putExtra("title", getString(R.string.uc_favorite));
			intent.putExtra("uid", uid);
			intent.putExtra("fid", "0");
			startActivity(intent);
			break;
		case R.id.imageButton_setting:
			startActivity(new Intent(context, InfocenterActivity.class));
			break;
		default:
			break;
		}
	}

}
