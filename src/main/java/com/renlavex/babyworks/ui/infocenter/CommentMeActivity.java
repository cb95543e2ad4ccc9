/*
 * Shows a paged list of comments fetched with doGetReply and lets the user act on one of them
 * through a bottom popup. queryData loads a page on a worker thread and posts the result to the
 * handler, which adds it to the shared list and refreshes the list's footer on the UI thread.
 * offset counts the rows loaded so far and picks the message code: 1 for the first page and 2 for
 * later ones. Scrolling to the footer or tapping it loads the next page. Deleting a post or
 * returning from a reply clears the list and reloads it from offset 0.
 */
package com.renlavex.babyworks.ui.infocenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.babyworks.R;
import com.renlavex.babyworks.base.Comment;
import com.renlavex.babyworks.imgloading.ImageLoader;
import com.renlavex.babyworks.model.MyApplication;
import com.renlavex.babyworks.ui.login.UmengActivity;
import com.renlavex.babyworks.ui.waterfall.PostCommentActivity;
import com.renlavex.babyworks.ui.waterfall.WaterfallDetailActivity;
import com.renlavex.babyworks.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentMeActivity extends UmengActivity {

	ListView listView;

	private View moreView; // 加载更多

	private RelativeLayout rlLoadingContainer; // 加载容器

	private ProgressBar pg; // 进度条

	private TextView txt_download; // 正在加载

	private TextView txt_refresh; // 点击刷新

	private PopupWindow window;

	private Button btnViewWorks;
	private Button btnReply;
	private Button btnDeleteThread;
	private Button btnCancel;

	private View popView;

	Handler handler;

	/**
	 * Holds every comment loaded so far; the adapter keeps this same list, so adding to it and
	 * calling notifyDataSetChanged is enough to show new rows.
	 */
	List<Comment> list = new ArrayList<Comment>();
	/**
	 * Number of comments loaded so far and the start of the next request; limit is the page size
	 * sent with each request.
	 */
	int offset = 0;
	int limit = 20;

	Context mContext;

	/**
	 * Ids of the last tapped comment, set on item click and read later by the popup buttons.
	 */
	String tid;
	String pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_me);

		MyApplication.getInstance().addActivity(CommentMeActivity.this);
		mContext = this;
		// The popup is built before initUI, because preparePopup looks up its buttons in popView.
		initPopupWindow();
		// Created before the first queryData, because the worker thread posts its result to this
		// handler.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {

				// Both 0 and 1 rebuild the adapter over the same list; 2 and 3 only refresh the
				// existing one. A page that 1 or 2 carries joins the list here, on the UI thread.
				case 0:
					bindData();
					break;
				case 1:
					list.addAll((List<Comment>) msg.obj);
					pg.setVisibility(ProgressBar.INVISIBLE);
					txt_refresh.setVisibility(View.VISIBLE);
					txt_download.setVisibility(View.INVISIBLE);
					if (list != null) {
						adapter = new CommentMeAdapter(mContext, list);
						listView.setAdapter(adapter);
					}
					break;
				case 2:
					list.addAll((List<Comment>) msg.obj);
					pg.setVisibility(ProgressBar.INVISIBLE);
					txt_refresh.setVisibility(View.VISIBLE);
					txt_download.setVisibility(View.INVISIBLE);
					adapter.notifyDataSetChanged();
					break;
				case 3:
					pg.setVisibility(ProgressBar.INVISIBLE);
					txt_refresh.setVisibility(View.VISIBLE);
					txt_download.setVisibility(View.INVISIBLE);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					Toast.makeText(mContext, "回帖已经获取到最后", Toast.LENGTH_SHORT)
							.show();
					break;
				case 4:
					offset = 0;
					list.clear();
					queryData();
					break;

				}
				return true;
			}
		});
		initUI();
		queryData();
	}

	/**
	 * Sets the message code from offset at the moment the thread runs: for example, offset 0 gives
	 * 1, and a reply of 20 comments moves offset to 20, so the next call sends 2. A null reply
	 * sends 3 and leaves offset unchanged. An empty reply sends 1 or 2 with no new rows.
	 */
	private void queryData() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				int what = 2;
				if (offset == 0) {
					what = 1;
				}

				List<Comment> ls = com.renlavex.babyworks.base.Thread.doGetReply(mContext, offset, limit);

				if (ls == null) {
					what = 3;
				}

				if (ls != null && ls.size() > 0) {
					offset += ls.size();
				}

				Message msg = new Message();
				msg.what = what;
				msg.obj = ls;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Puts the whole list in a new adapter, which sends the list back to its first row.
	 */
	private void bindData() {
		adapter = new CommentMeAdapter(mContext, list);
		listView.setAdapter(adapter);
	}

	private void initUI() {
		listView = (ListView) findViewById(R.id.listView_comments);

		// Footer view that shows either the loading spinner and text or the tap-to-refresh text;
		// its container is also a click target that loads more.
		moreView = getLayoutInflater().inflate(R.layout.footer_loading, null);
		rlLoadingContainer = (RelativeLayout) moreView
				.findViewById(R.id.rl_loading_container);
		pg = (ProgressBar) moreView.findViewById(R.id.pb_loading);
		txt_refresh = (TextView) moreView.findViewById(R.id.tv_click_to_refresh);
		txt_download = (TextView) moreView.findViewById(R.id.tv_loading);

		listView.addFooterView(moreView);

		AbsListView.OnScrollListener osListener = new AbsListView.OnScrollListener() {

			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// adapter.getCount excludes the footer, so lastItem equals it only when the footer
				// is the last visible position. The next page is then requested when scrolling
				// stops.
				if (adapter != null) {
					int count = adapter.getCount();
					if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						refresh();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The footer is the one position past the comments. Example: with 20 comments, a
				// refresh needs firstVisibleItem + visibleItemCount = 21 when scrolling stops.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position is used as an index into list, because the footer is the only extra row
				// and comes after all comments.
				if (list != null) {
					window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
					tid = list.get(position).getTid();
					pid = list.get(position).getPid();
				}

			}
		});
		listView.setOnScrollListener(osListener);

		preparePopup();
	}

	/**
	 * Switches the footer to its loading state first, so this must run on the UI thread; the
	 * request itself runs inside queryData's own thread.
	 */
	public void refresh() {
		pg.setVisibility(ProgressBar.VISIBLE);
		txt_download.setVisibility(View.VISIBLE);
		txt_refresh.setVisibility(View.INVISIBLE);

		new Thread(new Runnable() {

			@Override
			public void run() {
				queryData();
			}
		}).start();
	}

	private CommentMeAdapter adapter;

	/**
	 * One listener serves the popup buttons and the footer container, choosing by view id. Every
	 * popup action dismisses the window first.
	 */
	private void preparePopup() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.rl_loading_container:
					refresh();
					break;
				case R.id.btn_cancel:
					window.dismiss();
					break;
				case R.id.btn_view_works:
					window.dismiss();
					// Opens the work of the selected comment, using tid and "comment_me" as the
					// type.
					Intent intent = new Intent(mContext,
							WaterfallDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("type", "comment_me");
					bundle.putString("tid", tid);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case R.id.btn_reply:
					window.dismiss();
					Intent intent2 = new Intent(CommentMeActivity.this,
							PostCommentActivity.class);
					intent2.putExtra("tid", tid);
					intent2.putExtra("pid", pid);
					intent2.putExtra("type", WaterfallDetailActivity.ITEM_REPLY);
					// Request code 0 makes onActivityResult reload the list after the reply screen
					// closes.
					startActivityForResult(intent2, 0);
					break;

				case R.id.btn_delete_thread:
					window.dismiss();
					new Thread(new Runnable() {

						@Override
						public void run() {
							com.renlavex.babyworks.base.Thread.delPost(mContext, pid, tid);
							handler.sendMessage(handler.obtainMessage(4));
						}
					}).start();

					break;
				}

			}
		};
		btnViewWorks = (Button) popView.findViewById(R.id.btn_view_works);
		btnReply = (Button) popView.findViewById(R.id.btn_reply);
		btnDeleteThread = (Button) popView.findViewById(R.id.btn_delete_thread);
		btnCancel = (Button) popView.findViewById(R.id.btn_cancel);
		btnViewWorks.setOnClickListener(listener);
		btnReply.setOnClickListener(listener);
		btnDeleteThread.setOnClickListener(listener);
		btnCancel.setOnClickListener(listener);
		rlLoadingContainer.setOnClickListener(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result for request code 0 reloads from the start, whatever resultCode is. The list
		// is cleared before queryData, so the first page that comes back becomes the whole list.
		switch (requestCode) {
		case 0:
			offset = 0;
			list.clear();
			queryData();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initPopupWindow() {
		popView = getLayoutInflater().inflate(R.layout.popup_comment_action,
				null);
		// Full width, with the height of its content. It is created focusable, but
		// setFocusable(false) turns that off again before it is shown.
		window = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setAnimationStyle(R.style.wheel_anim);
		window.setOutsideTouchable(true);
		window.setFocusable(false);
		window.update();

	}

	private class CommentMeAdapter extends BaseAdapter {

		Context mContext;

		/**
		 * The same list object as the activity's list field, not a copy.
		 */
		List<Comment> mListComment;

		ImageLoader loader;

		public CommentMeAdapter(Context context, List<Comment> listComment) {
			mContext = context;
			mListComment = listComment;
			loader = ImageLoader.getInstance(mContext);
		}

		@Override
		public int getCount() {
			return mListComment.size();
		}

		@Override
		public Object getItem(int position) {
			return mListComment.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Comment comment = mListComment.get(position);

			// Rows are reused by the ListView. Each row's views are looked up again and every
			// field is set again, so no value is left over from a reused row.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_comment, null);
			}

			ImageView avatarImageView = (ImageView) convertView
					.findViewById(R.id.imageView_avatar);
			// 昵称
			TextView nickNameTextView = (TextView) convertView
					.findViewById(R.id.textView_nickName);
			TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			// 回帖的内容
			TextView contentTextView = (TextView) convertView
					.findViewById(R.id.textView_content);
			TextView quoteTextView = (TextView) convertView
					.findViewById(R.id.textView_quote);

			// Loads the commenter's icon. Tapping the avatar opens that commenter's user center,
			// using the author id as uid.
			loader.displayImage(comment.getIcon(), avatarImageView, 1);

			avatarImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, UserCenterActivity.class).putExtra("uid", comment.getAuthorid()));
				}
			});

			nickNameTextView.setText(comment.getAuthor());

			String postTime = comment.getPostdate();
			postTime = CommonUtil.timeFormatConversion(postTime);
			tvTime.setText(postTime);

			contentTextView.setText(comment.getPcontent());
			// The quote line puts together the author, the name of the work's type title and, on a
			// second line, the work's text.
			quoteTextView.setText("评论作品：" + comment.getAuthor() + "  "
					+ comment.getTypeTitle().getName() + "\n"
					+ comment.getTcontent());

			return convertView;
		}
	}
}
