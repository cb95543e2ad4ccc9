/*
 * Feeds ParseJson hand-written server answers and checks each parser on success and on failure.
 * Every answer shares one envelope of errCode, errMessage and info; ok() builds a success around a
 * given info, and F is a failure carrying the server's login message. Every parser here that
 * returns a list or object gives null on F, the yes/no parsers give false, and the String parsers
 * hand back the error message instead.
 */
package com.renlavex.babyworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlavex.babyworks.base.Forum;
import com.renlavex.babyworks.base.Theme;
import com.renlavex.babyworks.base.Threads;
import com.renlavex.babyworks.base.WaterfallComment;
import com.renlavex.newapi.ParseJson;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ParseJson on the server's answers: success envelopes and failure ones. */
@RunWith(RobolectricTestRunner.class)
public class ParseJsonTest {

	/** A failure answer. */
	private static final String F = "{\"errCode\":\"1\",\"errMessage\":\"请先登录\",\"info\":\"\"}";

	/** A success answer carrying info (written with ' for "). */
	private static String ok(String info) {
		// Single quotes avoid escaping; for example ok("'9'") yields
		// {"errCode":"0","errMessage":"","info":"9"}.
		return ("{'errCode':'0','errMessage':'','info':" + info + "}").replace('\'', '"');
	}

	@Test
	public void envelopeMessagesAndIds() {
		assertTrue(ParseJson.canGetData(ok("''")));
		// errCode as a number also counts as success; null, empty text, non-JSON and a missing
		// errCode do not.
		assertTrue(ParseJson.canGetData("{\"errCode\":0}"));
		for (String bad : new String[] { F, null, "", "oops", "{\"info\":1}" }) {
			assertFalse(ParseJson.canGetData(bad));
			assertFalse(ParseJson.parseLike(bad));
		}
		// parseErrCode returns the message text, not the code.
		assertEquals("请先登录", ParseJson.parseErrCode(F));
		assertEquals("请先登录", ParseJson.parseErrMsg(F));
		// parseErrMsg gives null both on success and on text that is not JSON.
		assertNull(ParseJson.parseErrMsg(ok("''")));
		assertNull(ParseJson.parseErrMsg("oops"));
		assertEquals("邮件已发送", ParseJson.parseSendPwd(ok("{'errMessage':'邮件已发送'}")));
		assertEquals("请先登录", ParseJson.parseSendPwd(F));
		assertEquals("7", ParseJson.parseUserRegister(ok("{'uid':'7'}")));
		assertEquals("请先登录", ParseJson.parseUserRegister(F));
		// Third-party registration returns the whole info object as JSON text rather than the uid
		// alone.
		assertEquals("{\"uid\":\"7\"}", ParseJson.parseThird_partyRegister(ok("{'uid':'7'}")));
		assertEquals("请先登录", ParseJson.parseThird_partyRegister(F));
		assertEquals("9", ParseJson.parseBabyIdAfterUpdate(ok("'9'")));
	}

	@Test
	public void singleObjects() {
		assertEquals("家", ParseJson.parseUserInfo(ok("{'uid':'3','famliyname':'家'}")).get(0).getFamliyname());
		assertEquals("标题", ParseJson.parseThreadContents(ok("{'tid':'5','subject':'标题'}")).getSubject());
		assertEquals("3-6岁", ParseJson.parseWaterfall(ok("{'tid':'5','typeTitle':{'id':'2','name':'3-6岁'},"
				+ "'attachs':[{'url':'http://x/a.png'}]}")).getTypeTitle().getName());
		assertNull(ParseJson.parseUserInfo(F));
		assertNull(ParseJson.parseThreadContents(F));
		// An info that is a string rather than an object gives null.
		assertNull(ParseJson.parseThreadContents(ok("'x'")));
		assertNull(ParseJson.parseWaterfall(F));
		assertNull(ParseJson.parseWaterfall(ok("'x'")));
	}

