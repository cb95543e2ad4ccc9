package com.renlavex.babyworks;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.dodowaterfall.widget.FlowView;

import com.renlavex.babyworks.base.User;
import com.renlavex.babyworks.qiniu.AuthPolicy;
import com.renlavex.babyworks.qiniu.BlockProgress;
import com.renlavex.babyworks.qiniu.UpClient;
import com.renlavex.babyworks.qiniu.UpService;
import com.renlavex.babyworks.qiniu.UpTokenClient;

import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Shared by the tests: the stub server, new accounts, and waiting for background work. */
final class Support {

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	static void server() {
		StubServer.ensureStarted();
	}

	static String email() {
		return "u" + System.nanoTime() + "@example.com";
	}

	/** A new account, registered and logged in through User, stored as the app stores a login. */
	static User login() {
		String email = email();
		User.getUserRegister(ctx(), "新用户", "pw", email, "default");
		User user = User.getCheckUserInfo(ctx(), email, "pw").get(0);
		ctx().getSharedPreferences("USER", 0).edit().putString("STR_UID", user.getUid())
				.putString("EMAIL", email).putString("STRING_USERNAME", user.getUsername()).commit();
		return user;
	}

	/**
	 * Holds the stub server's store from another thread, so the app's calls wait for their answer,
	 * until the returned release runs (10 s at most).
	 */
	static Runnable holdServer() throws InterruptedException {
		Object store = ReflectionHelpers.getStaticField(StubServer.class, "newApi");
		CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		new Thread(() -> {
			synchronized (store) {
				held.countDown();
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}).start();
		held.await();
		return release::countDown;
	}

	/** Publishes a work as NewWorkActivity does: the picture to the image store, then the post. */
	static void publish(String fid, String content) throws Exception {
		RandomAccessFile f = new RandomAccessFile("stubs/server/img/forum3.png", "r");
		String key = "test-" + System.nanoTime() + ".png";
		UpService up = new UpService(new UpTokenClient(new AuthPolicy("bbpapp", 3600).makeAuthTokenString()));
		int n = (int) UpService.blockCount(f.length());
		assertTrue(UpClient.resumablePutFile(up, new String[n], new BlockProgress[n], null, null, "bbpapp", key, "", f,
				f.length(), "", "").ok());
		f.close();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("qiniukey", key));
		pairs.add(new BasicNameValuePair("width", "64"));
		pairs.add(new BasicNameValuePair("height", "64"));
		assertNull(com.renlavex.babyworks.base.Thread.getThreadPostQiniu(ctx(), pairs, fid, "", content, "", 1, 1, 0, 0, 0, "1"));
	}

	/**
	 * Scrolls a two-column list to its end and back to the top in small steps, as a finger does,
	 * twice; then every card in the top screen shows its picture (a card recycled on the way down is
	 * loaded again).
	 */
	static void scrollDownAndUp(Activity a) {
		ScrollView s = a.findViewById(R.id.waterfall_scroll);
		ViewGroup columns = a.findViewById(R.id.waterfall_container);
		for (int twice = 0; twice < 2; twice++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (int y = 0; y < columns.getHeight(); y += 50) {
				s.scrollTo(0, y);
			}
			for (int y = s.getScrollY(); y > -50; y -= 50) {
				s.scrollTo(0, Math.max(y, 0));
			}
		}
		until(() -> {
			for (int i = 0; i < columns.getChildCount(); i++) {
				ViewGroup column = (ViewGroup) columns.getChildAt(i);
				for (int j = 0; j < column.getChildCount() && column.getChildAt(j).getTop() < s.getHeight(); j++) {
					if (((FlowView) column.getChildAt(j).findViewById(R.id.news_pic)).bitmap == null) {
						return false;
					}
				}
			}
			return true;
		});
	}

	/**
	 * Opens a two-column list while the server is held, lets it take its cards one at a time until
	 * it holds n, then lays it out and scrolls to its end while the rest of the page's pictures are
	 * still on their way.
	 */
	static <T extends Activity> T bottomWhileLoading(Callable<T> open, int n) throws Exception {
		Runnable release = holdServer();
		T a = open.call();
		release.run();
		ViewGroup columns = a.findViewById(R.id.waterfall_container);
		long end = System.currentTimeMillis() + 10000;
		while (((ViewGroup) columns.getChildAt(0)).getChildCount() + ((ViewGroup) columns.getChildAt(1)).getChildCount() < n) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else if (System.currentTimeMillis() > end) {
				fail("timed out");
			} else {
				Thread.sleep(5);
			}
		}
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		((ScrollView) a.findViewById(R.id.waterfall_scroll)).scrollTo(0, 1 << 20);
		return a;
	}

	/** Runs the main looper, letting background threads work, until cond holds (10 s at most). */
	static void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
