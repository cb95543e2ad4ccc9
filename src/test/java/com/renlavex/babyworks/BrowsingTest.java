/*
 * Drives the works screen, the work detail and the comment editor under Robolectric against the
 * stub server, logging in before every test. Works are published with titles made of the
 * per-instance prefix p plus a number, so each test finds its own cards among the others on the
 * server. Cards are read from the two column groups inside waterfall_container. Background loading
 * is awaited with Support.until, and posted UI work is run by idling the main looper in frame().
 * The detail's comment adapter and pop-ups are static fields of WaterfallDetailActivity, so every
 * check on them reads the detail screen opened last.
 */
package com.renlavex.babyworks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlavex.babyworks.base.Front;
import com.renlavex.babyworks.base.Thread;
import com.renlavex.babyworks.base.Tid;
import com.renlavex.babyworks.base.WaterfallComment;
import com.renlavex.babyworks.ui.login.RegisterActivity;
import com.renlavex.babyworks.ui.waterfall.PostCommentActivity;
import com.renlavex.babyworks.ui.waterfall.WaterfallActivity;
import com.renlavex.babyworks.ui.waterfall.WaterfallDetailActivity;
import com.renlavex.newapi.base.dao.TidDaoImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sqq.ScrollViewPull.widget.TryRefreshableView;

