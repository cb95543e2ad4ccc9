/*
 * Tests the personal space under Robolectric against the stub server: the user centre reached from
 * the works screen, the category and favourite waterfalls opened from it, and the list of comments
 * on one's own works. Each screen is started from the intent the previous one recorded, so the
 * extras are those the app itself sends. Cards are counted across the two columns of
 * waterfall_container, and pulls and end-of-list taps are raw touch events sent to the pull view.
 */
package com.renlavex.babyworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dodola.model.DodoWaterObject;
import com.renlavex.babyworks.base.Comment;
import com.renlavex.babyworks.base.Front;
import com.renlavex.babyworks.base.Thread;
import com.renlavex.babyworks.base.User;
import com.renlavex.babyworks.ui.infocenter.CommentMeActivity;
import com.renlavex.babyworks.ui.infocenter.InfocenterActivity;
import com.renlavex.babyworks.ui.infocenter.MyFavoriteActivity;
import com.renlavex.babyworks.ui.infocenter.UserCenterActivity;
import com.renlavex.babyworks.ui.waterfall.PostCommentActivity;
import com.renlavex.babyworks.ui.waterfall.WaterfallActivity;
import com.renlavex.babyworks.ui.waterfall.WaterfallDetailActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sqq.ScrollViewPull.widget.TryRefreshableView;

/** The personal space: a user's categories and works, my favourites, the comments on my works. */
@RunWith(RobolectricTestRunner.class)
public class PersonalSpaceTest {

	private final Context ctx = Support.ctx();

	@Before
	public void server() {
		// Only the server is prepared here; each test logs in for itself.
		Support.server();
	}