	@Test
	public void forumAndThreadLists() {
		// The children of each group are flattened into one list: 2 + 1 = 3 forums; one group
		// without child makes the whole result null.
		List<Forum> forums = ParseJson.getForumsList(ok("{'forums':[{'name':'a','child':[{'fid':'1'},{'fid':'2'}]},"
				+ "{'name':'b','child':[{'fid':'3','name':'手工','count':'4'}]}]}"));
		assertEquals(3, forums.size());
		assertEquals("手工", forums.get(2).getName());
		assertNull(ParseJson.getForumsList(ok("{'forums':[{'name':'a'}]}")));
		assertEquals("4", ParseJson.getForums(ok("[{'fid':'2','count':'4'}]")).get(0).getCount());

		// The envelope's count is copied onto every item: the second theme reads tid 2, count 9,
		// and comments likewise carry 8.
		List<Theme> themes = ParseJson.parseThemes(ok("{'count':'9','threads':[{'tid':'1'},{'tid':'2'}]}"));
		assertEquals("2 9", themes.get(1).getTid() + " " + themes.get(1).getCount());
		List<WaterfallComment> cs = ParseJson.parseWaterfallComment(ok("{'count':'8','comments':[{'pid':'4','replyfor':'hi'}]}"));
		assertEquals("hi 8", cs.get(0).getReplyfor() + " " + cs.get(0).getCount());

		// On page 0 the top threads come first, 1 + 2 = 3 items; on page 1 only the 2 ordinary
		// threads.
		String page = ok("{'hasTopThreads':[{'tid':'1','subject':'置顶'}],'threads':[{'tid':'2'},{'tid':'3'}]}");
		List<Threads> first = ParseJson.parseForumOrdinaryList(page, 0);
		assertEquals("置顶 3", first.get(0).getSubject() + " " + first.get(2).getTid());
		assertEquals(2, ParseJson.parseForumOrdinaryList(page, 1).size());
		assertEquals("1", ParseJson.parseStickyTopics(ok("[{'tid':'1'}]")).get(0).getTid());
		assertEquals("作品", ParseJson.parseGetReply(ok("[{'pid':'6','tcontent':'作品'}]")).get(0).getTcontent());
		// An empty-string info gives null, the same as a failure.
		for (String fail : new String[] { F, ok("''") }) {
			assertNull(ParseJson.getForumsList(fail));
			assertNull(ParseJson.getForums(fail));
			assertNull(ParseJson.parseGetReply(fail));
		}
		// parseStickyTopics on an empty object, though, gives an empty list rather than null.
		assertEquals(0, ParseJson.parseStickyTopics(ok("{}")).size());
		assertNull(ParseJson.parseThemes(F));
		assertNull(ParseJson.parseWaterfallComment(F));
		assertNull(ParseJson.parseForumOrdinaryList(F, 0));
		assertNull(ParseJson.parseStickyTopics(F));
	}

	@Test
	public void favoritesAndYesNoAnswers() {
		String favors = ok("{'favors':{'tids':['8','5'],'threads':[{'tid':'8'},{'tid':'5'}]}}");
		// parseFavorsToTid keeps the tids array in order, parseFavors reads the threads, and
		// parseMyFavors wants info as an array, giving null for the object form.
		assertEquals("[8, 5]", ParseJson.parseFavorsToTid(favors).toString());
		assertEquals("5", ParseJson.parseFavors(favors).get(1).getTid());
		assertEquals("8", ParseJson.parseMyFavors(ok("[{'tid':'8'}]")).get(0).getTid());
		assertNull(ParseJson.parseMyFavors(favors));
		assertNull(ParseJson.parseFavors(F));
		assertNull(ParseJson.parseFavorsToTid(F));
		assertNull(ParseJson.parseMyFavors(F));
		// Yes/no answers: info 'true' or 'false' for a favourite toggle, and num '1' against '0'
		// for a deletion.
		assertTrue(ParseJson.parseFavorOrUnfavor(ok("'true'")));
		assertFalse(ParseJson.parseFavorOrUnfavor(ok("'false'")));
		assertFalse(ParseJson.parseFavorOrUnfavor(F));
		assertTrue(ParseJson.parseDelThreadOrPost(ok("{'num':'1'}")));
		assertFalse(ParseJson.parseDelThreadOrPost(ok("{'num':'0'}")));
		assertFalse(ParseJson.parseDelThreadOrPost(F));
	}
}
