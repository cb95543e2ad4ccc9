/*
 * Shows items from Front.getFront as a two-column waterfall of cards, with a sliding forum menu,
 * an add-work dialog and a register-only mode. ContentTask fetches one page for the current fid
 * and each item goes to fb. For each loaded bitmap, onLoadComplete builds a card, adds it to the
 * shortest column and records in pin_mark where it ends. The scroll listener uses those marks with
 * topIndex and bottomIndex to recycle far pictures and reload returning ones. The next page is
 * requested only after currentLoadCount reaches totalDataCount, and choosing a forum or pulling
 * down clears the columns through setAssignment and restarts at page 0.
 */
package com.renlavex.babyworks.ui.waterfall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dodola.model.DodoWaterObject;
import com.dodowaterfall.widget.FlowView;
import com.renlavex.babyworks.R;
import com.renlavex.babyworks.adapter.TypeAdapter;
import com.renlavex.babyworks.base.Forum;
import com.renlavex.babyworks.base.Front;
import com.renlavex.babyworks.base.User;
import com.renlavex.babyworks.model.MyApplication;
import com.renlavex.babyworks.ui.infocenter.UserCenterActivity;
import com.renlavex.babyworks.ui.login.RegisterActivity;
import com.renlavex.babyworks.ui.login.UmengActivity;
import com.renlavex.babyworks.utils.Logger;
import com.renlavex.babyworks.utils.PhotoUtil;
import com.renlavex.babyworks.work.NewWorkActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.Utils;

import sqq.ScrollViewPull.widget.TryPullToRefreshScrollView;
import sqq.ScrollViewPull.widget.TryRefreshableView;

/**
 * Acts as its own image-load, click, touch and gesture listener; of the gesture callbacks only
 * onDown and onSingleTapUp do anything.
 */
public class WaterfallActivity extends UmengActivity implements FinalBitmap.ImageLoadCompleteListener, View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {

	protected static final String TAG = "MainActivity";

