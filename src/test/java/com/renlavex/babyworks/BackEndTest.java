/*
 * Exercises the app's network model classes (User, Cookie, Forum, Front, Thread) directly against
 * the stub server, with no screens involved. The server is started before every test. Registration
 * and login leave a session that later calls send back, and clearing Cookie's shared preferences
 * makes session-bound calls fail. Published works are read back through Front's pages to check
 * their order and that consecutive pages do not repeat a work.
 */
package com.renlavex.babyworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renlavex.babyworks.base.Cookie;
import com.renlavex.babyworks.base.Forum;
import com.renlavex.babyworks.base.Front;
import com.renlavex.babyworks.base.User;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The app's own network classes against the stub server: session, forums, works. */
@RunWith(RobolectricTestRunner.class)
public class BackEndTest {

	/**
	 * One application context serves every call; the model classes take it for their preferences
	 * and requests.
	 */
	private final Context ctx = Support.ctx();

	@Before
	public void server() {
		// Runs before each test so every call below reaches the stub server.
		Support.server();
	}

	@Test
	public void registerLoginKeepsSessionAndReadsForumsAndWorks() throws Exception {
		// The address must not be registered yet, since registering a taken one is refused, as the
		// last test shows.
		String email = Support.email();
		String uid = User.getUserRegister(ctx, "新用户", "secret", email, "default");
		// On success the call returns the numeric uid; on failure the same String is the server's
		// message, which the assertion then prints.
		assertTrue(uid, uid.matches("[0-9]+"));
		List<User> users = User.getCheckUserInfo(ctx, email, "secret");
		assertEquals(uid, users.get(0).getUid());
		assertEquals(email, users.get(0).getEmail());

		// Cookie reads back the session the login above stored; its expiry must lie in the future.
		Cookie cookie = new Cookie(ctx);
		assertEquals("sid", cookie.getCookieName());
		assertEquals("api.babyservice.example", cookie.getCookieDoMain());
		assertTrue(cookie.getCookieDate() > System.currentTimeMillis());
		// The session goes back with the next call: a call that needs it answers.
		assertNotNull(com.renlavex.babyworks.base.Thread.getCollectionTid(ctx, 1, 5));

		// The first forum's logo must equal the seed's first child of its first group, so the list
		// holds the seed's child forums in order.
		List<Forum> forums = Forum.getForums(ctx, 3);
		assertEquals(5, forums.size());
		assertEquals("绘画", forums.get(0).getName());
		assertEquals(StubServer.seed().getAsJsonArray("forums").get(0).getAsJsonObject()
				.getAsJsonArray("child").get(0).getAsJsonObject().get("logo").getAsString(), forums.get(0).getLogo());
		assertEquals("3-6岁", forums.get(4).getPtype().get(2).getName());

		// Page 0 lists the newest work first, so the work just published heads it, with its forum
		// name and the registering user's uid as author.
		Support.publish("2", "我的画");
		List<Front> newest = Front.getFront(ctx, 0, 0);
		assertEquals("我的画", newest.get(0).getMsg());
		assertEquals("手工", newest.get(0).getName());
		assertEquals(uid, newest.get(0).getAuthorid());
		String tid = newest.get(0).getTid();
		// No work on page 1 may share a tid with the head of page 0, so pages do not overlap.
		for (Front f : Front.getFront(ctx, 0, 1)) {
			assertTrue(!f.getTid().equals(tid));
		}
	}

	@Test
	public void callsThatNeedTheSessionFailWithoutIt() {
		// Logs in, then wipes Cookie's preferences so the following calls go out without the
		// session.
		Support.login();
		Cookie.getSharedPreferences(ctx).edit().clear().commit();
		// Without the session getCollectionTid gives null, and updataUserInfo returns the server's
		// message instead of a success result.
		assertNull(com.renlavex.babyworks.base.Thread.getCollectionTid(ctx, 1, 5));
		assertEquals("请先登录", User.updataUserInfo(ctx, "1", "名", "1", "", "", "空间"));
	}

	@Test
	public void wrongPasswordAndTakenEmailAreRefused() {
		String email = Support.email();
		// One registration; then a wrong password makes the login check return null, and
		// registering the same address again returns the refusal message.
		User.getUserRegister(ctx, "新用户", "secret", email, "default");
		assertNull(User.getCheckUserInfo(ctx, email, "wrong"));
		assertEquals("该邮箱已被注册", User.getUserRegister(ctx, "新用户", "x", email, "default"));
	}
}