/** Issue 5: the works screen, a work's detail, comments and replies, favourites, deleting. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

	/**
	 * Built from the nanosecond clock; JUnit makes a new instance for every test, so titles from
	 * different tests do not collide.
	 */
	private String p = "w" + System.nanoTime() + "-";

	@Before
	public void server() {
		// The server comes first, then a login, so publishing and favouriting below run under a
		// session.
		Support.server();
		Support.login();
	}

	/** Publishes works p+from .. p+(to-1) in forum fid, oldest first. */
	private void publish(String fid, int from, int to) throws Exception {
		// Because the works go out oldest first, p+(to-1) is the newest and shows first on page 0.
		for (int i = from; i < to; i++) {
			Support.publish(fid, p + i);
		}
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() creates, starts and resumes the activity and lays it out, so its views can be
		// read at once.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static WaterfallActivity works(boolean register) {
		// true opens browse mode with the register bar, as the browse-mode test checks.
		return open(WaterfallActivity.class, new Intent().putExtra("isRegister", register));
	}

	/** The card titles, column by column. */
	private static List<String> cards(Activity a) {
		List<String> l = new ArrayList<String>();
		// Each child of waterfall_container is one column, and each child of a column is one card
		// carrying a news_title.
		ViewGroup c = a.findViewById(R.id.waterfall_container);
		for (int i = 0; i < c.getChildCount(); i++) {
			for (int j = 0; j < ((ViewGroup) c.getChildAt(i)).getChildCount(); j++) {
				l.add(text(((ViewGroup) c.getChildAt(i)).getChildAt(j), R.id.news_title));
			}
		}
		return l;
	}

	private static View card(Activity a, String title) {
		ViewGroup c = a.findViewById(R.id.waterfall_container);
		// Searches only the two columns and returns null while the card has not arrived, which
		// callers use as their wait condition.
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < ((ViewGroup) c.getChildAt(i)).getChildCount(); j++) {
				View v = ((ViewGroup) c.getChildAt(i)).getChildAt(j);
				if (text(v, R.id.news_title).equals(title)) {
					return v;
				}
			}
		}
		return null;
	}

	private static String text(Object v, int id) {
		// Takes either an activity or a view, so one helper reads both screen fields and card
		// fields; an id that is not found throws.
		View t = v instanceof Activity ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id);
		return ((TextView) t).getText().toString();
	}

	private static void frame() {
		// Advances the main looper by 100 ms so posted layout and UI work runs before the next
		// check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void bottom(Activity a) {
		// Lets layout settle first, then scrolls by 1 << 20 px, far past any content height, so
		// the scroll view clamps at its end and the screen sees the bottom reached.
		frame();
		((ScrollView) a.findViewById(R.id.waterfall_scroll)).scrollTo(0, 1 << 20);
	}

	/** The batch has fully arrived: the refresh indicator is closed. */
	private static boolean done(Activity a) {
		// mRefreshState is a public field of the pull view; DONE is the state done() waits for
		// after a load.
		return ((TryRefreshableView) a.findViewById(R.id.trymyRV)).mRefreshState == TryRefreshableView.DONE;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static Front work(String msg) {
		// Looks only at page 0 of the newest works, so the work must be among the latest 20; null
		// when absent, as after a deletion.
		for (Front f : Front.getFront(Support.ctx(), 0, 0)) {
			if (f.getMsg().equals(msg)) {
				return f;
			}
		}
		return null;
	}

	private static WaterfallDetailActivity detail(Front f) {
		// Opens the detail with the extras the works screen sends: front carries the work and type
		// its origin.
		return open(WaterfallDetailActivity.class, new Intent().putExtra("front", f).putExtra("type", "pubuliu"));
	}

	private static int bg(Activity a) {
		// The like button's background resource shows which action it offers: favouriting
		// (delete_favorite), unfavouriting (favorited) or deleting the work (delete_posts).
		return shadowOf(a.findViewById(R.id.btn_like).getBackground()).getCreatedFromResId();
	}

	private static void tapComment(Activity a, int row) {
		frame();
		// frame() first so the list has laid out its rows before the row is clicked.
		shadowOf((ListView) a.findViewById(R.id.list_detail)).performItemClick(row);
	}

	private static List<String> tids() {
		List<String> l = new ArrayList<String>();
		// Reads the favourite tids kept on the device in tid.db through TidDaoImpl.
		for (Tid t : new TidDaoImpl(Support.ctx()).find()) {
			l.add(t.getTid());
		}
		return l;
	}

	@Test
	public void worksArriveAsCardsInTwoColumnsAndForumsFillThePanel() throws Exception {
		// Two works in forum 4; both must appear, and each column must hold at least one card.
		publish("4", 0, 2);
		WaterfallActivity a = works(false);
		Support.until(() -> cards(a).contains(p + 0) && cards(a).contains(p + 1));
		ViewGroup c = a.findViewById(R.id.waterfall_container);
		assertTrue(((ViewGroup) c.getChildAt(0)).getChildCount() > 0 && ((ViewGroup) c.getChildAt(1)).getChildCount() > 0);
		assertEquals("1-3岁", text(card(a, p + 1), R.id.waterfall_tv_age));
		assertEquals("0", text(card(a, p + 1), R.id.waterfall_tv_like));
		ListView lv = a.findViewById(R.id.lv_set);
		// Six panel rows: a fixed first entry, then the five forums in server order; frame() lets
		// the rows lay out before their child views are read.
		Support.until(() -> lv.getCount() == 6);
		frame();
		assertEquals("今日最有才", text(lv.getChildAt(0), R.id.tv_item));
		assertEquals("绘画", text(lv.getChildAt(1), R.id.tv_item));
		assertEquals("书法", text(lv.getChildAt(5), R.id.tv_item));
	}

	@Test
	public void bottomLoadsTheNextPageAndPullDownReloads() throws Exception {
		// 21 works: the first page of 20 leaves the oldest, p+0, for page two.
		publish("2", 0, 21);
		// The end reached before the first page's pictures have all come asks for nothing yet.
		WaterfallActivity a = Support.bottomWhileLoading(() -> works(false), 12);
		// With 20 cards in and loading done, p+0 must still be absent, so the early bottom loaded
		// nothing.
		Support.until(() -> cards(a).size() == 20 && done(a));
		assertFalse(cards(a).contains(p + 0));
		// A bottom reached now brings page two, which holds p+0.
		bottom(a);
		Support.until(() -> cards(a).contains(p + 0) && done(a));
		View rv = a.findViewById(R.id.trymyRV);
		Support.scrollDownAndUp(a);
		// Pull down from the top and release: down, move, move, up.
		int[] y = { 10, 60, 400, 400 };
		for (int i = 0; i < 4; i++) {
			// Action codes 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP; the finger
			// travels from y 10 to 400 before release.
			rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? 0 : i == 3 ? 1 : 2, 50, y[i], 0));
		}
		// The reload keeps only page one, 20 cards with p+1 among them, so p+0 is gone until the
		// bottom is reached again.
		Support.until(() -> cards(a).size() == 20 && cards(a).contains(p + 1));
		assertFalse(cards(a).contains(p + 0));
		bottom(a);
		Support.until(() -> cards(a).contains(p + 0));
		Support.scrollDownAndUp(a);
	}

	@Test
	public void choosingAForumShowsOnlyItsWorksFromTheFirstPage() throws Exception {
		// 21 works in forum 3 and one newer in forum 5: the unfiltered list holds p+21, the forum
		// 3 list must not.
		publish("3", 0, 21);
		publish("5", 21, 22);
		WaterfallActivity a = works(false);
		Support.until(() -> cards(a).size() == 20);
		bottom(a);
		Support.until(() -> cards(a).size() > 20 && done(a));
		ListView lv = a.findViewById(R.id.lv_set);
		Support.until(() -> lv.getCount() == 6);
		frame();
		// Panel row 3 is the third forum, counting the fixed first row as 0; its name then shows
		// as the screen's title.
		shadowOf(lv).performItemClick(3);
		assertEquals("积木", text(a, R.id.waterfall_username));
		// Choosing a forum restarts paging: page one of that forum only, 20 cards, and the bottom
		// then brings p+0.
		Support.until(() -> cards(a).size() == 20 && cards(a).contains(p + 1));
		assertFalse(cards(a).contains(p + 21));
		bottom(a);
		Support.until(() -> cards(a).contains(p + 0));
		Support.scrollDownAndUp(a);
	}

	@Test
	public void browseModeShowsTheRegisterBarAndACardOpensRegistration() throws Exception {
		publish("1", 0, 1);
		// In browse mode the register bar replaces the login bar; a card's picture and the
		// register button both start RegisterActivity, and back finishes the screen with no
		// dialog.
		WaterfallActivity a = works(true);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_register).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rl_login).getVisibility());
		Support.until(() -> card(a, p + 0) != null);
		card(a, p + 0).findViewById(R.id.news_pic).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.btn_register);
		assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void backAsksBeforeLeaving() {
		// Logged in, back raises a confirmation dialog; only its positive button finishes the
		// screen, once the looper has run.
		WaterfallActivity a = works(false);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要离开吗？", shadowOf(d).getMessage());
		assertFalse(a.isFinishing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		frame();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aCardOpensTheDetailWithCommentsInPagesOf20() throws Exception {
		publish("1", 0, 1);
		String tid = work(p + 0).getTid();
		// 25 comments: the detail loads 20, a tap on the loading row brings the last 5, and a
		// further tap finds nothing more and shows a toast.
		for (int i = 0; i < 25; i++) {
			// Each reply must return null here, which this test takes as the reply being accepted.
			assertNull(Thread.doReply(Support.ctx(), tid, "", "c" + i));
		}
		Support.login();
		WaterfallActivity w = works(false);
		Support.until(() -> card(w, p + 0) != null);
		card(w, p + 0).findViewById(R.id.news_pic).performClick();
		// The intent the card tap started opens the detail, so the detail gets exactly the extras
		// the app sends.
		WaterfallDetailActivity d = open(WaterfallDetailActivity.class, shadowOf(w).getNextStartedActivity());
		assertEquals(p + 0, text(d, R.id.tv_description));
		assertEquals("1-3岁", text(d, R.id.tv_age));
		assertEquals("| 所属专辑：绘画", text(d, R.id.tv_album));
		Support.until(() -> text(d, R.id.tv_comment_num).equals("25"));
		// The static adapter belongs to the detail just opened: 20 rows, oldest comment c0 first.
		assertEquals(20, WaterfallDetailActivity.adapter.getCount());
		assertEquals("c0", ((WaterfallComment) WaterfallDetailActivity.adapter.getItem(0)).getContent());
		click(d, R.id.rl_loading_container);
		Support.until(() -> WaterfallDetailActivity.adapter.getCount() == 25);
		assertEquals("c24", ((WaterfallComment) WaterfallDetailActivity.adapter.getItem(24)).getContent());
		click(d, R.id.rl_loading_container);
		Support.until(() -> "回帖已经获取到最后".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(25, WaterfallDetailActivity.adapter.getCount());
	}

	@Test
	public void theCommentListOpensTheDetailByTid() throws Exception {
		publish("5", 0, 1);
		String tid = work(p + 0).getTid();
		Thread.doReply(Support.ctx(), tid, "", "好");
		// Opened by tid alone, without a front extra; the detail fetches the work and fills in the
		// description once it arrives.
		WaterfallDetailActivity d = open(WaterfallDetailActivity.class, new Intent().putExtra("type", "comment_me").putExtra("tid", tid));
		Support.until(() -> text(d, R.id.tv_description).equals(p + 0) && text(d, R.id.tv_comment_num).equals("1"));
		assertEquals("| 所属专辑：书法", text(d, R.id.tv_album));
		// The comments on one's own works lead here: the button deletes the work, and shows it.
		assertEquals(R.drawable.delete_posts, bg(d));
	}

	@Test
	public void favouriteAndUnfavouriteMoveTheCountTheButtonAndTidDbAcrossCommentReloads() throws Exception {
		publish("1", 0, 1);
		Support.login();
		// The work was published before this login, so it belongs to another user and the button
		// offers favouriting.
		WaterfallDetailActivity d = detail(work(p + 0));
		String tid = work(p + 0).getTid();
		assertEquals(R.drawable.delete_favorite, bg(d));
		click(d, R.id.btn_like);
		assertEquals("添加收藏成功", ShadowToast.getTextOfLatestToast());
		// The server's like count follows each toggle, and tids() shows the copy on the device
		// following too.
		assertEquals("1", work(p + 0).getLike());
		assertTrue(tids().contains(tid));
		// A comment reloads the detail; the count and the button stay as the server has them.
		comment(d);
		assertEquals("1", text(d, R.id.tv_favorite_num));
		assertEquals(R.drawable.favorited, bg(d));
		// A later visit knows the favourite from tid.db.
		WaterfallDetailActivity d2 = detail(work(p + 0));
		assertEquals(R.drawable.favorited, bg(d2));
		click(d2, R.id.btn_like);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0", work(p + 0).getLike());
		assertFalse(tids().contains(tid));
		comment(d2);
		assertEquals("0", text(d2, R.id.tv_favorite_num));
		assertEquals(R.drawable.delete_favorite, bg(d2));
		// A third toggle must favourite again, so the button followed the unfavourite before it.
		click(d2, R.id.btn_like);
		assertEquals("添加收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", work(p + 0).getLike());
		assertEquals("1", text(d2, R.id.tv_favorite_num));
	}

	@Test
	public void onOwnWorkTheButtonDeletesItAndACommentOffersDeleteOrReply() throws Exception {
		publish("1", 0, 1);
		String tid = work(p + 0).getTid();
		// 22 comments: page one shows 20 and the loading row brings the other 2.
		for (int i = 0; i < 22; i++) {
			Thread.doReply(Support.ctx(), tid, "", "好" + i);
		}
		WaterfallDetailActivity d = detail(work(p + 0));
		assertEquals(R.drawable.delete_posts, bg(d));
		Support.until(() -> text(d, R.id.tv_comment_num).equals("22"));
		click(d, R.id.rl_loading_container);
		Support.until(() -> WaterfallDetailActivity.adapter.getCount() == 22);
		// On one's own work, tapping a comment opens the delete-posts pop-up; its button removes
		// the comment and the count drops to 21.
		tapComment(d, 1);
		assertTrue(WaterfallDetailActivity.delPostsPop.isShowing());
		WaterfallDetailActivity.btnDelPosts.performClick();
		Support.until(() -> text(d, R.id.tv_comment_num).equals("21"));
		// The comments reload from the first page, and paging goes on from there.
		click(d, R.id.rl_loading_container);
		Support.until(() -> WaterfallDetailActivity.adapter.getCount() == 21);
		// On one's own work the like button opens the delete pop-up; deleting the thread toasts,
		// finishes the detail, and page 0 no longer holds the work.
		click(d, R.id.btn_like);
		assertTrue(WaterfallDetailActivity.del_pop.isShowing());
		WaterfallDetailActivity.del_pop.getContentView().findViewById(R.id.btn_delete_thread).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isFinishing());
		assertNull(work(p + 0));
	}

	@Test
	public void onAnothersWorkACommentGoesToReplyEvenAfterOnesOwnWork() throws Exception {
		publish("1", 0, 1);
		Thread.doReply(Support.ctx(), work(p + 0).getTid(), "", "好");
		// A second login gives a different user, so p+0 now belongs to someone else while p+1 is
		// this user's own.
		Support.login();
		publish("1", 1, 2);
		// The own work's detail is opened first, so the tap below also checks that its pop-up
		// state does not carry over.
		detail(work(p + 1));
		WaterfallDetailActivity d = detail(work(p + 0));
		Support.until(() -> text(d, R.id.tv_comment_num).equals("1"));
		tapComment(d, 1);
		assertFalse(WaterfallDetailActivity.delPostsPop.isShowing());
		Intent i = shadowOf(d).getNextStartedActivity();
		// A reply is started with type ITEM_REPLY and a pid for the tapped comment.
		assertEquals(WaterfallDetailActivity.ITEM_REPLY, i.getIntExtra("type", 0));
		assertNotNull(i.getStringExtra("pid"));
	}

	/** Posts text through the PostCommentActivity that intent starts; returns its result. */
	private static Intent post(Intent i, String text) {
		// Opens the editor from the given intent, types the text, publishes, and waits until the
		// editor finishes after posting.
		PostCommentActivity c = open(PostCommentActivity.class, i);
		((EditText) c.findViewById(R.id.editText_content)).setText(text);
		click(c, R.id.imagebutton_publish);
		Support.until(c::isFinishing);
		return shadowOf(c).getResultIntent();
	}

	/** Comments on the open detail through PostCommentActivity; the detail then reloads. */
	private static void comment(WaterfallDetailActivity d) {
		click(d, R.id.btn_comment);
		Intent i = shadowOf(d).getNextStartedActivity();
		// Hands the editor's result to the detail as a RESULT_OK activity result, which makes the
		// detail reload.
		shadowOf(d).receiveResult(i, Activity.RESULT_OK, post(i, "好看"));
	}

	@Test
	public void aCommentAndAReplyArePostedAndTheDetailReloadsToShowThem() throws Exception {
		publish("1", 0, 1);
		Support.login();
		WaterfallDetailActivity d = detail(work(p + 0));
		Support.until(() -> text(d, R.id.tv_comment_num).equals("0"));
		click(d, R.id.btn_comment);
		Intent i = shadowOf(d).getNextStartedActivity();
		Intent r = post(i, "好看");
		// After a real post isBack is false; the default true makes a missing extra fail the
		// check.
		assertFalse(r.getBooleanExtra("isBack", true));
		shadowOf(d).receiveResult(i, Activity.RESULT_OK, r);
		Support.until(() -> text(d, R.id.tv_comment_num).equals("1"));
		// Tapping the new comment starts a reply; afterwards the count is 2 and item 1 names the
		// comment it answers.
		tapComment(d, 1);
		i = shadowOf(d).getNextStartedActivity();
		shadowOf(d).receiveResult(i, Activity.RESULT_OK, post(i, "谢谢"));
		Support.until(() -> text(d, R.id.tv_comment_num).equals("2"));
		assertEquals("好看", ((WaterfallComment) WaterfallDetailActivity.adapter.getItem(1)).getReplyfor());
	}

	@Test
	public void leavingWithoutPostingReturnsIsBackTrue() {
		// An empty text is refused with a toast and the editor stays open; cancel finishes it with
		// isBack true in its result.
		PostCommentActivity c = open(PostCommentActivity.class, new Intent().putExtra("tid", "1"));
		click(c, R.id.imagebutton_publish);
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		click(c, R.id.imagebutton_cancel);
		assertTrue(c.isFinishing());
		assertTrue(shadowOf(c).getResultIntent().getBooleanExtra("isBack", false));
	}
}
