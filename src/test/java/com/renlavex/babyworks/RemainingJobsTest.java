/*
 * Robolectric tests for several smaller parts: the official weibo page and its back key, the
 * recommend screen's partner links, area lookup, AgeUtil's ages and day counts, the local
 * favorites table, and MapEntity's typed getters. Two more tests drive the one-letter classes
 * imported from the com.umeng.socialize packages. Each test builds its own objects, and those last
 * two give e a namespace string ending in nanoTime.
 */
package com.renlavex.babyworks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.renlavex.babywork.common.web.MapEntity;
import com.renlavex.babyworks.base.Area;
import com.renlavex.babyworks.base.Tid;
import com.renlavex.babyworks.ui.infocenter.InfoRecommendActivity;
import com.renlavex.babyworks.ui.infocenter.OfficialWeiboActivity;
import com.renlavex.babyworks.utils.AgeUtil;
import com.renlavex.newapi.base.dao.TidDaoImpl;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.bean.p;
import com.umeng.socialize.view.b.e;
import com.umeng.socom.net.o;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The web pages, areas, ages, local favorites store, typed map and social binding. */
@RunWith(RobolectricTestRunner.class)
public class RemainingJobsTest {

	@Test
	public void officialWeiboBrowsesInItsWebViewAndBackStepsThenCloses() {
		// The page is loaded when the activity is created, so the shadow already reports its URL.
		OfficialWeiboActivity a = Robolectric.buildActivity(OfficialWeiboActivity.class).setup().get();
		WebView web = a.findViewById(R.id.webview);
		ShadowWebView s = shadowOf(web);
		assertEquals("http://weibo.example/officialpage", s.getLastLoadedUrl());
		// The WebViewClient keeps a followed link inside this WebView: it returns true and loads
		// the URL itself.
		assertTrue(s.getWebViewClient().shouldOverrideUrlLoading(web, "http://weibo.example/p2"));
		assertEquals("http://weibo.example/p2", s.getLastLoadedUrl());
		// The history the engine would keep of the two pages.
		s.pushEntryToHistory("http://weibo.example/officialpage");
		s.pushEntryToHistory("http://weibo.example/p2");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back, with an earlier page in history, goes back and keeps the activity open.
		// The second, with none left, finishes it, and goBack runs only once in all.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("http://weibo.example/officialpage", web.getUrl());
		assertFalse(a.isFinishing());
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(a.isFinishing());
		assertEquals(1, s.getGoBackInvocations());
	}

