/*
 * Shows one posting with its header and a paged list of comments. It opens either with a
 * serialized item (type "pubuliu"), which fills the header at once, or with only a thread id; in
 * that case the header is fetched on a worker thread. Comment pages are fetched on worker threads
 * and handed to the Handler, which appends them to listAllComment and updates the footer and the
 * adapter. The like button deletes the posting when the current user is its author. Otherwise it
 * toggles a favorite, first on the server and then in the local TidDaoImpl table. onCreate must
 * build both popups and read the intent before setView, because setView looks up buttons inside
 * the popup views and setHeadView reads front, uid and listTid.
 */
package com.renlavex.babyworks.ui.waterfall;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dodola.model.DodoWaterObject;
import com.renlavex.babyworks.R;
import com.renlavex.babyworks.adapter.WaterfallDetailAdapter;
import com.renlavex.babyworks.base.Tid;
import com.renlavex.babyworks.base.User;
import com.renlavex.babyworks.base.Waterfall;
import com.renlavex.babyworks.base.WaterfallComment;
import com.renlavex.babyworks.imgloading.ImageLoader;
import com.renlavex.babyworks.model.MyApplication;
import com.renlavex.babyworks.ui.infocenter.UserCenterActivity;
import com.renlavex.babyworks.ui.login.UmengActivity;
import com.renlavex.babyworks.utils.CommonUtil;
import com.renlavex.newapi.base.dao.TidDaoImpl;

import java.util.ArrayList;
import java.util.List;

public class WaterfallDetailActivity extends UmengActivity implements View.OnClickListener {

