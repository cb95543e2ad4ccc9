/*
 * Robolectric tests for publishing a work. The works screen's add-work dialog starts a camera or a
 * pick for result, and its result opens NewWorkActivity. There, publish opens a popup whose
 * release button uploads the picture and posts the text to the stub server. takePicture and
 * picture make the camera path real by writing a JPEG where the app expects it. After each action,
 * Support.until runs the main looper while background threads work, so the assertions see finished
 * results. The last test calls the upload client directly to check block counts, per-block SHA-1
 * sums, progress callbacks and an already expired token.
 */
package com.renlavex.babyworks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dodowaterfall.widget.FlowView;
import com.renlavex.babyworks.base.Cookie;
import com.renlavex.babyworks.base.Front;
import com.renlavex.babyworks.data.ForumDataHolder;
import com.renlavex.babyworks.qiniu.*;
import com.renlavex.babyworks.ui.waterfall.WaterfallActivity;
import com.renlavex.babyworks.work.NewWorkActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Issue 6: publishing a work from the works screen through NewWorkActivity, and the upload rules. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	/**
	 * Runs before each test. The stub server must be up before any activity fetches, and external
	 * storage is reported as mounted, so code that checks its state before writing a picture finds
	 * it available.
	 */
	@Before
	public void setUp() {
		Support.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Takes a picture from the works screen's add-work dialog; returns the NewWorkActivity intent it starts. */
	private static Intent takePicture() throws Exception {
		// until runs the looper until lv_set has an adapter, and the add-work button is clicked
		// only after that, so the dialog opens on a loaded screen.
		WaterfallActivity w = Robolectric.buildActivity(WaterfallActivity.class).setup().get();
		Support.until(() -> ((ListView) w.findViewById(R.id.lv_set)).getAdapter() != null);
		w.findViewById(R.id.waterfall_new).performClick();
		// Android 11+ hands an old app's camera file Uri to the media provider, which is not here.
		w.getApplicationInfo().targetSdkVersion = 30;
		// Item 0 is the entry that starts the camera intent read below. targetSdkVersion is put
		// back to 10 right after, so the rest of the app runs under its own target.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		w.getApplicationInfo().targetSdkVersion = 10;
		ShadowActivity s = shadowOf(w);
		// The camera intent's EXTRA_OUTPUT Uri names the file the app will read. A real JPEG is
		// written there before the result is delivered, so the app loads an actual image.
		Intent camera = s.getNextStartedActivityForResult().intent;
		picture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// receiveResult delivers RESULT_OK through onActivityResult, which starts NewWorkActivity;
		// that started intent is what this helper returns.
		s.receiveResult(camera, Activity.RESULT_OK, null);
		return s.getNextStartedActivity();
	}

	/** A 900x450 JPEG at path. */
	private static String picture(String path) throws Exception {
		// Writes a 900x450 ARGB bitmap as JPEG at quality 90. The stream is closed before
		// returning, so the file is complete when the app opens it; path is returned so a caller
		// can create and use it in one expression.
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(900, 450, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return path;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void publishFromTheWorksScreen() throws Exception {
		Support.login();
		Intent intent = takePicture();
		NewWorkActivity a = Robolectric.buildActivity(NewWorkActivity.class, intent).setup().get();
		Support.until(() -> ((ImageView) a.findViewById(R.id.imageView_workImage)).getDrawable() != null);
		// nanoTime makes the text unique, so the work can be found among those posted by other
		// tests.
		String msg = "作品" + System.nanoTime();
		((EditText) a.findViewById(R.id.editText_content)).setText(msg);
		// tv_limit_word shows the characters left out of 140; for example, a 16-character message
		// leaves 124.
		assertEquals(String.valueOf(140 - msg.length()), text(a, R.id.tv_limit_word));
		a.findViewById(R.id.btn_publish).performClick();
		// Publish opens a popup window; its content view holds both wheels and the release button,
		// looked up from it rather than from the activity.
		View pop = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) pop.findViewById(R.id.wheelv_age)).setCurrentItem(2);
		((WheelView) pop.findViewById(R.id.wheelv_album)).setCurrentItem(1);
		// Turning the wheels updates the labels on the activity at once: age item 2 and album item
		// 1 give these two strings.
		assertEquals("年龄 ：3-6岁", text(a, R.id.tv_age));
		assertEquals("专辑 ：手工", text(a, R.id.tv_album));
		pop.findViewById(R.id.btn_release).performClick();
		// Release works in the background; once the activity finishes itself, the toast must be
		// the success text and the first entry Front.getFront(a, 0, 2) returns must carry msg.
		Support.until(a::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals(msg, Front.getFront(a, 0, 2).get(0).getMsg());

		// The works screen shows it, its age, and the resized picture served back.
		WaterfallActivity w = Robolectric.buildActivity(WaterfallActivity.class).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		// found is passed on every poll and only grows, so the wait ends once any view showing msg
		// has been laid out.
		Support.until(() -> {
			w.getWindow().getDecorView().findViewsWithText(found, msg, View.FIND_VIEWS_WITH_TEXT);
			return !found.isEmpty();
		});
		// The text view's parent is the card, which holds the age label and the picture view
		// checked next.
		View card = (View) found.get(0).getParent();
		assertEquals("3-6岁", ((TextView) card.findViewById(R.id.waterfall_tv_age)).getText().toString());
		// changePath, read by reflection from the publishing activity, names a local file; the
		// bytes served at the card's picture URL must equal that file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File((String) ReflectionHelpers.getField(a, "changePath")).toPath()),
				new URL(((FlowView) card.findViewById(R.id.news_pic)).get_url()).openStream().readAllBytes());

		// The chosen age is remembered for the next work.
		NewWorkActivity next = Robolectric.buildActivity(NewWorkActivity.class, intent).setup().get();
		assertEquals("年龄 ：3-6岁", text(next, R.id.tv_age));
	}

	@Test
	public void failingPostShowsTheReasonAndTextIsCutAt140() throws Exception {
		Support.login();
		// Cookie's preferences are cleared after login, and this run ends in the 请先登录 toast with
		// the activity still open instead of a success.
		Cookie.getSharedPreferences(Support.ctx()).edit().clear().commit();
		String path = picture(File.createTempFile("work", ".jpg").getPath());
		final NewWorkActivity a;
		// The forums are fetched when none are passed in; until they come, the picker row and
		// publish open nothing.
		synchronized (ForumDataHolder.class) {
			// Both clicks run while this test holds ForumDataHolder's class lock, and the
			// assertion after the block checks that neither of them opened a popup.
			a = Robolectric.buildActivity(NewWorkActivity.class,
					new Intent(Support.ctx(), NewWorkActivity.class).putExtra("url", path)).setup().get();
			a.findViewById(R.id.rl_pop).performClick();
			a.findViewById(R.id.btn_publish).performClick();
		}
		assertNull(shadowOf(a.getApplication()).getLatestPopupWindow());
		// Once the forums arrive, the album label shows its default 绘画.
		Support.until(() -> text(a, R.id.tv_album).equals("专辑 ：绘画"));

		EditText e = a.findViewById(R.id.editText_content);
		// new char[140] holds 140 '\0' characters, replaced to give exactly 140 copies of one
		// character, which is the limit, so the counter reads 0.
		String full = new String(new char[140]).replace('\0', '字');
		e.setText(full);
		assertEquals("0", text(a, R.id.tv_limit_word));
		e.setSelection(140);
		// commitText through an InputConnection acts like typing. Both at the end (140) and in the
		// middle (5), the extra character is refused, and the text and cursor stay where they
		// were.
		e.onCreateInputConnection(new EditorInfo()).commitText("多", 1);
		assertEquals(full, e.getText().toString());
		assertEquals(140, e.getSelectionStart());
		e.setSelection(5);
		e.onCreateInputConnection(new EditorInfo()).commitText("多", 1);
		assertEquals(full, e.getText().toString());
		assertEquals(5, e.getSelectionStart());

		a.findViewById(R.id.btn_publish).performClick();
		a.findViewById(R.id.btn_publish).performClick();
		Support.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void aPictureWithoutAPathOpensTheNewWorkScreenWhereAFailedSendIsToldAndCanBeRetried() throws Exception {
		Support.login();
		WaterfallActivity w = Robolectric.buildActivity(WaterfallActivity.class).setup().get();
		Support.until(() -> ((ListView) w.findViewById(R.id.lv_set)).getAdapter() != null);
		w.findViewById(R.id.waterfall_new).performClick();
		// Item 1 starts a different activity for result than the camera item; its reply is faked
		// with a content Uri.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity s = shadowOf(w);
		Intent pick = s.getNextStartedActivityForResult().intent;
		// A provider that answers no row for the picked picture.
		s.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures.example/7")));
		Intent intent = s.getNextStartedActivity();
		// The started intent carries no url extra, and NewWorkActivity must still open from it.
		assertNull(intent.getStringExtra("url"));
		NewWorkActivity a = Robolectric.buildActivity(NewWorkActivity.class, intent).setup().get();
		a.findViewById(R.id.btn_publish).performClick();
		View release = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_release);
		// Release is pressed twice. After each press exactly one more toast must appear (count 1,
		// then 2), carrying the failure text, and no dialog may stay showing, so the same popup
		// can send again.
		for (int sent = 1; sent <= 2; sent++) {
			// n copies sent because the lambda below needs an effectively final value.
			int n = sent;
			release.performClick();
			Support.until(() -> ShadowToast.shownToastCount() == n);
			assertEquals("发布失败，请重试", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		assertFalse(a.isFinishing());
	}

	@Test
	public void blocksAreCountedAndCheckedAndAnExpiredTokenIsRefused() throws Exception {
		// blockCount rounds up: 0 bytes gives 0 blocks, exactly BLOCK_SIZE gives 1, and one byte
		// more gives 2.
		int b = UpService.BLOCK_SIZE;
		assertEquals(0, UpService.blockCount(0));
		assertEquals(1, UpService.blockCount(b));
		assertEquals(2, UpService.blockCount(b + 1));
		// b + 3 bytes make one full block and a 3-byte tail; the fixed seed 6 gives the same bytes
		// on every run.
		byte[] data = new byte[b + 3];
		new Random(6).nextBytes(data);
		File file = File.createTempFile("big", ".bin");
		Files.write(file.toPath(), data);
		RandomAccessFile f = new RandomAccessFile(file, "r");
		String[] sums = new String[2];
		List<String> heard = new ArrayList<String>();
		String key = "big-" + System.nanoTime();
		// The token is valid for 3600 s. Each block's checksum lands in sums, and the notifier
		// records the checksum it is handed, so heard must equal sums in order.
		assertTrue(put(3600, sums, f, key, (i, c) -> heard.add(c)).ok());
		// Block 0 covers bytes 0 to b - 1 and block 1 the last 3 bytes; each is compared with a
		// SHA-1 computed here.
		assertEquals(sha1(data, 0, b), sums[0]);
		assertEquals(sha1(data, b, 3), sums[1]);
		assertEquals(java.util.Arrays.asList(sums), heard);
		// The stub server's attachment URL for key must return the whole file unchanged.
		assertArrayEquals(data, new URL(StubServer.ATTACHMENT_URL + key).openStream().readAllBytes());

		// A policy of -60 seconds gives a token that has already expired, so the put is refused
		// with 401. The new key keeps it apart from the first upload, and null means no progress
		// notifier.
		PutFileRet expired = put(-60, new String[2], f, key + "x", null);
		assertFalse(expired.ok());
		assertEquals(401, expired.getStatusCode());
		f.close();
	}

	private static PutFileRet put(long seconds, String[] sums, RandomAccessFile f, String key, ProgressNotifier n)
			throws Exception {
		// Builds an upload service from an AuthPolicy for bbpapp lasting the given seconds, then
		// uploads all of f under key. sums and the two BlockProgress slots hold at most two
		// blocks, which is all this test's file needs.
		UpService up = new UpService(new UpTokenClient(new AuthPolicy("bbpapp", seconds).makeAuthTokenString()));
		return UpClient.resumablePutFile(up, sums, new BlockProgress[2], n, null, "bbpapp", key, "", f, f.length(), "", "");
	}

	private static String sha1(byte[] d, int off, int len) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(d, off, len);
		// BigInteger with signum 1 reads the digest as unsigned, and %040x pads to 40 hex digits,
		// so leading zero bytes still show.
		return String.format("%040x", new BigInteger(1, md.digest()));
	}
}
