/*
 * Tests of the BBPWebServiceWrapper and BBPWebService calls against the stub server, grouped as
 * accounts, notes, articles, topics, messages, favourites, profiles and refusals. account
 * registers a fresh email and returns it with the two keys doRegist answers; most calls take these
 * three values in that order. serves checks that a returned picture URL gives exactly the bytes of
 * the file that was uploaded. Refused calls are expected as null or false, and a field missing
 * from a MapEntity as an exception with its message.
 */
package com.renlavex.babyworks;

import static com.renlavex.babywork.common.web.BBPWebService.*;
import static com.renlavex.babywork.common.web.BBPWebServiceWrapper.*;
import static com.renlavex.babywork.common.web.BBPWebServiceWrapper.doSearchAll;
import static org.junit.Assert.*;

import com.renlavex.babywork.common.web.HttpPostPic;
import com.renlavex.babywork.common.web.MapEntity;
import com.renlavex.babyworks.base.Cookie;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older web service through BBPWebServiceWrapper's calls, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	/**
	 * Pictures kept with the stub server; the note, topic and profile tests upload them and
	 * compare what is served back byte for byte.
	 */
	private static final File PHOTO = new File("stubs/server/img/forum1.png");
	private static final File PHOTO2 = new File("stubs/server/img/forum2.png");

	@Before
	public void server() {
		Support.server();
	}

	/** A new account through doRegist: email, s_key1, s_key2. */
	private static String[] account() throws Exception {
		// Support.email uses nanoTime, so each call registers a new account.
		String email = Support.email();
		MapEntity m = doRegist(email, "pw", "pw");
		return new String[] { email, m.getString(S_KEY1), m.getString(S_KEY2) };
	}

	/** The URL serves the file's bytes. */
	private static void serves(File f, String url) throws Exception {
		// try-with-resources closes the stream even when the assertion fails.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(f.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void accounts() throws Exception {
		String email = Support.email();
		MapEntity reg = doRegist(email, "pw", "pw");
		assertEquals(email, reg.getString(EMAIL));
		// The nickname defaults to the part of the email before '@'.
		assertEquals(email.substring(0, email.indexOf('@')), reg.getString(NICENAME));
		MapEntity log = doLogin(email, "pw");
		assertEquals(email, log.getString(EMAIL));
		String k1 = log.getString(S_KEY1), k2 = log.getString(S_KEY2);
		// Logging in issues new keys: non-empty, different from those given at registration, and
		// different from each other.
		assertFalse(k1.isEmpty() || k1.equals(reg.getString(S_KEY1)) || k1.equals(k2));
		assertEquals("密码修改成功", doEditPwd(email, "pw", "新密码", "新密码", k1, k2));
		// After the change the old password is refused with null and the new one is accepted.
		assertNull(doLogin(email, "pw"));
		assertNotNull(doLogin(email, "新密码"));
		assertEquals("密码重置邮件已发送", doLastPwd(email));
	}

	@Test
	public void notes() throws Exception {
		String[] a = account();
		// Two overloads make notes: the short one returns a MapEntity, and the long one returns
		// the new id as a string and takes a photo file, or null for none.
		MapEntity n1 = doCreateNote(a[0], a[1], a[2], "第一次走路", "2026-12-01", "75.5", "9.8");
		String id2 = doCreateNote(a[0], "", a[1], a[2], "发烧了", "2026-12-02", "76", "10", "38.5", "咳嗽", "2", null);
		String id3 = doCreateNote(a[0], "", a[1], a[2], "画画", "2026-12-03", "76", "10", "36.5", "", "1", PHOTO);
		int[] all = { n1.getInt(NOTE_ID), Integer.parseInt(id2), Integer.parseInt(id3) };
		// All three note ids come back in creation order.
		assertArrayEquals(all, doGetUserAllNoteid(a[0], a[1], a[2]));

		MapEntity g1 = doGetNote(a[0], a[1], a[2], n1.getString(NOTE_ID));
		assertEquals("第一次走路", g1.getString(CONTENT));
		assertEquals(75.5, g1.getDouble(HEIGHT), 0);
		// A note made without a photo has IMG as the empty string.
		assertEquals("", g1.getString(IMG));
		MapEntity g2 = doGetNote(a[0], a[1], a[2], id2);
		assertEquals(38.5, g2.getDouble(TEMPERATURE), 0);
		assertEquals("咳嗽", g2.getString(SYMPTOMS));
		assertEquals(2, g2.getInt(TYPE));
		assertEquals("2026-12-02", g2.getString(NOTE_TIME));
		serves(PHOTO, doGetNote(a[0], a[1], a[2], id3).getString(IMG));

		// doDelNote takes ids joined by commas; deleting the first and third leaves only the
		// second.
		assertEquals("删除成功", doDelNote(all[0] + "," + id3, a[0], a[1], a[2]));
		assertArrayEquals(new int[] { all[1] }, doGetUserAllNoteid(a[0], a[1], a[2]));
		// A deleted note reads back as null.
		assertNull(doGetNote(a[0], a[1], a[2], id3));
	}

	@Test
	public void articlesAndNews() throws Exception {
		// The one-argument search returns three articles here; the two-argument form also takes a
		// date, and this one matches only article 5.
		List<MapEntity> age1 = doSearchAll("1");
		assertEquals(3, age1.size());
		assertEquals("宝宝第一次涂鸦", age1.get(0).getString(TITLE));
		List<MapEntity> day = doSearchAll("3", "2026-12-02");
		assertEquals(1, day.size());
		assertEquals(5, day.get(0).getInt(ARTICAL_ID));
		assertEquals("睡前故事怎么讲", day.get(0).getString(TITLE));

		String[] a = account(), b = account();
		MapEntity art = getInformationByArticalID("4");
		assertEquals("三岁宝宝学剪纸", art.getString(TITLE));
		assertEquals(3, art.getInt(AGE));
		assertEquals("http://api.babyservice.example/attachment/article2.png", art.getString(IMG));
		// The counts are read before liking and commenting and compared afterwards: one like more
		// and two comments more.
		int likes = art.getInt(LIKE_COUNT), comments = art.getInt(COMMENT_COUNT);
		// Without text the call counts as a like; with text it is a comment, and the last argument
		// names the email being answered, or null for none.
		assertEquals("点赞成功", doCommentByArticalID(a[0], a[1], a[2], "4"));
		assertEquals("评论成功", doCommentByArticalID(a[0], a[1], a[2], "4", "剪得真好", null));
		assertEquals("评论成功", doCommentByArticalID(b[0], b[1], b[2], "4", "谢谢", a[0]));

		// The two new comments are the last two in this listing. Passing c1's comment id as the
		// second argument returns only what follows it, which is the reply.
		List<MapEntity> cs = getArticalComment("4", "0");
		MapEntity c1 = cs.get(cs.size() - 2), c2 = cs.get(cs.size() - 1);
		assertEquals("剪得真好", c1.getString(COMMENT));
		assertEquals(a[0], c1.getString(EMAIL));
		assertEquals("", c1.getString(ATEMAIL));
		assertEquals(a[0], c2.getString(ATEMAIL));
		cs = getArticalComment("4", c1.getString(COMMENT_ID));
		assertEquals(1, cs.size());
		assertEquals("谢谢", cs.get(0).getString(COMMENT));
		art = getInformationByArticalID("4");
		assertEquals(likes + 1, art.getInt(LIKE_COUNT));
		assertEquals(comments + 2, art.getInt(COMMENT_COUNT));
	}

	@Test
	public void topics() throws Exception {
		// There must be three categories; the one at index 1 is used for the new topics.
		List<MapEntity> cats = getTopicsCategory();
		assertEquals(3, cats.size());
		assertEquals("亲子游戏", cats.get(1).getString(NAME));
		String cat = cats.get(1).getString(TOPICS_CATEGORY_ID);
		String[] a = account();
		assertEquals("发表成功", createTopicsByUser(a[0], a[1], a[2], "捉迷藏", "在家也能玩", cat, null));
		// getTopics(cat, "1") lists the topic just made first.
		MapEntity t = getTopics(cat, "1").get(0);
		assertEquals("捉迷藏", t.getString(TITLE));
		assertEquals("在家也能玩", t.getString(CONTENT));
		assertEquals(a[0], t.getString(EMAIL));
		List<MapEntity> mine = getUserTopics(a[0], a[1], a[2], "0");
		assertEquals(1, mine.size());
		assertEquals(t.getString(TOPICS_ID), mine.get(0).getString(TOPICS_ID));
		assertEquals(cat, mine.get(0).getString(TOPICS_CATEGORY_ID));
		// A topic with a picture sends the picture too.
		assertEquals("发表成功", createTopicsByUser(a[0], a[1], a[2], "画画", "看我的画", cat, PHOTO));
		// Reads GetTopics directly as JSON with a form from form(); the first list entry is the
		// topic with the picture, and its img must serve PHOTO's bytes.
		JSONObject top = new JSONObject(getJSONObj(SERVER_NAME + "api.php?controller=artical&action=GetTopics",
				form("topics_category_id", cat))).getJSONArray("list").getJSONObject(0);
		assertEquals("画画", top.getString("title"));
		serves(PHOTO, top.getString("img"));
	}

	/**
	 * Arguments must come as name, value, name, value; each pair becomes one form field, in order.
	 */
	private static ArrayList<NameValuePair> form(String... fields) {
		ArrayList<NameValuePair> l = new ArrayList<NameValuePair>();
		for (int i = 0; i < fields.length; i += 2) {
			l.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		return l;
	}

	@Test
	public void messages() throws Exception {
		String[] a = account(), b = account();
		// a sends to b, so b's listing shows a as EMAIL and b as POST_EMAIL.
		assertEquals("发送成功", postMessage(a[0], a[1], a[2], "你好", b[0]));
		List<MapEntity> ms = getUserMessage(b[0], b[1], b[2], "0");
		assertEquals(1, ms.size());
		assertEquals(a[0], ms.get(0).getString(EMAIL));
		assertEquals(b[0], ms.get(0).getString(POST_EMAIL));
		assertEquals("你好", ms.get(0).getString(CONTENT));
		// Passing the only message's id as the cursor returns nothing after it.
		assertEquals(0, getUserMessage(b[0], b[1], b[2], ms.get(0).getString(MESSAGE_ID)).size());

		doCommentByArticalID(a[0], a[1], a[2], "1", "好方法", null);
		doCommentByArticalID(b[0], b[1], b[2], "1", "同意", a[0]);
		// a's comment list holds a's own comment on article 1 and b's reply to a; passing the
		// first one's id returns just the one after it.
		List<MapEntity> mine = getUserComment(a[0], a[1], a[2], "0");
		assertEquals(2, mine.size());
		assertEquals("宝宝第一次涂鸦", mine.get(0).getString(TITLE));
		assertEquals("同意", mine.get(1).getString(COMMENT));
		assertEquals(1, getUserComment(a[0], a[1], a[2], mine.get(0).getString(COMMENT_ID)).size());
	}

	@Test
	public void favourites() throws Exception {
		String email = account()[0];
		// A new account has no favourites, and added ids come back in the order they were added.
		assertEquals(0, getSortOutArticleId(email).length);
		assertEquals("收藏成功", addSortOutArticleId(email, "3"));
		assertEquals("收藏成功", addSortOutArticleId(email, "1"));
		assertArrayEquals(new String[] { "3", "1" }, getSortOutArticleId(email));
	}

	@Test
	public void profiles() throws Exception {
		String[] a = account();
		// babyInfo with null as its first argument succeeds and uploads PHOTO, after which
		// doGetPhotoUrl for that account serves PHOTO.
		assertTrue(babyInfo(null, a[0], a[1], a[2], "小明", "1", "2024-05-01", PHOTO));
		serves(PHOTO, doGetPhotoUrl(a[0]));
		// userInfo has a short and a long overload. Both change the nickname that doLogin then
		// returns, and the long one here also uploads PHOTO2.
		assertTrue(userInfo(a[0], a[1], a[2], "小明妈妈", "2", "13800000000", null));
		assertEquals("小明妈妈", doLogin(a[0], "pw").getString(NICENAME));
		a = account();
		assertTrue(userInfo(a[0], a[1], a[2], "小红爸爸", "1", "13900000000", "110100", "110000", PHOTO2));
		serves(PHOTO2, doGetPhotoUrl(a[0]));
		assertEquals("小红爸爸", doLogin(a[0], "pw").getString(NICENAME));
		// A picture posted with HttpPostPic carries its form fields along.
		a = account();
		// HttpPostPic.post sends the form fields and PHOTO in one request with a Cookie from the
		// app context; the reply's message, the picture and the nickname are all checked
		// afterwards.
		assertEquals("保存成功", doPostSomething(HttpPostPic.post(SERVER_NAME + "api.php?controller=user&action=DoUserValue",
				form("email", a[0], "s_key1", a[1], "s_key2", a[2], "nicename", "图图"), PHOTO, new Cookie(Support.ctx()))));
		serves(PHOTO, doGetPhotoUrl(a[0]));
		assertEquals("图图", doLogin(a[0], "pw").getString(NICENAME));
	}

	@Test
	public void refusals() throws Exception {
		String[] a = account();
		// Each of these must be refused: an email already registered, mismatched passwords, a
		// wrong password, an unknown email, and an account with no photo yet.
		assertNull(doRegist(a[0], "pw", "pw"));
		assertNull(doRegist(Support.email(), "pw", "pw2"));
		assertNull(doLogin(a[0], "wrong"));
		assertNull(doLastPwd(Support.email()));
		assertNull(doGetPhotoUrl(a[0]));
		// doEditPwd is refused on a wrong old password, on two new passwords that differ, and on a
		// bad second key.
		assertNull(doEditPwd(a[0], "wrong", "n", "n", a[1], a[2]));
		assertNull(doEditPwd(a[0], "pw", "n1", "n2", a[1], a[2]));
		assertNull(doEditPwd(a[0], "pw", "n", "n", a[1], "bad"));
		// The keys passed in swapped order are refused.
		assertNull(doGetUserAllNoteid(a[0], a[2], a[1]));
		assertFalse(babyInfo("999", a[0], a[1], a[2], "小明", "1", "2024-05-01", null));
		assertNull(postMessage(a[0], a[1], a[2], "你好", Support.email()));
		assertNull(doCommentByArticalID(a[0], a[1], a[2], "99"));
		MapEntity log = doLogin(a[0], "pw");
		// The keys of the earlier login no longer count.
		assertNull(doCreateNote(a[0], a[1], a[2], "日记", "2026-12-01", "75", "9"));
		assertFalse(userInfo(a[0], a[1], a[2], "名", "1", "", "", "", null));
		// A like with the new keys succeeds once; a second like on the same article is refused.
		assertEquals("点赞成功", doCommentByArticalID(a[0], log.getString(S_KEY1), log.getString(S_KEY2), "2"));
		assertNull(doCommentByArticalID(a[0], log.getString(S_KEY1), log.getString(S_KEY2), "2"));
		// doLogin's MapEntity holds only the fields its reply carried, so asking for TITLE throws
		// No such key.
		try {
			log.getString(TITLE);
			fail("a field doLogin does not read");
		} catch (Exception e) {
			assertEquals("MapEntity: No such key.", e.getMessage());
		}
	}
}