	@Test
	public void recommendOpensEachPartnerPage() {
		Activity a = Robolectric.buildActivity(InfoRecommendActivity.class).setup().get();
		// ids and pages are parallel arrays: clicking each button must start an activity whose
		// data is the portal URL built from the page name at the same index.
		int[] ids = { R.id.iv_story, R.id.iv_babyplan, R.id.iv_food, R.id.iv_classroom, R.id.iv_diary };
		String[] pages = { "gushidiantai", "bbpapp", "shipu", "zaojiaoshi", "babyall" };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			assertEquals("http://www.apps-portal.example/tongji/" + pages[i] + "_android.html",
					shadowOf(a).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void areasFromThePlistFoundAtAnyDepth() {
		// The top-level names must be exactly these three, in this order.
		ArrayList<Area> all = Area.getAreaArrayList(Support.ctx());
		assertArrayEquals(new String[] { "北京市", "上海市", "广东省" }, Area.getAllAreaName(all));
		// A null list yields null rather than an empty array.
		assertNull(Area.getAllAreaName(null));
		// Lookups reach a district under a city, a county, a city and a province itself, both
		// through the list and through a context. getJoinname gives province, city and district
		// separated by spaces.
		assertEquals("广东省 深圳市 南山区", Area.findAreaById(all, "440305").getJoinname());
		assertEquals("延庆县", Area.findAreaById(all, "110229").getName());
		assertEquals("上海市", Area.findAreaById(all, "310000").getName());
		assertEquals("徐汇区", Area.findAreaById(Support.ctx(), "310104").getName());
		assertEquals("广东省", Area.findAreaById(Support.ctx(), "440000").getName());
		// null, a partial code and an unknown code all give null from both lookups.
		for (String id : new String[] { null, "4403", "120000" }) {
			assertNull(Area.findAreaById(all, id));
			assertNull(Area.findAreaById(Support.ctx(), id));
		}
	}

	/**
	 * Joins AgeUtil.getAge's four results with spaces. As the cases below show, these are the
	 * label, total days, whole years and total months; for example, 3岁2月5天 comes with 3 years and
	 * 38 months.
	 */
	private static String age(String birth, String now) {
		Object[] r = AgeUtil.getAge(birth, now);
		return r[0] + " " + r[1] + " " + r[2] + " " + r[3];
	}

	@Test
	public void agesAndDayCounts() {
		// A birth date after now gives the 未出生 label and zeros everywhere.
		assertEquals("未出生 0 0 0", age("2013-05-10", "2013-05-09"));
		assertEquals("未出生 0 0 0", age("2014-01-01", "2013-12-31"));
		// Dates may use - or / and may mix both in one call.
		assertEquals("10天 10 0 0", age("2013-05-01", "2013/05/10"));
		assertEquals("2月 60 0 2", age("2013/01/15", "2013/03/15"));
		assertEquals("3月5天 95 0 3", age("2012-11-05", "2013-02-10"));
		assertEquals("3岁2月5天 1160 3 38", age("2010/03/20", "2013-05-25"));
		// Borrowing the days of the month before: a leap February, a plain one, a December.
		assertEquals("1月9天 39 0 1", age("2012-01-30", "2012-03-10"));
		assertEquals("1月8天 38 0 1", age("2013-01-30", "2013-03-10"));
		assertEquals("17天 17 0 0", age("2012-12-20", "2013-01-05"));
		assertEquals("1岁11月21天 716 1 23", age("2011-02-25", "2013-02-15"));
		// February too short to lend from: January lends too.
		assertEquals("1月29天 59 0 1", age("2012-12-31", "2013-03-01"));
		// countDays counts both ends: the same date gives 1, and 2012-01-01 to 2012-03-01 is 31 +
		// 29 = 60 days apart, plus 1 = 61.
		assertEquals(1, AgeUtil.countDays("2013-05-01", "2013-05-01"));
		assertEquals(61, AgeUtil.countDays("2012-01-01", "2012/03/01"));
		// A range across the spring daylight-saving change still counts whole days.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			// Across the change one day lasts 23 hours, so the span is one hour short of 30 days
			// yet must still count 31. The default zone is restored in finally so later tests keep
			// theirs.
			assertEquals(31, AgeUtil.countDays("2013-03-01", "2013-03-31"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void localFavoritesTableKeepsRowsInSqlite() {
		// deleteAll first clears rows left by earlier tests. The ids come from a second dao
		// instance, showing the rows live in the database and not in the object.
		TidDaoImpl dao = new TidDaoImpl(Support.ctx());
		dao.deleteAll();
		for (String tid : new String[] { "11", "12", "13" }) {
			dao.insert(new Tid(tid));
		}
		List<Integer> ids = new TidDaoImpl(Support.ctx()).tableListId();
		assertEquals(3, ids.size());
		assertEquals("12", dao.get(ids.get(1)).getTid());
		// After the middle row is removed, get on its id gives null and find's second row is 13.
		dao.deleteOne(ids.get(1));
		assertNull(dao.get(ids.get(1)));
		assertEquals("13", dao.find().get(1).getTid());
		dao.deleteAll();
		assertEquals(0, dao.find().size());
	}

	/**
	 * Lets each MapEntity getter be passed as a method reference and called with an Integer key.
	 */
	interface Get {
		Object at(Integer key) throws Exception;
	}

	/**
	 * Turns any exception into its message, so normal results and failures are compared by the
	 * same assertEquals.
	 */
	private static Object call(Get g, int key) {
		try {
			return g.at(key);
		} catch (Exception ex) {
			return ex.getMessage();
		}
	}

	@Test
	public void mapEntityGettersOnPresentMissingAndNullValues() {
		MapEntity m = new MapEntity();
		MapEntity inner = new MapEntity();
		Date d = new Date(5);
		// Keys 0 to 6 hold values and key 7 holds null; index i in gets, present and onNull all
		// belong to key i.
		Object[] values = { inner, "12", "12", 12, 130.5f, d, true };
		for (int i = 0; i < values.length; i++) {
			m.setValue(i, values[i]);
		}
		m.setValue(7, null);
		Get[] gets = { m::getMapEntity, m::getString, m::getInt, m::getDouble, m::getFloat, m::getDate, m::getBool };
		// getInt reads the string "12" at key 2 as 12, and getDouble reads the Integer 12 at key 3
		// as 12.0.
		Object[] present = { inner, "12", 12, 12.0, 130.5f, d, true };
		String v = "MapEntity: Value is null.";
		// On a null value, getMapEntity and getDate return null, getString returns the empty
		// string, and the other four throw with the null message.
		Object[] onNull = { null, "", v, v, v, null, v };
		for (int i = 0; i < gets.length; i++) {
			assertEquals(present[i], call(gets[i], i));
			// Key 9 was never set, so every getter throws No such key.
			assertEquals("MapEntity: No such key.", call(gets[i], 9));
			assertEquals(onNull[i], call(gets[i], 7));
		}
		// getBool on the string at key 1 throws with the ClassCastException message.
		assertEquals("MapEntity: ClassCastException.", call(m::getBool, 1));
	}

	@Test
	public void socialBindingBindsFetchesAndUnbinds() {
		String ns = "t" + System.nanoTime();
		e s = new e(Support.ctx(), ns);
		List<Object> heard = new ArrayList<Object>();
		e.b l = heard::add;
		s.a(l);
		s.a(l);
		e.a cb = new e.a() {
			public void a() {
				heard.add("start");
			}

			public void a(o.a r) {
				heard.add(r.message);
			}
		};
		p sina = s.b().get(0), tx = s.b().get(1);
		s.c(sina, cb);
		s.c(tx, null);
		assertEquals(Arrays.asList("start", "授权成功", e.c.SYNC, e.c.STABLE, e.c.SYNC, e.c.STABLE), heard);

		// other is a second instance built on the same namespace; the asserts after other.a()
		// compare its entries with sina and tx taken from s.
		e other = new e(Support.ctx(), ns);
		other.a();
		p[] got = other.b().toArray(new p[0]);
		assertTrue(got[0].e && got[0].f && got[1].e && !got[1].f && !got[2].e);
		assertEquals(sina.g, other.c().getUsid());
		assertEquals(tx.g, got[1].g);

		heard.clear();
		s.c(sina, cb);
		assertEquals(Arrays.asList("start", "解除绑定成功", e.c.SYNC, e.c.STABLE), heard);
		assertTrue(!sina.e && tx.f);
		assertEquals(tx.g, s.c().getUsid());
	}

	@Test
	public void socialStateAndListenerRulesAndMarking() throws Exception {
		e s = new e(Support.ctx(), "r" + System.nanoTime());
		List<Object> heard = new ArrayList<Object>();
		e.b l = heard::add;
		s.b(l);
		s.a(l);
		s.a(e.c.STABLE);
		s.a(e.c.SYNC);
		s.a(e.c.SYNC);
		s.b(l);
		s.a(e.c.STABLE);
		assertEquals(Arrays.asList(e.c.SYNC), heard);

		// Platform names match ignoring case; only a non-empty usid binds; no default flags none.
		SocializeUser user = new SocializeUser();
		user.accounts.add(new SnsAccount("SINA", ""));
		user.accounts.add(new SnsAccount("Qzone", "q1"));
		// getDeclaredMethod with setAccessible reaches the non-public overload of a that takes a
		// SocializeUser, which is then invoked on s.
		Method mark = e.class.getDeclaredMethod("a", SocializeUser.class);
		mark.setAccessible(true);
		mark.invoke(s, user);
		p sina = s.b().get(0), qzone = s.b().get(2);
		assertTrue(!sina.e && "".equals(sina.g) && sina.h == user.accounts.get(0));
		assertTrue(qzone.e && !qzone.f && "q1".equals(qzone.g));
	}
}