	private static Activity start(Class<? extends Activity> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The works screen's own-space entry leads to my space. */
	private static Activity mySpace() {
		// With a null intent the works screen opens in its normal mode, and its personal-space
		// button starts the user centre.
		Activity w = start(WaterfallActivity.class, null);
		w.findViewById(R.id.iv_personal_space).performClick();
		return start(UserCenterActivity.class, next(w));
	}

	private static ViewGroup column(Activity a, int i) {
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.waterfall_container)).getChildAt(i);
	}

	private static int cards(Activity a) {
		return column(a, 0).getChildCount() + column(a, 1).getChildCount();
	}

	/** A finger on the list: down at ys[0], moves, up at the last y. */
	private static void touch(Activity a, int... ys) {
		for (int k = 0; k < ys.length; k++) {
			// The first event is down and the last up, those between are moves; two values give
			// just down and up, a tap.
			int act = k == 0 ? MotionEvent.ACTION_DOWN : k == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			a.findViewById(R.id.trymyRV).dispatchTouchEvent(MotionEvent.obtain(0, 0, act, 10, ys[k], 0));
		}
	}

	private static void pull(Activity a, int n) {
		// Scrolls to the top first so the drag from y 10 to 400 counts as a pull; the columns
		// empty at once, then refill with n cards.
		a.findViewById(R.id.waterfall_scroll).scrollTo(0, 0);
		touch(a, 10, 100, 400, 400);
		assertEquals(0, cards(a));
		Support.until(() -> cards(a) == n);
	}

	private static Intent openFirstCard(Activity a) {
		// Taps the first card of the left column, which starts the detail with the work as the
		// front extra.
		column(a, 0).getChildAt(0).findViewById(R.id.news_pic).performClick();
		Intent i = next(a);
		assertEquals(WaterfallDetailActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String msg(Intent detail) {
		// The front extra is read as DodoWaterObject, the type the cards carry.
		return ((DodoWaterObject) detail.getSerializableExtra("front")).getMsg();
	}

	@Test
	public void mySpaceShowsMyCategoriesAndACategoryPagesItsWorks() throws Exception {
		Support.login();
		Support.publish("1", "画");
		// One work in forum 1 and 21 in forum 2: the grid shows two categories, the second
		// counting 21.
		for (int i = 0; i < 21; i++) {
			Support.publish("2", "手工" + i);
		}
		Activity uc = mySpace();
		GridView grid = uc.findViewById(R.id.gridView_picStream);
		Support.until(() -> grid.getChildCount() == 2);
		View cell = grid.getChildAt(1);
		assertEquals("手工", ((TextView) cell.findViewById(R.id.textView_gv_type)).getText().toString());
		assertEquals("21", ((TextView) cell.findViewById(R.id.textView_gv_number)).getText().toString());
		uc.findViewById(R.id.imageButton_setting).performClick();
		assertEquals(InfocenterActivity.class.getName(), next(uc).getComponent().getClassName());

		cell.findViewById(R.id.imageView_gv_image).performClick();
		// Built without setup, so bottomWhileLoading can start it and the same controller can
		// later pause and resume it.
		ActivityController<MyFavoriteActivity> c = Robolectric.buildActivity(MyFavoriteActivity.class, next(uc));
		// The end reached before the first page's pictures have all come asks for nothing yet.
		Activity works = Support.bottomWhileLoading(() -> c.setup().get(), 12);
		Support.until(() -> cards(works) == 20 && ((TryRefreshableView) works.findViewById(R.id.trymyRV)).mRefreshState == TryRefreshableView.DONE);
		// The 20 cards split evenly, 10 in the right column.
		assertEquals(10, column(works, 1).getChildCount());
		works.findViewById(R.id.waterfall_scroll).scrollTo(0, 100000);
		// At the end of the scroll, a down-up tap on the pull view asks for the next page,
		// bringing the 21st work.
		touch(works, 10, 10);
		Support.until(() -> cards(works) == 21);
		assertTrue(msg(openFirstCard(works)).startsWith("手工"));
		// Back from the detail, and pulled down: the first page again (type 2 counts pages from 0).
		c.pause().resume();
		Support.until(() -> cards(works) == 20);
		pull(works, 20);
	}

	@Test
	public void myFavouritesShowRefreshScrollAndOpenTheDetail() throws Exception {
		Support.login();
		for (int i = 0; i < 23; i++) {
			Support.publish("3", "积木" + i);
		}
		// Page 0 and page 1 joined give all 23 newest first, so indices 22 and 21 are the two
		// oldest works.
		List<Front> works = Front.getFront(ctx, 0, 0);
		works.addAll(Front.getFront(ctx, 1, 0));
		Thread.markAsFavor(ctx, works.get(22).getTid());
		Thread.markAsFavor(ctx, works.get(21).getTid());
		Activity uc = mySpace();
		uc.findViewById(R.id.ll_favorite).performClick();
		Activity fav = start(MyFavoriteActivity.class, next(uc));
		Support.until(() -> cards(fav) == 2);
		// Then the other 21 are favourited, making 23 favourites; the pull shows the first 20 of
		// them.
		for (int i = 20; i >= 0; i--) {
			Thread.markAsFavor(ctx, works.get(i).getTid());
		}
		pull(fav, 20);
		Support.scrollDownAndUp(fav);
		assertTrue(msg(openFirstCard(fav)).startsWith("积木"));
	}

	@Test
	public void anotherUsersSpaceHasNoWayToCommentsFavouritesOrSettings() {
		Support.login();
		// With a uid extra naming some other user, the three personal entries are hidden.
		Activity uc = start(UserCenterActivity.class, new Intent().putExtra("uid", "1"));
		for (int id : new int[] { R.id.ll_comment, R.id.ll_favorite, R.id.imageButton_setting }) {
			assertEquals(View.GONE, uc.findViewById(id).getVisibility());
		}
	}

	private static String row(ListView lv, int i) {
		return ((Comment) lv.getItemAtPosition(i)).getPcontent();
	}

	private static int rows(ListView lv) {
		// -1 until an adapter exists; otherwise the count minus the footer row, which sits at
		// position getCount() - 1 and is fetched at 21 below.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - 1;
	}

	private static View popupButton(ListView lv, int id) {
		// Tapping the first row opens a popup window; the latest one's content view holds the
		// buttons.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	@Test
	public void commentsOnMyWorksPageAndOfferViewReplyDelete() throws Exception {
		// Publishes as me, then a second login, another user, writes 21 comments; the password
		// check and the STR_UID entry then make me current again.
		User me = Support.login();
		Support.publish("4", "萌照");
		String tid = Front.getFront(ctx, 0, 0).get(0).getTid();
		Support.login();
		for (int i = 0; i < 21; i++) {
			Thread.doReply(ctx, tid, "", "评论" + i);
		}
		User.getCheckUserInfo(ctx, me.getEmail(), "pw");
		ctx.getSharedPreferences("USER", 0).edit().putString("STR_UID", me.getUid()).commit();
		Activity uc = mySpace();
		uc.findViewById(R.id.ll_comment).performClick();
		Activity cm = start(CommentMeActivity.class, next(uc));
		ListView lv = cm.findViewById(R.id.listView_comments);
		Support.until(() -> rows(lv) == 20);
		// Newest comment first: the last one written heads page one of 20.
		assertEquals("评论20", row(lv, 0));
		// Scrolled to the end and stopped, the list asks for the next page; a layout while that
		// page is on its way still finds the rows the list was told of.
		lv.setSelection(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// handler is a private field read by reflection; the loop waits up to 10 s of wall time
		// for it to hold a message with what 2, then forces a layout while that message is still
		// queued.
		Handler h = ReflectionHelpers.getField(cm, "handler");
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		for (long end = System.currentTimeMillis() + 10000; !h.hasMessages(2) && System.currentTimeMillis() < end;) {
			java.lang.Thread.sleep(10);
		}
		ReflectionHelpers.callInstanceMethod(lv, "layoutChildren");
		// Page two adds the last comment, the oldest one written, at row 20.
		Support.until(() -> rows(lv) == 21);
		View footer = lv.getAdapter().getView(21, null, lv);
		assertEquals("评论0", row(lv, 20));
		// The footer tap finds no more comments and shows the end-of-replies toast.
		footer.performClick();
		Support.until(() -> "回帖已经获取到最后".equals(ShadowToast.getTextOfLatestToast()));

		popupButton(lv, R.id.btn_view_works).performClick();
		Intent view = next(cm);
		assertEquals(WaterfallDetailActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(tid, view.getStringExtra("tid"));

		// Reply: the editor posts, its result goes back to the list, which reloads to its first 20
		// rows.
		popupButton(lv, R.id.btn_reply).performClick();
		Intent reply = next(cm);
		Activity post = start(PostCommentActivity.class, reply);
		((EditText) post.findViewById(R.id.editText_content)).setText("谢谢");
		post.findViewById(R.id.imagebutton_publish).performClick();
		Support.until(post::isFinishing);
		shadowOf(cm).receiveResult(reply, Activity.RESULT_OK, shadowOf(post).getResultIntent());
		Support.until(() -> rows(lv) == 20);

		// Deleting the first row's comment removes the newest one, so 评论19 leads the reloaded
		// page.
		popupButton(lv, R.id.btn_delete_thread).performClick();
		Support.until(() -> rows(lv) == 20 && row(lv, 0).equals("评论19"));
	}
}
