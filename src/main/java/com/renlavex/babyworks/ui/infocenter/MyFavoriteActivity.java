/*
 * Lays out a two-column waterfall of images for either the user's favorites (type 1, pages from 1)
 * or the user's own posts (type 2, pages from 0), as the launching Intent chooses. A background
 * ContentTask fetches one page and hands each entry to the FinalBitmap loader. Each finished image
 * comes back through onLoadComplete, which appends it to the shortest column and records its
 * bottom y in pin_mark. Pull-down clears the columns and reloads the first page, while reaching
 * the bottom requests the next one; scrolling recycles bitmaps far from view and reloads them on
 * return.
 */
package com.renlavex.babyworks.ui.infocenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dodola.model.DodoWaterObject;
import com.dodowaterfall.widget.FlowView;
import com.renlavex.babyworks.R;
import com.renlavex.babyworks.base.Front;
import com.renlavex.babyworks.model.MyApplication;
import com.renlavex.babyworks.ui.login.UmengActivity;
import com.renlavex.babyworks.ui.waterfall.WaterfallDetailActivity;
import com.renlavex.babyworks.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import sqq.ScrollViewPull.widget.TryPullToRefreshScrollView;
import sqq.ScrollViewPull.widget.TryRefreshableView;

public class MyFavoriteActivity extends UmengActivity implements
		FinalBitmap.ImageLoadCompleteListener, View.OnClickListener {
	protected static final String TAG = "MainActivity";

	/**
	 * 当前加载的数据数量
	 */
	private int currentLoadCount = 0;

	/**
	 * 数据总数量
	 */
	private int totalDataCount = 0;

	/**
	 * 数据总列数
	 */
	private int column_count = 2;

	/**
	 * 每页加载的数据数量
	 */
	private int page_count = 20;

	/**
	 * 当前加载到的页数
	 */
	private int current_page = 1;
	
	/**
	 * 每一列的高度
	 */
	private int[] column_height;

	/**
	 * 每一列最后一项的索引
	 */
	private int[] lineIndex;
	
	/**
	 * 每一列的底部索引
	 */
	private int[] bottomIndex;

	/**
	 * 每一列的顶部索引
	 */
	private int[] topIndex;

	/**
	 * 每一列各项的底部高度
	 */
	private HashMap<Integer, Integer>[] pin_mark = null;

	/**
	 * Item宽度
	 */
	private int item_width;

	/**
	 * 刷新的类型
	 */
	private int refreshType = UPREFRESH;

	/**
	 * 返回页面时是否需要刷新
	 */
	private boolean isRefresh = false;

	/**
	 * 屏幕
	 */
	private Display display;

	/**
	 * 瀑布流每一列的布局
	 */
	private ArrayList<LinearLayout> waterfall_items;

	/**
	 * 瀑布流滚动视图容器
	 */
	private LinearLayout waterfall_container;

	/**
	 * 顶部的标题
	 */
	private TextView tvTitle;

	/**
	 * 自定义的上拉刷新的类
	 */
	private TryPullToRefreshScrollView waterfall_scroll;

	/**
	 * 首页标题
	 */
	private String title;

	/**
	 * 请求个人图集时传入的fid
	 */
	private String fid;

	/**
	 * 从哪个页面过来，1为我的收藏，2为个人发布
	 */
	private int type;

	/**
	 * 滚动视图的高度
	 */
	int scroll_height;

	/**
	 * 用户的Id，用来拿个人图集
	 */
	private String uId;

	/**
	 * 个人收藏的标志
	 */
	public static final int USERTHREADS = 1;

	/**
	 * 个人发布的标志
	 */
	public static final int USERTHREADSV2 = 2;

	AlertDialog dialog;
	
	private Context mContext;

	private TryRefreshableView rv;

	private FinalBitmap fb;

	private static final int DOWNREFRESH = 1;
	private static final int UPREFRESH = 2;

	/**
	 * This task is never executed, so its status is PENDING and the first AddItemToContainer call
	 * passes the RUNNING check; each later page gets a fresh task.
	 */
	ContentTask task = new ContentTask(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorite);
		MyApplication.getInstance().addActivity(this);
		display = getWindowManager().getDefaultDisplay();
		// Each column is half the screen width plus 2 pixels; for example, a 720-pixel screen
		// gives 720 / 2 + 2 = 362 per column.
		item_width = display.getWidth() / column_count + 2;
		column_height = new int[column_count];
		mContext = this;
		pin_mark = new HashMap[column_count];
		fb = new FinalBitmap(this).init();
		fb.setCompleteListener(this);
		lineIndex = new int[column_count];
		bottomIndex = new int[column_count];
		topIndex = new int[column_count];
		// These arrays are set here and then built again by setAssignment, called from InitLayout,
		// before any item is added.
		for (int i = 0; i < column_count; i++) {
			lineIndex[i] = -1;
			bottomIndex[i]=-1;
			pin_mark[i] = new HashMap<Integer, Integer>();
		}
		// 获取首页传来的信息
		getIntentValue();
		// 控键初始化
		InitLayout();
		// “添加作品”对话框
		initAddWorkDialog();
	}

	/**
	 * 获取首页传来的信息
	 */
	private void getIntentValue() {
		Intent intent = getIntent();
		// Every value comes from the launching Intent's extras; type 2 (own posts) counts pages
		// from 0, and any other type keeps the default first page 1.
		title = intent.getExtras().getString("title");
		fid = intent.getExtras().getString("fid");
		type = intent.getExtras().getInt("type");
		uId = intent.getExtras().getString("uid");
		if (type == USERTHREADSV2) {
			current_page = 0;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only type 2 reloads on return: onPause sets isRefresh, and the next resume clears the
		// columns and fetches page 0 again. The first resume after onCreate finds isRefresh false,
		// so the initial load comes from InitLayout alone.
		if (type == USERTHREADSV2) {
			if (isRefresh) {
				isRefresh = false;
				waterfall_container.removeAllViews();
				setAssignment();
				AddItemToContainer(current_page = 0, page_count);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (type == USERTHREADSV2) {
			isRefresh = true;
		}
	}

	private void InitLayout() {
		waterfall_scroll = (TryPullToRefreshScrollView) findViewById(R.id.waterfall_scroll);
		rv = (TryRefreshableView) findViewById(R.id.trymyRV);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);
		rv.sv = waterfall_scroll;
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onDownRefresh() {
				// State 0 is the only one that triggers a reload. The columns are cleared and the
				// type's first page is fetched again.
				if (rv.mRefreshState == 0) {
					refreshType = DOWNREFRESH;
					Logger.d("REFRESH:" + refreshType);
					waterfall_container.removeAllViews();
					setAssignment();
					// The assignment inside the call sets current_page to 0 for type 2, or to 1
					// otherwise, so current_page is reset even if AddItemToContainer drops the
					// request because a load is still running.
					AddItemToContainer(current_page = type == USERTHREADSV2 ? 0 : 1, page_count);
				}
			}
		});

		rv.setOnBottomListener(new TryRefreshableView.OnBottomListener() {
			@Override
			public void onBottom() {
				// State 4 blocks paging. current_page moves forward only when
				// AddItemToContainer starts the task for the next page.
				if (rv.mRefreshState != 4) {
					Logger.d("REFRESH:" + UPREFRESH);
					refreshType = UPREFRESH;
					AddItemToContainer(current_page + 1, page_count);
				}
			}
		});

		waterfall_scroll
				.setOnScrollListener(new TryPullToRefreshScrollView.OnScrollListener() {
					@Override
					public void onAutoScroll(int l, int t, int oldl, int oldt) {
						// pin_mark[i] maps each item's index to its bottom y in column i. Only
						// items between topIndex and bottomIndex keep their bitmaps. Scrolling down,
						// nothing is loaded or recycled in about the first three screen heights;
						// scrolling up, a recycled bitmap is loaded again at any height once every
						// column holds an item (the columns are filled in order).
						if (pin_mark.length <= 0) {
							return;
						}
						scroll_height = waterfall_scroll.getMeasuredHeight();
						if (t > oldt) {
							if (t <= scroll_height * 3) {
								return;
							}
							for (int i = 0; i < column_count; i++) {
								LinearLayout localLinearLayout = waterfall_items
										.get(i);
								// If the next item below the loaded window (capped at the column's
								// last item) has its bottom within three screens below t, its
								// bitmap is reloaded if recycled, and the window's bottom moves
								// down by one.
								if (pin_mark[i]
										.get(Math.min(bottomIndex[i] + 1, lineIndex[i])) <= (t + scroll_height * 3)) {
									View childAt = localLinearLayout.getChildAt(Math.min(
											bottomIndex[i] + 1, lineIndex[i]));
									FlowView picView = (FlowView) childAt
											.findViewById(R.id.news_pic);
									if (picView.bitmap == null
											&& !TextUtils.isEmpty(picView
													.get_url())) {
										fb.reload(picView.get_url(), picView);
									}
									bottomIndex[i] = Math.min(bottomIndex[i] + 1,
											lineIndex[i]);
								}
								// The top item is recycled once its bottom lies more than two
								// screen heights above t; for example, with a 1000-pixel view at t
								// = 5000, a top item ending before 3000 is recycled.
								if (pin_mark[i].get(topIndex[i]) < (t - 2 * scroll_height)) {
									int i1 = topIndex[i];
									topIndex[i]++;
									FlowView iv=(FlowView)localLinearLayout.getChildAt(i1).findViewById(R.id.news_pic);
									iv.recycle();
								}
							}
						} else {
							// Nothing is done until the last column has an item, because the
							// lookups below need marks in every column.
							if (lineIndex[column_count - 1] < 0) {
								return;
							}
							for (int i = 0; i < column_count; i++) {
								LinearLayout localLinearLayout = waterfall_items
										.get(i);
								// The window's bottom moves up one item when that item's bottom is
								// more than three screens below t; its bitmap is left loaded.
								if (pin_mark[i].get(bottomIndex[i]) > (t + 3 * scroll_height)) {
									bottomIndex[i]--;
								}
								// The item just above the window (never below index 0) is reloaded
								// if recycled when its bottom is within two screens above t, and
								// the window grows up to include it.
								if (pin_mark[i].get(Math.max(
										topIndex[i] - 1, 0)) >= (t - 2 * scroll_height)) {
									FlowView picView = (FlowView) localLinearLayout
											.getChildAt(
													Math.max(topIndex[i] - 1,
															0)).findViewById(
													R.id.news_pic);
									if (picView.bitmap == null
											&& !TextUtils.isEmpty(picView
													.get_url())) {
										fb.reload(picView.get_url(), picView);
									}
									topIndex[i] = Math.max(topIndex[i] - 1, 0);
								}
							}
						}
					}
				});
		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);
		setAssignment();
		AddItemToContainer(current_page, page_count);
	}

	/**
	 * 设置瀑布流中各项的布局
	 */
	private void setAssignment() {
		// The column views and their bookkeeping start again as onCreate sets them: every column
		// empty (lineIndex -1), no height, topIndex 0, no pin marks, and bottomIndex at zeros.
		column_height = new int[column_count];
		lineIndex = new int[column_count];
		bottomIndex = new int[column_count];
		topIndex = new int[column_count];
		for (int i = 0; i < column_count; i++) {
			lineIndex[i] = -1;
			pin_mark[i] = new HashMap<Integer, Integer>();
		}
		// New column views are added to the container; on refresh, callers empty the container
		// first, so old items go away with their views.
		waterfall_items = new ArrayList<LinearLayout>();
		LinearLayout itemLayout;
		LinearLayout.LayoutParams itemParam;
		for (int i = 0; i < column_count; i++) {
			itemLayout = new LinearLayout(mContext);
			itemParam = new LinearLayout.LayoutParams(item_width,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.setPadding(2, 0, 2, 2);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);

			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);
		}
	}

	/**
	 * A new page starts only when no task is running and every image of the last page has arrived;
	 * it then becomes current_page. Otherwise the request is dropped, not queued. Both counts start
	 * at 0, so the first call goes through. page_count is sent and pageSize is not used.
	 */
	private synchronized void AddItemToContainer(int pageDrection,
			int pageSize) {
		if (task.getStatus() != AsyncTask.Status.RUNNING
				&& currentLoadCount >= totalDataCount) {
			currentLoadCount = 0;
			current_page = pageDrection;
			// An AsyncTask can execute only once, so each page needs a new instance.
			task = new ContentTask(this);
			Logger.d("pageindex:" + pageDrection);
			task.execute(new String[] { pageDrection + "", "" + page_count });
		}
	}

	/**
	 * Returns the index of the smallest value, taking the first one on ties: {300, 300} gives 0
	 * and {500, 200} gives 1. Items therefore go to the shortest column, and to the left one
	 * first.
	 */
	private int GetMinValue(int[] array) {
		int m = 0;
		int length = array.length;
		for (int i = 0; i < length; i++) {
			if (array[i] < array[m]) {
				m = i;
			}
		}
		return m;
	}

	@Override
	public synchronized void onLoadComplete(final Bitmap bitmap,
			final DodoWaterObject _info) {
		// Counts arrivals for the current page; when the count reaches totalDataCount, the refresh
		// indicator ends and AddItemToContainer will accept the next page.
		currentLoadCount++;
		if (currentLoadCount >= totalDataCount) {
			rv.finishRefresh();
		}
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.waterfall_infos_list, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(item_width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(layoutParams);

		TextView tvTitle = (TextView) convertView
				.findViewById(R.id.news_title);
		tvTitle.setVisibility(View.GONE);
		FlowView picv = (FlowView) convertView.findViewById(R.id.news_pic);
		// The image is scaled to the column width, keeping its aspect ratio, by multiplying before
		// dividing: a 600 x 800 bitmap at width 362 gives 800 * 362 / 600 = 482.
		int layoutHeight = bitmap.getHeight() * item_width / bitmap.getWidth();
		RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(
				item_width, layoutHeight);
		picv.set_url(_info.getIsrc());
		picv.setLayoutParams(picParams);
		picv.setImageBitmap(bitmap);
		picv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,
						WaterfallDetailActivity.class).putExtra(
						"front", _info).putExtra("type", "pubuliu"));
			}
		});
		int wspec = View.MeasureSpec.makeMeasureSpec(item_width,
				View.MeasureSpec.EXACTLY);
		// Width is exact and height unconstrained, so h is the full height of the item.
		convertView.measure(wspec, View.MeasureSpec.UNSPECIFIED);
		int h = convertView.getMeasuredHeight();
		convertView.getMeasuredWidth();
		// The item goes to the currently shortest column, which then grows by h and counts one
		// more item in lineIndex.
		int columnIndex = GetMinValue(column_height);
		picv.setColumnIndex(columnIndex);
		lineIndex[columnIndex]++;
		column_height[columnIndex] += h;
		HashMap<Integer, Integer> hashMap = pin_mark[columnIndex];
		// On pull-down each item is put on top: earlier marks move one index down and grow by h,
		// and the new item's bottom is h. For example, a column holding one item of height 400
		// that gets h = 300 becomes {0: 300, 1: 700}.
		if (refreshType != UPREFRESH) {
			int i = lineIndex[columnIndex] - 1;
			for (; i >= 0; i--) {
				hashMap.put(i + 1, hashMap.get(i) + h);
			}
			hashMap.put(0, h);
			waterfall_items.get(columnIndex).addView(convertView, 0);
		} else {
			// Paging appends at the end, so the mark is the column's running height; for example,
			// items of 400 and 300 give {0: 400, 1: 700}.
			hashMap.put(lineIndex[columnIndex], column_height[columnIndex]);
			waterfall_items.get(columnIndex).addView(convertView);
		}
		bottomIndex[columnIndex] = lineIndex[columnIndex];
	}
	
	

	@Override
	public void onClick(View v) {

	}

	private void initAddWorkDialog() {
		dialog = new AlertDialog.Builder(mContext).setTitle("添加作品")
				.setItems(new CharSequence[] { "拍摄一张照片", "选择本地图片" },
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Choice 1 picks an existing image with request code 1; any other
								// choice, such as 0, opens the camera with request code 2.
								if (which == 1) {
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT);
									intent.setType("image/*");
									startActivityForResult(intent, 1);
								} else {
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									startActivityForResult(intent, 2);
								}

							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * Queries the "_data" column of the content URI and returns its first row; managedQuery ties
	 * the cursor to this activity's lifecycle.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { "_data" };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow("_data");
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	private class ContentTask extends AsyncTask<String, Integer, List<Front>> {
		private Context mContext;

		public ContentTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected List<Front> doInBackground(String... params) {
			List<Front> list = new ArrayList<Front>();
			// Only types 1 and 2 fetch anything; any other type returns the empty list, which
			// onPostExecute treats as no data.
			if (type == USERTHREADS) {// 收藏
				list = com.renlavex.babyworks.base.Thread.getCollection(mContext,
						Integer.parseInt(params[0]),
						Integer.parseInt(params[1]));
			} else if (type == USERTHREADSV2) {// 个人发布
				list = com.renlavex.babyworks.base.Thread.getUserThreadsV2(mContext, uId,
						Integer.parseInt(params[0]),
						Integer.parseInt(params[1]), fid);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Front> result) {
			// A non-empty page sets how many images must arrive and starts each load;
			// onLoadComplete, registered on the loader in onCreate, then adds them. An empty or
			// null page ends the refresh at once, and with totalDataCount at 0 the next request is
			// allowed.
			if (result != null && result.size() > 0) {
				totalDataCount = result.size();
				Logger.d("totalDataCount:" + totalDataCount);
				for (Front info : result) {
					fb.display(info);
				}
			} else {
				totalDataCount=0;
				rv.finishRefresh();
			}
		}
	}
}