	/**
	 * Selects where onLoadComplete places a new card: DOWNREFRESH inserts it at the top of a
	 * column, UPREFRESH appends it at the bottom.
	 */
	private static final int DOWNREFRESH = 1;
	private static final int UPREFRESH = 2;
	private int currentLoadCount = 0; // 当前加载数
	private int totalDataCount = 0; // 总数据数量
	private int column_count = 2; // 两列
	private int page_count = 20; // 每页加载的数量
	private int current_page = 0;
	private int window_width;
	int scroll_height;
	private int item_width;
	/**
	 * Running pixel height of each column; the column with the smallest value receives the next
	 * card.
	 */
	private int[] column_height;
	private TryPullToRefreshScrollView waterfall_scroll;
	private TryRefreshableView rv;
	private ArrayList<LinearLayout> waterfall_items;
	private Display display;
	AlertDialog dialog;
	private LinearLayout waterfall_container;
	private FinalBitmap fb;
	/**
	 * Per column, the child index of the last card, or -1 while the column is empty.
	 */
	private int[] lineIndex;
	/**
	 * bottomIndex and topIndex bound, per column, the range of cards whose pictures the scroll
	 * listener keeps loaded.
	 */
	private int[] bottomIndex;
	private int[] topIndex;
	/**
	 * Per column, child index mapped to the distance in pixels from the column top to that card's
	 * bottom edge.
	 */
	private HashMap<Integer, Integer>[] pin_mark = null;
	private int refreshType = UPREFRESH;
	private ImageView waterfall_new, waterfall_type;
	private Context mContext;
	protected File mCurrentPhotoFile;
	private String tmpPhotoFilePath;
	private LinearLayout layoutRight;
	private RelativeLayout rlLayout;
	private TextView ivPersonalSpace;
	private ListView listViewSet;
	/**
	 * How far rlLayout slides left to reveal layoutRight; 0 until the first pre-draw pass measures
	 * layoutRight.
	 */
	private int MAX_WIDTH = 0;
	private GestureDetector mGestureDetector;
	private List<Forum> forumType;
	private TypeAdapter adapter;
	/**
	 * Pixels moved per AsynMove step, and also the milliseconds slept between steps.
	 */
	private static final int SPEED = 10;
	private boolean isScrolling = false;
	private boolean hasMeasured = false;
	private RelativeLayout rlLogin,rlRegister;
	private TextView tvWaterfallName;
	private Button btnWantRegister;
	/**
	 * Forum id sent with every page request; "0" for the header entry of the forum list.
	 */
	private String fid = "0";
	/**
	 * Set from the "isRegister" intent extra; true switches the screen to its register-only
	 * behaviour.
	 */
	private boolean isRegister = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waterfall_main);
		MyApplication.getInstance().addActivity(WaterfallActivity.this);

		display = getWindowManager().getDefaultDisplay();
		// Each column is half the display width plus 2 pixels; a 480-pixel display gives 242.
		item_width = display.getWidth() / column_count + 2;
		column_height = new int[column_count];
		mContext = this;
		// Java cannot create an array of a generic type, so a raw HashMap array is made and filled
		// with typed maps below.
		pin_mark = new HashMap[column_count];
		fb = new FinalBitmap(this).init();
		fb.setCompleteListener(this);
		lineIndex = new int[column_count];
		bottomIndex = new int[column_count];
		topIndex = new int[column_count];
		// topIndex keeps its zeros, while lineIndex and bottomIndex start at -1 for empty columns.
		for (int i = 0; i < column_count; i++) {
			lineIndex[i] = -1;
			bottomIndex[i] = -1;
			pin_mark[i] = new HashMap<Integer, Integer>();
		}
		// Must come before InitLayout, which chooses the login or register bar from isRegister.
		getIntentValue();
		
		// The update check and analytics setup are skipped in register mode.
		if (!isRegister) {
			// umeng
			UmengUpdateAgent.update(this);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateAutoPopup(true);
			MobclickAgent.setDebugMode(false);
			Log.LOG = false;
		}
		
		InitLayout();
		initAddWorkDialog();
	}

	private void getIntentValue() {
		if (this.getIntent().getExtras() != null) {
			isRegister = this.getIntent().getExtras().getBoolean("isRegister");
		}else {
			isRegister = false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The forum list is fetched off the main thread and the handler fills the list view; no
		// message is sent for a null or empty result, so the list then stays as it was.
		new Thread(new Runnable() {
			@Override
			public void run() {
				forumType = Forum.getForums(mContext, 3);
				if (forumType != null && forumType.size() > 0) {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Slides the content back to leftMargin 0, closing the menu; while MAX_WIDTH is still 0
		// the task moves nothing.
		new AsynMove().execute(SPEED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void InitLayout() {
		
		tvWaterfallName = (TextView) findViewById(R.id.waterfall_username);
		waterfall_scroll = (TryPullToRefreshScrollView) findViewById(R.id.waterfall_scroll);
		rv = (TryRefreshableView) findViewById(R.id.trymyRV);

		waterfall_new = (ImageView) findViewById(R.id.waterfall_new);
		waterfall_type = (ImageView) findViewById(R.id.waterfall_type);
		
		rlLogin = (RelativeLayout) findViewById(R.id.rl_login);
		rlRegister = (RelativeLayout) findViewById(R.id.rl_register);
		btnWantRegister = (Button) findViewById(R.id.btn_register);
		
		if (isRegister) {
			rlLogin.setVisibility(View.GONE);
			rlRegister.setVisibility(View.VISIBLE);
		}else {
			rlLogin.setVisibility(View.VISIBLE);
			rlRegister.setVisibility(View.GONE);
		}

		waterfall_new.setOnClickListener(this);
		btnWantRegister.setOnClickListener(this);
		
		// The refreshable view drives this scroll view.
		rv.sv = waterfall_scroll;
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {

			@Override
			public void onDownRefresh() {
				// Only acts while rv.mRefreshState is 0; otherwise the pull is ignored.
				if (rv.mRefreshState != 0) {
					return;
				}

				// Down refresh clears every column and reloads page 0, with refreshType set so
				// cards are inserted at the top of their columns.
				refreshType = DOWNREFRESH;
				Logger.d("REFRESH:" + DOWNREFRESH);
				waterfall_container.removeAllViews();
				setAssignment();
				AddItemToContainer(current_page = 0, page_count);
			}
		});

		rv.setOnBottomListener(new TryRefreshableView.OnBottomListener() {

			@Override
			public void onBottom() {
				// Ignored while rv.mRefreshState is 4.
				if (rv.mRefreshState == 4) {
					return;
				}
				Logger.d("REFRESH:" + UPREFRESH);
				refreshType = UPREFRESH;
				// This asks for the following page; current_page moves to it only when the
				// request is sent.
				AddItemToContainer(current_page + 1, page_count);
			}
		});

		waterfall_scroll
				.setOnScrollListener(new TryPullToRefreshScrollView.OnScrollListener() {
					@Override
					public void onAutoScroll(int l, int t, int oldl, int oldt) {
						int columnIndex = 0;
						if (pin_mark.length <= 0) {
							return;
						}
						// t and oldt are the new and previous vertical offsets. Pictures are kept
						// for cards whose bottom mark lies between two screens above t and three
						// screens below it; with a screen of 800 and t of 2600 that is 1000 to
						// 5000.
						scroll_height = waterfall_scroll.getMeasuredHeight();
						if (t > oldt) {
							// Scrolling down manages pictures only once the offset passes three
							// screen heights.
							if (t > scroll_height * 3) {
								for (columnIndex = 0; columnIndex < column_count; columnIndex++) {
									LinearLayout localLinearLayout = waterfall_items.get(columnIndex);
									// Takes the card after bottomIndex, capped at the last card;
									// if it ends within three screens below t, its picture is
									// reloaded when recycled and bottomIndex advances to it.
									if (pin_mark[columnIndex].get(Math.min(bottomIndex[columnIndex] + 1,
											lineIndex[columnIndex])) <= scroll_height * 3 + t) {
										View childAt = localLinearLayout.getChildAt(Math.min(bottomIndex[columnIndex] + 1, lineIndex[columnIndex]));
										FlowView picView = (FlowView) childAt.findViewById(R.id.news_pic);
										if ((picView.bitmap == null) && (!TextUtils.isEmpty(picView.get_url()))) {
											fb.reload(picView.get_url(), picView);
										}
										bottomIndex[columnIndex] = Math.min(bottomIndex[columnIndex] + 1,
												lineIndex[columnIndex]);
									}
									// The card at topIndex is recycled once its bottom lies more
									// than two screens above t, and topIndex moves down one; at
									// most one card per column changes per scroll event.
									if (pin_mark[columnIndex].get(topIndex[columnIndex]) < (t - 2 * scroll_height)) {
										FlowView imgFlow =
										(FlowView) localLinearLayout.getChildAt(topIndex[columnIndex]++)
												.findViewById(R.id.news_pic);
										imgFlow.recycle();
									}
								}
							}
						} else {
							// At any height once every column holds a card (the columns are filled
							// in order), so a recycled picture is loaded again when it comes back.
							if (lineIndex[column_count - 1] >= 0) {
								for (columnIndex = 0; columnIndex < column_count; columnIndex++) {
									LinearLayout localLinearLayout = waterfall_items.get(columnIndex);
									// Scrolling up, bottomIndex steps back when its card ends more
									// than three screens below t.
									if (pin_mark[columnIndex].get(bottomIndex[columnIndex]) > (scroll_height * 3 + t)) {
										bottomIndex[columnIndex]--;
									}
									// The card just above topIndex, or card 0, has its picture
									// reloaded and becomes the new top once its bottom is within
									// two screens above t.
									if (pin_mark[columnIndex].get(Math.max(topIndex[columnIndex] - 1, 0)) >= (t - 2 * scroll_height)) {
										FlowView picView =
												(FlowView) localLinearLayout
														.getChildAt(Math.max(topIndex[columnIndex] - 1, 0)).findViewById(R.id.news_pic);
										if ((picView.bitmap == null) && (!TextUtils.isEmpty(picView.get_url()))) {
											fb.reload(picView.get_url(), picView);
										}
										topIndex[columnIndex] = Math.max(topIndex[columnIndex] - 1, 0);
									}
								}
							}
						}
					}
				});

		// Assigned before setAssignment and the first load below, which add views to it; the
		// refresh listeners read it only when they fire.
		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);

		layoutRight = (LinearLayout) findViewById(R.id.layout_right);
		rlLayout = (RelativeLayout) findViewById(R.id.rl_layout);
		ivPersonalSpace = (TextView) findViewById(R.id.iv_personal_space);
		listViewSet = (ListView) findViewById(R.id.lv_set);
		
		ivPersonalSpace.setOnClickListener(this);

		// Position 0 is the header added by the handler, so each forum entry sits one position
		// later than in forumType.
		listViewSet.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
		    public void onItemClick(AdapterView<?> parent, View view,
		            int position, long id) {
				Logger.d("position:"+position);
		    	if (forumType != null && forumType.size()>0) {
		    		if (position == 0) {
		    			String name = "今日最有才";
		    			tvWaterfallName.setText(name);
						fid = "0";
					} else {
						String name = forumType.get(position-1).getName();
						tvWaterfallName.setText(name);
						fid = forumType.get(position-1).getFid();
					}
		    		  view.setSelected(true);
		    		  // Selecting a forum closes the menu, clears the columns and starts again at
		    		  // page 0 of the new fid; the request still passes through
		    		  // AddItemToContainer's checks.
		    		  new AsynMove().execute(SPEED);
		    		  waterfall_container.removeAllViews();
		    		  setAssignment();
		    		  current_page = 0;
		    		  AddItemToContainer(current_page, page_count);
				}
		    }
        });
		
		// Taps on the content area and on the type button go through onTouch to the gesture
		// detector, whose onSingleTapUp toggles the menu.
		rlLayout.setOnTouchListener(this);
		
        waterfall_type.setOnTouchListener(this);
        mGestureDetector = new GestureDetector(this);
        //设置长按屏蔽 
        mGestureDetector.setIsLongpressEnabled(false);
        
		// Registers the pre-draw listener that sets MAX_WIDTH.
		getMAX_WIDTH();
		
		// 动态添加布局容器
		setAssignment();
		
		AddItemToContainer(current_page, page_count);
	}

	/**
	 * 动态添加布局
	 */
	private void setAssignment() {
		// This rebuilds the column layouts and starts their bookkeeping again as onCreate does: every
		// column empty (lineIndex -1), no height, topIndex 0, no pin marks, and bottomIndex at zeros.
		// It is called right after waterfall_container.removeAllViews().
		column_height = new int[column_count];
		lineIndex = new int[column_count];
		bottomIndex = new int[column_count];
		topIndex = new int[column_count];
		for (int i = 0; i < column_count; i++) {
			lineIndex[i] = -1;
			pin_mark[i] = new HashMap<Integer, Integer>();
		}
		// Fresh column layouts of width item_width replace the ones removed from
		// waterfall_container.
		waterfall_items = new ArrayList<LinearLayout>();
        // 虚拟列数
        for (int i = 0; i < column_count; i++) {
                LinearLayout itemLayout = new LinearLayout(mContext);
                LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
                		item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                itemLayout.setPadding(2, 0, 2, 2);
                itemLayout.setOrientation(LinearLayout.VERTICAL);
                itemLayout.setLayoutParams(itemParam);
                waterfall_items.add(itemLayout);
                waterfall_container.addView(itemLayout);
        }
	}

	/**
	 * Starts as an unexecuted task so the status check in AddItemToContainer passes on the first
	 * load; an AsyncTask runs only once, so each request gets a new instance.
	 */
	ContentTask task =new ContentTask(this);

	/**
	 * 获取数据
	 */
	private synchronized void AddItemToContainer(int pageindex, int pagecount) {
    	// Only one page request at a time; a call while one runs is dropped, not queued.
    	if (task.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
    	
		// A new page is requested only once every image of the last page has reported through
		// onLoadComplete. Both counts start at 0, so the first call passes, and an empty page sets
		// totalDataCount to 0 and leaves the next call open.
		if (this.currentLoadCount >= this.totalDataCount) {
			currentLoadCount = 0;
			current_page = pageindex;
			task = new ContentTask(this);
			Logger.d("pageindex:"+pageindex);
			task.execute(""+pageindex,fid);
		}
	}

	/**
	 * 取得最小列索引
	 */
	private int GetMinValue(int[] arr) {
		// Returns the first index of the smallest value, so ties go to the lower column: {480,
		// 480} gives 0 and {500, 480} gives 1.
		int m = 0;
		int length = arr.length;
		for (int i = 0; i < length; ++i) {
			if (arr[i] < arr[m]) {
				m = i;
			}
		}
		return m;
	}

	private class ContentTask extends AsyncTask<String, Integer, List<Front>> {

		private Context mContext;

		public ContentTask(Context context) {
			super();
			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<Front> doInBackground(String... params) {
			// params are the page index and fid as strings; both are parsed as ints.
			List<Front> list = Front.getFront(mContext, Integer.parseInt(params[0]), Integer.parseInt(params[1]));
			return list;
		}

		@Override
		protected void onPostExecute(List<Front> result) {
			if (result != null && result.size() > 0) {
				// Set before any item is displayed, since onLoadComplete counts against it.
				totalDataCount = result.size();
				Logger.d("totalDataCount:" + totalDataCount);
				for (Front info : result) {
					fb.display(info);
				}
			} else {
				// With no items nothing reaches onLoadComplete, so the refresh indicator is closed
				// here.
				totalDataCount = 0;
				rv.finishRefresh();
			}
		}
	}

	@Override
	public synchronized void onLoadComplete(Bitmap bitmap, DodoWaterObject _info) {
		// Synchronized with AddItemToContainer; once the count reaches the page size the refresh
		// indicator closes and the next page may be requested.
		currentLoadCount ++;
		if (currentLoadCount >= totalDataCount) {
			rv.finishRefresh();
		}
		
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.waterfall_infos_list, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(item_width,ViewGroup.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(layoutParams);
		TextView titleView = (TextView) convertView.findViewById(R.id.news_title);
		FlowView picv = (FlowView) convertView.findViewById(R.id.news_pic);
		
		// The picture fills the column width and keeps its aspect ratio in integer pixels: a 400
		// by 600 bitmap in a 242 column gets height 242 * 600 / 400 = 363.
		int layoutHeight = item_width * bitmap.getHeight() / bitmap.getWidth();
		RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(item_width, layoutHeight);
		// The url is kept so the scroll listener can reload the picture after it is recycled.
		picv.set_url(_info.getIsrc());
		picv.setLayoutParams(picParams);
		picv.setImageBitmap(bitmap);
		picv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In register mode tapping a card opens registration instead of the detail page.
				if (isRegister) {
					startActivity(new Intent(mContext,RegisterActivity.class));
				}else {
					startActivity(new Intent(mContext, WaterfallDetailActivity.class).putExtra("front", _info).putExtra("type", "pubuliu").setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
				}
				
			}
		});
		titleView.setText(_info.getMsg());
		
		//年龄
		ImageView waterfall_age = (ImageView) convertView.findViewById(R.id.waterfall_age);
		// The age icon takes the left half under the title, left of waterfall_center; its text
		// overlays it 40 dp in.
		RelativeLayout.LayoutParams ageParams = new RelativeLayout.LayoutParams(item_width/2,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ageParams.addRule(RelativeLayout.LEFT_OF, R.id.waterfall_center);
		ageParams.addRule(RelativeLayout.BELOW, R.id.news_title);
		ageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		waterfall_age.setLayoutParams(ageParams);
		
		TextView waterfallTvAge = (TextView) convertView.findViewById(R.id.waterfall_tv_age);
		RelativeLayout.LayoutParams tvAgeParams = new RelativeLayout.LayoutParams(item_width/2,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvAgeParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.waterfall_age);
		tvAgeParams.addRule(RelativeLayout.ALIGN_TOP, R.id.waterfall_age);
		tvAgeParams.leftMargin = Utils.dip2px(mContext, 40);
		waterfallTvAge.setLayoutParams(tvAgeParams);
		waterfallTvAge.setText(_info.getTypeTitle().getName());
		
		//喜欢
		ImageView waterfall_like = (ImageView) convertView.findViewById(R.id.waterfall_like);
		// The like icon mirrors it on the right half, with its text 35 dp in.
		RelativeLayout.LayoutParams likeParams = new RelativeLayout.LayoutParams(item_width/2,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		likeParams.addRule(RelativeLayout.RIGHT_OF, R.id.waterfall_center);
		likeParams.addRule(RelativeLayout.BELOW, R.id.news_title);
		likeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		waterfall_like.setLayoutParams(likeParams);
		
		TextView waterfallTvLike = (TextView) convertView.findViewById(R.id.waterfall_tv_like);
		RelativeLayout.LayoutParams tvLikeParams = new RelativeLayout.LayoutParams(item_width/2,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvLikeParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.waterfall_like);
		tvLikeParams.addRule(RelativeLayout.ALIGN_TOP, R.id.waterfall_like);
		tvLikeParams.leftMargin = Utils.dip2px(mContext, 35);
		waterfallTvLike.setLayoutParams(tvLikeParams);
		waterfallTvLike.setText(_info.getLike());
		
		int wspec = View.MeasureSpec.makeMeasureSpec(item_width,View.MeasureSpec.EXACTLY);
		// With no height limit the card measures at its natural height for the fixed column
		// width. That height is what column_height and pin_mark track.
		convertView.measure(wspec, View.MeasureSpec.UNSPECIFIED);
		int h = convertView.getMeasuredHeight();
		convertView.getMeasuredWidth();
		// The card goes to the shortest column, which then grows by the card's height.
		int columnIndex = GetMinValue(column_height);
		
		picv.setColumnIndex(columnIndex);
		lineIndex[columnIndex]++;
		column_height[columnIndex] += h;
		HashMap<Integer, Integer> hashMap = pin_mark[columnIndex];
		// Inserting at the top shifts each earlier mark one index down and adds h to it; the loop
		// runs from the last index downward so no entry is overwritten before it is read. Marks
		// {0:300, 1:550} and a new card of 200 become {0:200, 1:500, 2:750}.
		if (refreshType != UPREFRESH) {
			int end = lineIndex[columnIndex] -1;
			for (int index = end; index >= 0; index--) {
				int rightValue = hashMap.get(index) + h;
				hashMap.put(index + 1, rightValue);
			}
			hashMap.put(0, h);
			waterfall_items.get(columnIndex).addView(convertView, 0);
		} else {
			// Appending: the new last index maps to the column's new total height.
			hashMap.put(lineIndex[columnIndex], column_height[columnIndex]);
			waterfall_items.get(columnIndex).addView(convertView);
		}
		// The newest card counts as loaded, so the bottom of the kept range moves to the last
		// index.
		bottomIndex[columnIndex] = lineIndex[columnIndex];
	}
	private void initAddWorkDialog() {
		// Built once in onCreate and shown again on every tap of waterfall_new.
		dialog = new AlertDialog.Builder(mContext)
		.setTitle("添加作品")
		.setItems(new CharSequence[] { "拍摄一张照片", "选择本地图片" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							// Camera: the photo is written to a new file in PhotoUtil.PHOTO_DIR
							// given through EXTRA_OUTPUT, and request code 1 tells
							// onActivityResult to read that file; without an SD card nothing
							// happens.
							if (PhotoUtil.hasSDCard(WaterfallActivity.this)) {
								PhotoUtil.PHOTO_DIR.mkdirs();// 创建照片的存储目录
								mCurrentPhotoFile = new File(
										PhotoUtil.PHOTO_DIR,
										PhotoUtil.getGeneratedPhotoFileName());// 给新照的照片文件命名
								final Intent i = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								i.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mCurrentPhotoFile));
								startActivityForResult(i, 1);
							}
							break;
						case 1:
							// Gallery: any openable image, returned under request code 3.
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(intent, 3);
							break;
						}
					}
				})
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which) {
						dialog.dismiss();
					}
				}).create();
	}

	private void displayAddWorkDialog() {
		dialog.show();
	}

	/**
	 * Returns the DATA column of the first row of the query result, or null when the provider
	 * gives no result, no such column or no row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery leaves the cursor to the activity's lifecycle, so it is not closed here.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToFirst()) {
			return null;
		}
		return cursor.getString(column_index);
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		Logger.d("requestCode:" + aRequestCode + " resultCode:" + aResultCode);
		// A cancelled capture or pick opens nothing.
		if (aResultCode == RESULT_CANCELED) {
			return;
		}
		// Each request code yields the image path its own way: the camera file for 1,
		// PhotoUtil.doPickedPhoto for 4, the content provider for 3.
		switch(aRequestCode){
			case 1:
				tmpPhotoFilePath = mCurrentPhotoFile.toString();
				break;
			case 4:
				tmpPhotoFilePath = PhotoUtil.doPickedPhoto(aData);
				break;
		}
		if (aRequestCode == 3) {//选择图片
			tmpPhotoFilePath = getRealPathFromURI(aData.getData());
		}
		// The path goes to NewWorkActivity with the current album title and the forum list.
		Intent intent = new Intent(mContext,NewWorkActivity.class);
		intent.putExtra("url", tmpPhotoFilePath);
		intent.putExtra("album", tvWaterfallName.getText());
		intent.putExtra("forum", (Serializable)forumType);
		startActivity(intent);
		super.onActivityResult(aRequestCode, aResultCode, aData);
	}

	@Override
	public void onClick(View v) {
		if (v == waterfall_new) {
			Logger.d("waterfall_new:"+waterfall_new);
			displayAddWorkDialog();
		} else if (v == ivPersonalSpace) {
			// Personal space opens the user center for the uid read by User.fromSpGetData.
			startActivity(new Intent(mContext, UserCenterActivity.class).putExtra("uid", User.fromSpGetData(mContext, "STR_UID")));
		}else if (v == btnWantRegister) {
			startActivity(new Intent(mContext, RegisterActivity.class));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Repeats of a held back key are ignored, so only one dialog opens.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Register mode just closes this screen; otherwise a confirmation dialog leaves
			// through MyApplication, with which onCreate registered this activity.
			if (isRegister) {
				finish();
			}else {
				AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
				alertbBuilder.setIcon(R.drawable.ic_launcher).setTitle("友情提示...")
						.setMessage("你确定要离开吗？");
				alertbBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MyApplication.getInstance().exit();
							}
						});
				alertbBuilder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.cancel();
							}
						}).create();
				alertbBuilder.show();
			}
			
		}
		// Back is consumed here; every other key goes on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	

	/**
	 * Created with the activity on the main thread, so messages from the onStart thread are
	 * handled where the list view may be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter = new TypeAdapter(mContext, forumType);
				// The header is added only once across repeated onStart calls, and before
				// setAdapter, as older platform versions require.
				if (listViewSet.getHeaderViewsCount()<=0) {
					View view = LayoutInflater.from(mContext).inflate(R.layout.type_item, null);
					ImageView ivTypePic = (ImageView) view.findViewById(R.id.iv_type_pic);
					TextView tvTypeName = (TextView) view.findViewById(R.id.tv_item);
					tvTypeName.setText("今日最有才");
					ivTypePic.setImageResource(R.drawable.ic_logo);
					listViewSet.addHeaderView(view);
				}
				listViewSet.setAdapter(adapter);
				break;
			default:
				break;
			}
		}

	};


	@Override
	public boolean onDown(MotionEvent e) {
		// This true result is what onTouch returns for ACTION_DOWN, so the view keeps receiving
		// the rest of the gesture.
		isScrolling = false;
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// leftMargin 0 means the menu is closed, so a tap slides left by -SPEED to open it; any
		// negative margin slides back to close it.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlLayout.getLayoutParams();
		if (layoutParams.leftMargin >= 0) {
			new AsynMove().execute(-SPEED);
		}else {
			new AsynMove().execute(SPEED);
		}
		return true;
	}

	
	/**
	 * 异步移动内容
	 */
	class AsynMove extends AsyncTask<Integer, Integer, Void>{

		@Override
		protected Void doInBackground(Integer... params) {
			
			int times;
			// times rounds MAX_WIDTH / |step| up so the full distance is covered: 205 pixels at
			// step 10 takes 21 steps of about 10 ms each. While MAX_WIDTH is 0 there are no steps.
			if (MAX_WIDTH%Math.abs(params[0])==0) {//刚好整除
				times = MAX_WIDTH/Math.abs(params[0]);
			}else {
				times = MAX_WIDTH/Math.abs(params[0])+1;
			}
			for (int i = 0; i < times; i++) {
				// publishProgress moves the layout on the main thread through onProgressUpdate.
				publishProgress(params[0]);
				try {
					Thread.sleep(Math.abs(params[0]));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlLayout.getLayoutParams();
			// Each step is clamped so leftMargin stays between -MAX_WIDTH and 0.
			if (values[0] > 0) {//右移动
				layoutParams.leftMargin = Math.min(layoutParams.leftMargin + values[0], 0);
			}else {//左移动
				layoutParams.leftMargin = Math.max(layoutParams.leftMargin + values[0], -MAX_WIDTH);
			}
			
			rlLayout.setLayoutParams(layoutParams);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		 if (MotionEvent.ACTION_UP == event.getAction()) { // 当手指离开屏幕，分为两种情况

			if (isScrolling) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlLayout.getLayoutParams();
				if (layoutParams.leftMargin < -window_width / 2) {
					new AsynMove().execute(-SPEED);
					layoutRight.setVisibility(View.INVISIBLE);
					rv.finishRefresh();
				} else {
					layoutRight.setVisibility(View.VISIBLE);
					new AsynMove().execute(SPEED);
					rv.finishRefresh();
				}
			}

		}
		// Every event reaches the gesture detector, and its result decides whether further events
		// of the gesture arrive.
		return mGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * 获取layout最大拉动范围
	 */
	void getMAX_WIDTH() {

		ViewTreeObserver viewTreeObserver = rlLayout.getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Runs once, at the first pre-draw when sizes are known: rlLayout is fixed
						// at the display width so changing its left margin slides it whole, and
						// MAX_WIDTH becomes layoutRight's width.
						if (!hasMeasured) {
							window_width = getWindowManager().getDefaultDisplay().getWidth();
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlLayout.getLayoutParams();
							layoutParams.width = window_width;
							rlLayout.setLayoutParams(layoutParams);

							MAX_WIDTH = layoutRight.getWidth();
							android.util.Log.v(TAG, "MAX_WIDTH=" + MAX_WIDTH+"width="+window_width);
							hasMeasured = true;
						}
						// Returning true lets each draw proceed; the listener stays registered but
						// does nothing after the first pass.
						return true;
					}
				});
	}
}