	private Context context;
	private ListView listView;
	private ImageLoader imgLoader;
	/**
	 * Set only when the intent type is WATERFALL; the header is then filled straight from it
	 * without a network call.
	 */
	private DodoWaterObject front;
	private View view;
	private View popView;
	private ImageView ivTopPic;
	private ImageView ivAvatar;
	private TextView tvFavoriteNum;
	private TextView tvCommentNum;
	private TextView tvAge;
	private TextView tvDescription;
	private TextView tvUserName;
	private TextView tvPostTime;
	private TextView tvAlbum;
	private TextView txt_refresh;
	private TextView txt_download;
	private Button btnLike;
	private Button btnComment;
	private Button btnDel;
	private Button btnCancel;
	private String topPicUrl;
	private String avatarUrl;
	private String favoriterNum;
	private String age;
	private String description;
	private String username;
	private String postTime;
	private String album;
	private String tid;
	private String uid;
	private String delPid;
	private String delTid;
	private String authorId;
	private String type;
	private RelativeLayout rlLoadingContainer;
	private ProgressBar pg;
	/**
	 * Replaced with a new instance whenever the first comment page arrives; the scroll listener
	 * and setFavoriteNum use whichever instance is current.
	 */
	public static WaterfallDetailAdapter adapter;
	public static PopupWindow del_pop;
	private Waterfall waterfall = new Waterfall();
	private List<WaterfallComment> waterfallComment = new ArrayList<WaterfallComment>();
	/**
	 * Every comment loaded so far, in arrival order. The header occupies list position 0, so list
	 * position p maps to index p-1 here.
	 */
	private List<WaterfallComment> listAllComment = new ArrayList<WaterfallComment>();
	/**
	 * Thread ids the user has favorited, read from the local table; setHeadView checks tid against
	 * it to choose the button state.
	 */
	private List<String> listTid = new ArrayList<String>();
	/**
	 * With isDeletePost these two flags decide what btn_like does: show the delete popup,
	 * unfavorite, or favorite.
	 */
	private boolean isCollection = true;
	private boolean isDeletePost = true;
	/**
	 * Zero-based page index. Page 0 is fetched on open and after a reset; refresh advances it by
	 * one per request.
	 */
	private int currentPage = 0;
	private View moreView;
	/**
	 * These codes serve as Handler message types and as the "type" extra passed to
	 * PostCommentActivity; PLUS and MINUS also tell setFavoriteNum which way to move the count.
	 */
	public static final int BUTTON_REPLY = 1;
	public static final int ITEM_REPLY = 2;
	public static final int PLUS = 3;
	public static final int MINUS = 4;
	private boolean isWaterFall = true;
	public static final String WATERFALL = "pubuliu";
	public static final String COMMENTME = "comment_me";
	private TidDaoImpl tidDaoImpl;
	public static PopupWindow delPostsPop;
	public static Button btnDelPosts;
	public static Button btnReplyPosts;
	public static Button btnDelCancel;
	private View delPostsView;
	/**
	 * True when the current uid is the posting's author. Tapping a comment then opens the
	 * delete/reply popup instead of going straight to reply.
	 */
	public static boolean isYourThread = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waterfall_detail);
		MyApplication.getInstance().addActivity(this);
		context = this;
		// The popups must exist before setView, which calls findViewById on popView and
		// delPostsView.
		initPopupWindow();
		delPostPopupWindow();
		imgLoader = ImageLoader.getInstance(context);
		getIntentValue();
		setView();
	}

	/**
	 * The extras must contain "type". The waterfall case also needs a serializable "front";
	 * otherwise a "tid" string supplies the id.
	 */
	private void getIntentValue() {
		uid = User.fromSpGetData(context, "STR_UID");
		type = getIntent().getExtras().getString("type");
		if (type.equals(WATERFALL)) {
			front = (DodoWaterObject) getIntent().getExtras().getSerializable("front");
			tid = front.getTid();
			isWaterFall =true ;
		
		}else {
			isWaterFall = false;
			tid = getIntent().getExtras().getString("tid");
		}
		// Refreshes listTid before setHeadView checks whether this thread is favorited.
		fromDbGetData();
	}
	
	/**
	 * Reloads listTid from the local favorites table. When the table is empty, listTid is empty.
	 */
	private List<String> fromDbGetData(){
		tidDaoImpl = new TidDaoImpl(context);
		listTid.clear();
		// Each stored row id is resolved to its entity, so listTid follows the order that
		// tableListId returns.
		if (tidDaoImpl.find().size()>0) {
			List<Integer> strId = tidDaoImpl.tableListId();
			for (int i = 0; i < strId.size(); i++) {
				listTid.add(tidDaoImpl.get(strId.get(i)).getTid());
			}
		}
		return listTid;
	}
	
	/**
	 * Rebuilds a local list of stored tids that runs parallel to the row ids, so index i names the
	 * same row in both. Only the first row whose tid matches is deleted before returning; when
	 * nothing matches, nothing is deleted.
	 */
	private void deleteOne(String tid){
		List<String> listTid = new ArrayList<String>();
		List<Integer> strId = tidDaoImpl.tableListId();
		listTid.clear();
		for (int i = 0; i < strId.size(); i++) {
			listTid.add(new TidDaoImpl(context).get(strId.get(i)).getTid());
		}
		if (listTid.contains(tid)) {
			for (int i = 0; i < listTid.size(); i++) {
				if (listTid.get(i).equals(tid)) {
					tidDaoImpl.delete(strId.get(i));
					return;
				}
			} 
		}
		
		}
		
		

	private void setView() {
		listView = (ListView) findViewById(R.id.list_detail);
		view = View.inflate(context, R.layout.head_waterfall, null);

		btnLike = (Button) findViewById(R.id.btn_like);
		btnComment = (Button) findViewById(R.id.btn_comment);

		btnDel = (Button) popView.findViewById(R.id.btn_delete_thread);
		btnCancel = (Button) popView.findViewById(R.id.btn_cancel);
		
		btnDelPosts = (Button) delPostsView.findViewById(R.id.btn_del_posts);
		btnReplyPosts = (Button) delPostsView.findViewById(R.id.btn_reply_posts);
		btnDelCancel = (Button) delPostsView.findViewById(R.id.btn_del_cancel);

		setHeadView();

		moreView = getLayoutInflater().inflate(R.layout.footer_loading, null);

		rlLoadingContainer = (RelativeLayout) moreView.findViewById(R.id.rl_loading_container);
		pg = (ProgressBar) moreView.findViewById(R.id.pb_loading);
		txt_refresh = (TextView) moreView.findViewById(R.id.tv_click_to_refresh);
		txt_download = (TextView) moreView.findViewById(R.id.tv_loading);

		// The header goes in before setAdapter, which the platform requires for header views on
		// older versions; adding it first also keeps position 0 for the header.
		listView.addHeaderView(view);
		adapter = new WaterfallDetailAdapter(context, listAllComment);
		listView.addFooterView(moreView);
		listView.setAdapter(adapter);
		// Without front, the header data is fetched separately (message 4), while comment page 0
		// loads at the same time (ITEM_REPLY or PLUS).
		if (!isWaterFall) {
			thread();
		}
		thread(currentPage);
		AbsListView.OnScrollListener osListener = new AbsListView.OnScrollListener() {
			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter != null) {
					int count = adapter.getCount();
					// The adapter count excludes the header and footer. Example: with 20 comments
					// the list has 22 rows; when the footer at row 21 is the last one visible,
					// first+visible is 22, so lastItem is 20, which equals the count, and the next
					// page loads once scrolling stops.
					if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						refresh();
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = (firstVisibleItem + visibleItemCount) - 2;
			}
		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Position 0 is the header and is ignored. Tapping position 3 picks
					// listAllComment index 2, whose pid and tid are kept for the popup or the
					// reply screen.
					if (listAllComment.size()>0&&arg2!=0) {
						delPid = listAllComment.get(arg2-1).getPid();
						delTid = listAllComment.get(arg2-1).getTid();
						onItemOnClick(arg1);
					}
			}

		});
		btnLike.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
		rlLoadingContainer.setOnClickListener(this);

		listView.setOnScrollListener(osListener);
		
		btnDelPosts.setOnClickListener(this);
		btnReplyPosts.setOnClickListener(this);
		btnDelCancel.setOnClickListener(this);

	}

	private void setHeadView() {
		ivTopPic = (ImageView) view.findViewById(R.id.iv_top_pic);
		ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
		tvFavoriteNum = (TextView) view.findViewById(R.id.tv_favorite_num);
		tvCommentNum = (TextView) view.findViewById(R.id.tv_comment_num);
		tvAge = (TextView) view.findViewById(R.id.tv_age);
		tvDescription = (TextView) view.findViewById(R.id.tv_description);
		tvUserName = (TextView) view.findViewById(R.id.tv_username);
		tvPostTime = (TextView) view.findViewById(R.id.tv_post_time);
		tvAlbum = (TextView) view.findViewById(R.id.tv_album);
		isYourThread = false;
		if (isWaterFall) {
			authorId = front.getAuthorid();
			if (authorId.equals(uid)) {
				isYourThread = true;
				btnLike.setBackgroundResource(R.drawable.delete_posts);
				isDeletePost = true;
			}else {
				if (CommonUtil.adjustContainElement(listTid, tid)) {
					btnLike.setBackgroundResource(R.drawable.favorited);
					isCollection = true;
					isDeletePost = false;
				} else {
					btnLike.setBackgroundResource(R.drawable.delete_favorite);
					isCollection = false;
					isDeletePost = false;
				}
			}
			topPicUrl = front.getAttachurl();
			avatarUrl = front.getIcon();
			favoriterNum = front.getLike();
			age = front.getTypeTitle().getName();
			description = front.getContent();
			username = front.getAuthor();
			postTime = front.getLastpost();
			if (postTime != null && !postTime.equals("")) {
				postTime = CommonUtil.timeFormatConversion(postTime);
			}
			album = front.getName();
			imgLoader.displayImage(topPicUrl, ivTopPic, 3, false);
			imgLoader.displayImage(avatarUrl, ivAvatar);

			tvFavoriteNum.setText(favoriterNum);
			tvAge.setText(age);
			tvDescription.setText(description);
			tvUserName.setText(username);
			tvPostTime.setText("发布时间  :" + postTime);
			tvAlbum.setText("| 所属专辑：" + album);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The footer switches to its loading state at once. The page number goes up on a new thread,
	 * which then starts the fetch thread; the Handler switches the footer back when the result
	 * arrives.
	 */
	public void refresh() {
		pg.setVisibility(View.VISIBLE);
		txt_download.setVisibility(View.VISIBLE);
		txt_refresh.setVisibility(View.INVISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				thread(++currentPage);
			}
		}).start();
	}
	
	private void onItemOnClick(View v) {
		if (isYourThread) {
			delPostsPop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}else {
			jumpReply(delPid, delTid);
		}
	}

	/**
	 * Built on the main thread during creation, so each handleMessage runs there. That is why list
	 * and view changes from worker threads are routed through it.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BUTTON_REPLY:
				listAllComment.addAll((List<WaterfallComment>) msg.obj);
				pg.setVisibility(View.INVISIBLE);
				txt_refresh.setVisibility(View.VISIBLE);
				txt_download.setVisibility(View.INVISIBLE);
				adapter.notifyDataSetChanged();
				break;

			// The first page sets the comment total from the first item's getCount, or "0" when
			// empty, and installs a fresh adapter over listAllComment.
			case ITEM_REPLY:
				listAllComment.addAll((List<WaterfallComment>) msg.obj);
				pg.setVisibility(View.INVISIBLE);
				txt_refresh.setVisibility(View.VISIBLE);
				txt_download.setVisibility(View.INVISIBLE);
				if (listAllComment != null) {
					String count = "0";
					if (listAllComment.size() > 0) {
						count = listAllComment.get(0).getCount();
					}
					tvCommentNum.setText(count);
					adapter = new WaterfallDetailAdapter(context, listAllComment);
					listView.setAdapter(adapter);
				}
				break;
			// getComment sends this code when the fetch returns null, which is treated as no
			// further comments. Only the footer is reset and a toast is shown.
			case PLUS:
				pg.setVisibility(View.INVISIBLE);
				txt_refresh.setVisibility(View.VISIBLE);
				txt_download.setVisibility(View.INVISIBLE);
				adapter.notifyDataSetChanged();
				Toast.makeText(context, "回帖已经获取到最后", Toast.LENGTH_SHORT).show();
				break;
			// Fills the header from the waterfall fetched by thread(). The picture is the first
			// attachment's url.
			case 4:
				if (waterfall != null && !waterfall.equals("")) {
					topPicUrl = waterfall.getAttachs().get(0).getUrl();
					avatarUrl = waterfall.getIcon();
					favoriterNum = waterfall.getLike();
					age = waterfall.getTypeTitle().getName();
					description = waterfall.getContent();
					username = waterfall.getAuthor();
					postTime = waterfall.getPostdate();
					if (postTime != null && !postTime.equals("")) {
						postTime = CommonUtil.timeFormatConversion(postTime);
					}
					album = waterfall.getName();
					imgLoader.displayImage(topPicUrl, ivTopPic, 3);
					imgLoader.displayImage(avatarUrl, ivAvatar, 0);

					tvFavoriteNum.setText(favoriterNum);
					tvAge.setText(age);
					tvDescription.setText(description);
					tvUserName.setText(username);
					tvPostTime.setText("发布时间  :" + postTime);
					tvAlbum.setText("| 所属专辑：" + album);
				}
				break;
			// Sent after a post is deleted. Comments are cleared and reloaded from page 0, where
			// the paging starts again. There is no break, but it falls straight into default.
			case 5:
				listAllComment.clear();
				thread(currentPage = 0);
				adapter.notifyDataSetChanged();
			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_avatar:
			startActivity(new Intent(context, UserCenterActivity.class).putExtra("uid", authorId));
			break;
		// For the author this shows the delete-thread popup. For anyone else it flips the favorite
		// state.
		case R.id.btn_like:
			if (isDeletePost) {
				del_pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}else {
				if (isCollection) {
					// The server call comes first. The icon, the flag, the count and the local row
					// change only when it reports success.
					boolean unLikeSuc = com.renlavex.babyworks.base.Thread.markAsUnfavor(context, tid);
					if (unLikeSuc) {
						Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();
						btnLike.setBackgroundResource(R.drawable.delete_favorite);
						isCollection = false;
						setFavoriteNum(WaterfallDetailActivity.MINUS);
						deleteOne(tid);
					} else {
						Toast.makeText(context, "取消收藏失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					boolean likeSuc = com.renlavex.babyworks.base.Thread.markAsFavor(context, tid);
					if (likeSuc) {
						Toast.makeText(context, "添加收藏成功", Toast.LENGTH_SHORT).show();
						btnLike.setBackgroundResource(R.drawable.favorited);
						isCollection = true;
						setFavoriteNum(WaterfallDetailActivity.PLUS);
						// Records the favorite locally so that the next fromDbGetData shows it as
						// favorited.
						tidDaoImpl.insert(new Tid(tid));
					} else {
						Toast.makeText(context, "添加收藏失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case R.id.btn_comment:
			Intent intent = new Intent(this, PostCommentActivity.class);
			intent.putExtra("tid", tid);
			intent.putExtra("type", BUTTON_REPLY);
			startActivityForResult(intent, 0);
			break;
		// delPid and delTid come from the last comment tapped. On success message 5 clears the
		// list and reloads page 0.
		case R.id.btn_del_posts:
			delPostsPop.dismiss();
			boolean isSuc = com.renlavex.babyworks.base.Thread.delPost(context, delPid, delTid);
			if (isSuc) {
				handler.sendMessage(handler.obtainMessage(5));
			}
			break;
		case R.id.btn_reply_posts:
			delPostsPop.dismiss();
			jumpReply(delPid, delTid);
			break;
		case R.id.btn_del_cancel:
			delPostsPop.dismiss();
			break;
		// Deletes the whole thread by tid and closes the screen only on success.
		case R.id.btn_delete_thread:
			del_pop.dismiss();
			boolean isDel = com.renlavex.babyworks.base.Thread.delThread(context, tid);
			if (isDel) {
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_cancel:
			del_pop.dismiss();
			break;
		case R.id.rl_loading_container:
			refresh();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Opens the comment screen in reply-to-comment mode. Its result returns through
	 * onActivityResult with request code 0.
	 */
	private void jumpReply(String pid, String tid) {
		Intent intent = new Intent(context, PostCommentActivity.class);
		intent.putExtra("pid", pid);
		intent.putExtra("tid",tid);
		intent.putExtra("type", ITEM_REPLY);
		startActivityForResult(intent, 0);
	}

	/**
	 * favoriterNum must hold an integer string, because Integer.valueOf throws on anything else.
	 * Example: "12" with PLUS becomes "13", and with MINUS becomes "11".
	 */
	private void setFavoriteNum(int type) {
		int num = Integer.valueOf(favoriterNum);
		if (type == PLUS) {
			num++;
		} else if (type == MINUS) {
			num--;
		}
		this.favoriterNum = num + "";
		// The header is rebuilt from front after a comment, so front keeps the count in step.
		if (isWaterFall) {
			front.setLike(favoriterNum);
		}
		tvFavoriteNum.setText(num + "");
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each call fetches one page on its own new thread. The result reaches the list only through
	 * the Handler.
	 */
	private void thread(final int currentPageSize) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getComment(currentPageSize);
			}
		}).start();
	}

	/**
	 * Fetches the thread detail by tid into the waterfall field, then posts message 4 so the
	 * header is filled on the main thread.
	 */
	private void thread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				waterfall = Waterfall.waterfallDetail(context, tid);
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Page 0 reports ITEM_REPLY and later pages report BUTTON_REPLY; a null result overrides both
	 * with PLUS. The third argument grows by 20 per page: page 0 sends 20 and page 2 sends 60,
	 * always with 20 as the last argument.
	 */
	public void getComment(int currentPageSize) {
		int what = BUTTON_REPLY;
		if (currentPageSize == 0) {
			what = ITEM_REPLY;
		}
		waterfallComment = WaterfallComment.waterfallDetailComment(context, tid, currentPageSize * 20 + 20, 20);
		if(waterfallComment == null){
			what = PLUS;
		}
		Message msg = new Message();
		msg.what = what;
		// The page joins listAllComment on the main thread, in the step that tells the list.
		msg.obj = waterfallComment;
		handler.sendMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 0:
			// An absent extra counts as true, which leaves the screen unchanged. false clears the
			// comments and reruns onCreate, so the views, popups and page 0 are rebuilt from
			// scratch.
			boolean isBack = data.getBooleanExtra("isBack", true);
			if (!isBack) {
				listAllComment.clear();
				currentPage = 0;
				this.onCreate(null);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Popup for deleting the whole thread, shown from btn_like when isDeletePost is set; its
	 * buttons are wired in setView.
	 */
	private void initPopupWindow() {
		popView = this.getLayoutInflater().inflate(R.layout.delete_thread, null);

		del_pop = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		del_pop.setAnimationStyle(R.style.wheel_anim);
		del_pop.setOutsideTouchable(true);
		del_pop.setFocusable(false);
		del_pop.update();
	}

	/**
	 * Popup offered when the author taps a comment: delete that comment, reply to it, or cancel.
	 */
	private void delPostPopupWindow() {
		delPostsView = this.getLayoutInflater().inflate(R.layout.delete_posts, null);

		delPostsPop = new PopupWindow(delPostsView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		delPostsPop.setAnimationStyle(R.style.wheel_anim);
		delPostsPop.setOutsideTouchable(true);
		delPostsPop.setFocusable(false);
		delPostsPop.update();
	}

	@Override
	public boolean hasInternetConnection() {
		ConnectivityManager conManager=(ConnectivityManager)  getSystemService(Context.CONNECTIVITY_SERVICE);  
		  NetworkInfo networkInfo = conManager.getActiveNetworkInfo();  
		  if (networkInfo != null && networkInfo.isConnected()) {  
		    if (networkInfo.isRoaming()) {  
		      return true;  
		    } else {  
		      return true;  
		    }  
		  } else {  
		    return false;  
		  }  
	}
}
