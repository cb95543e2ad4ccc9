// Stand-in for the babyservice back end's own api.php actions (newapi): users, sessions, works, comments, favorites kept in memory, written here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's own calls (API.md, "The app's own calls"). Every answer is computed from the store;
 * all access goes through the synchronized handle().
 */
class NewApi {

	static class User {
		String uid, username, email, password, icon = "", mobile = "", home = "", famliyname = "";
	}

	static class Work {
		String tid, fid, authorid, ptype, content, url;
		long postdate;
		/** uids that hold this work as a favorite; its size is the like count. */
		final Set<String> favorers = new LinkedHashSet<String>();
	}

	static class Post {
		String pid, tid, authorid, content, replyfor;
		long postdate;
	}

	/** A failed call: errCode "1" with this message. */
	static class Fail extends Exception {
		Fail(String message) {
			super(message);
		}
	}

	private final JsonArray forumGroups;
	private final Map<String, JsonObject> forums = new HashMap<String, JsonObject>();
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, User> byEmail = new HashMap<String, User>();
	private final Map<String, User> byPlatform = new HashMap<String, User>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** Works and comments in posting order (oldest first). */
	private final List<Work> works = new ArrayList<Work>();
	private final List<Post> posts = new ArrayList<Post>();
	/** Favorite tids per uid, oldest favorite first. */
	private final Map<String, List<String>> favors = new HashMap<String, List<String>>();
	private final SecureRandom random = new SecureRandom();
	private int nextUid = 1, nextTid = 1, nextPid = 1;

	NewApi(JsonObject seed) {
		forumGroups = seed.getAsJsonArray("forums");
		for (JsonElement g : forumGroups) {
			for (JsonElement f : g.getAsJsonObject().getAsJsonArray("child")) {
				forums.put(f.getAsJsonObject().get("fid").getAsString(), f.getAsJsonObject());
			}
		}
	}

	synchronized String handle(String controller, String action, Request req) {
		List<String> p = req.params();
		JsonObject answer = new JsonObject();
		try {
			JsonElement info = dispatch((controller == null ? "" : controller.toLowerCase()) + "/" + action, p, req);
			answer.addProperty("errCode", "0");
			answer.addProperty("errMessage", "");
			answer.add("info", info);
		} catch (Fail f) {
			answer.addProperty("errCode", "1");
			answer.addProperty("errMessage", f.getMessage());
			answer.addProperty("info", "");
		}
		return StubServer.GSON.toJson(answer);
	}

	private JsonElement dispatch(String call, List<String> p, Request req) throws Fail {
		switch (call) {
		case "user/login": return login(arg(p, 0), arg(p, 1), req);
		case "user/register": return register(arg(p, 0), arg(p, 1), arg(p, 2), req);
		case "user/resetPassword": return resetPassword(arg(p, 0));
		case "user/updateUserInfo": return updateUserInfo(me(req), p);
		case "user/uploadAvatar": return uploadAvatar(me(req), req);
		case "user/isRegister": return isRegister(arg(p, 0), arg(p, 1), arg(p, 2), req);
		case "forum/getforums": return getForums();
		case "forum/getuserCategory": return getUserCategory(arg(p, 0));
		case "forum/getFront": return getFront(num(p, 0), num(p, 1), arg(p, 3));
		case "thread/getDetail": return getDetail(arg(p, 0));
		case "thread/getComments": return getComments(arg(p, 0), num(p, 1), num(p, 2));
		case "thread/getFavors": return getFavors(me(req), num(p, 0), num(p, 1));
		case "thread/getUserThreads": return getUserThreads(arg(p, 0), num(p, 1), num(p, 2), arg(p, 3));
		case "thread/favor": return favor(me(req), arg(p, 0), true);
		case "thread/unfavor": return favor(me(req), arg(p, 0), false);
		case "thread/delThread": return delThread(me(req), arg(p, 0));
		case "thread/delPost": return delPost(me(req), arg(p, 0), arg(p, 1));
		case "thread/getReplyToMe": return getReplyToMe(me(req), num(p, 0), num(p, 1));
		case "thread/postQiniu": return postQiniu(me(req), p, req);
		case "thread/reply": return reply(me(req), arg(p, 0), arg(p, 1), arg(p, 2));
		default: throw new Fail("未知接口");
		}
	}

	// ---- users ----

	private JsonElement login(String email, String password, Request req) throws Fail {
		User u = byEmail.get(email);
		if (u == null || !u.password.equals(password)) {
			throw new Fail("用户名或密码错误");
		}
		openSession(u, req);
		return userJson(u);
	}

	private JsonElement register(String username, String password, String email, Request req) throws Fail {
		if (email.length() == 0 || password.length() == 0) {
			throw new Fail("邮箱和密码不能为空");
		}
		if (byEmail.containsKey(email)) {
			throw new Fail("该邮箱已被注册");
		}
		User u = newUser(username);
		u.email = email;
		u.password = password;
		byEmail.put(email, u);
		openSession(u, req);
		return uidJson(u.uid);
	}

	private JsonElement resetPassword(String email) throws Fail {
		if (email.length() == 0 || !byEmail.containsKey(email)) {
			throw new Fail("该邮箱未注册");
		}
		JsonObject o = new JsonObject();
		o.addProperty("errMessage", "密码重置邮件已发送至 " + email);
		return o;
	}

	private JsonElement updateUserInfo(User me, List<String> p) throws Fail {
		if (!me.uid.equals(arg(p, 0))) {
			throw new Fail("只能修改自己的资料");
		}
		if (arg(p, 1).length() == 0) {
			throw new Fail("昵称不能为空");
		}
		me.username = arg(p, 1);
		me.mobile = arg(p, 3);
		me.home = arg(p, 4);
		me.famliyname = arg(p, 5);
		return uidJson(me.uid);
	}

	private JsonElement uploadAvatar(User me, Request req) throws Fail {
		byte[] data = req.file("icon");
		if (data == null || data.length == 0) {
			throw new Fail("请选择头像图片");
		}
		String name = req.fileName("icon");
		String ext = name != null && name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
		me.icon = StubServer.storeFile("avatar-" + me.uid + "-" + System.currentTimeMillis() + ext, data);
		JsonObject o = new JsonObject();
		o.addProperty("icon", me.icon);
		return o;
	}

	private JsonElement isRegister(String platform, String usid, String username, Request req) throws Fail {
		if (platform.length() == 0 || usid.length() == 0) {
			throw new Fail("第三方账号信息不完整");
		}
		String key = platform + ":" + usid;
		User u = byPlatform.get(key);
		if (u == null) {
			u = newUser(username);
			u.email = "";
			u.password = "";
			byPlatform.put(key, u);
		}
		openSession(u, req);
		return uidJson(u.uid);
	}

	private User newUser(String username) {
		User u = new User();
		u.uid = String.valueOf(nextUid++);
		u.username = username;
		users.put(u.uid, u);
		return u;
	}

	private void openSession(User u, Request req) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sid = new StringBuilder();
		for (byte x : b) {
			sid.append(String.format("%02x", x & 0xff));
		}
		sessions.put(sid.toString(), u.uid);
		req.newSid = sid.toString();
	}

	/** The session's user, for (S) calls. */
	private User me(Request req) throws Fail {
		String sid = req.cookie("sid");
		String uid = sid == null ? null : sessions.get(sid);
		if (uid == null) {
			throw new Fail("请先登录");
		}
		return users.get(uid);
	}

	// ---- forums and works ----

	private JsonElement getForums() {
		JsonObject o = new JsonObject();
		JsonArray groups = new JsonArray();
		for (JsonElement g : forumGroups) {
			JsonObject group = new JsonObject();
			group.addProperty("name", g.getAsJsonObject().get("name").getAsString());
			JsonArray child = new JsonArray();
			for (JsonElement f : g.getAsJsonObject().getAsJsonArray("child")) {
				String fid = f.getAsJsonObject().get("fid").getAsString();
				child.add(forumJson(fid, worksOf(null, fid).size()));
			}
			group.add("child", child);
			groups.add(group);
		}
		o.add("forums", groups);
		return o;
	}

	private JsonElement getUserCategory(String uid) {
		JsonArray a = new JsonArray();
		for (JsonElement g : forumGroups) {
			for (JsonElement f : g.getAsJsonObject().getAsJsonArray("child")) {
				String fid = f.getAsJsonObject().get("fid").getAsString();
				int n = worksOf(uid, fid).size();
				if (n > 0) {
					a.add(forumJson(fid, n));
				}
			}
		}
		return a;
	}

	private JsonElement getFront(int start, int limit, String fid) {
		return page(worksOf(null, fid), start, limit);
	}

	private JsonElement getUserThreads(String uid, int page, int limit, String fid) {
		return page(worksOf(uid, fid), page * limit, limit);
	}

	private JsonElement getDetail(String tid) throws Fail {
		Work w = work(tid);
		JsonObject o = workJson(w);
		o.addProperty("postdate", String.valueOf(w.postdate));
		JsonArray attachs = new JsonArray();
		JsonObject a = new JsonObject();
		a.addProperty("url", w.url);
		attachs.add(a);
		o.add("attachs", attachs);
		return o;
	}

	private JsonElement postQiniu(User me, List<String> p, Request req) throws Fail {
		JsonObject forum = forums.get(arg(p, 0));
		if (forum == null) {
			throw new Fail("专辑不存在");
		}
		String key = req.form("qiniukey");
		if (!StubServer.hasFile(key)) {
			throw new Fail("图片不存在");
		}
		String ptype = p.isEmpty() ? "" : p.get(p.size() - 1);
		if (ptypeJson(forum, ptype) == null) {
			throw new Fail("请选择年龄段");
		}
		Work w = new Work();
		w.tid = String.valueOf(nextTid++);
		w.fid = arg(p, 0);
		w.authorid = me.uid;
		w.ptype = ptype;
		w.content = arg(p, 2);
		w.url = StubServer.ATTACHMENT_URL + key;
		w.postdate = now();
		works.add(w);
		JsonObject o = new JsonObject();
		o.addProperty("tid", w.tid);
		return o;
	}

	private JsonElement delThread(User me, String tid) throws Fail {
		Work w = work(tid);
		if (!w.authorid.equals(me.uid)) {
			throw new Fail("只能删除自己的作品");
		}
		works.remove(w);
		posts.removeIf(c -> c.tid.equals(tid));
		for (List<String> l : favors.values()) {
			l.remove(tid);
		}
		return numJson();
	}

	// ---- favorites ----

	/** Favoring twice (or unfavoring what is not a favorite) changes nothing and still answers "true". */
	private JsonElement favor(User me, String tid, boolean on) throws Fail {
		Work w = work(tid);
		List<String> mine = favorsOf(me.uid);
		if (on && w.favorers.add(me.uid)) {
			mine.add(tid);
		} else if (!on && w.favorers.remove(me.uid)) {
			mine.remove(tid);
		}
		return new JsonPrimitive("true");
	}

	private JsonElement getFavors(User me, int page, int limit) {
		List<String> mine = favorsOf(me.uid);
		JsonArray tids = new JsonArray();
		JsonArray threads = new JsonArray();
		int from = Math.max(page - 1, 0) * limit;
		for (int i = from; i < from + limit && i < mine.size(); i++) {
			String tid = mine.get(mine.size() - 1 - i);
			tids.add(tid);
			threads.add(workJson(findWork(tid)));
		}
		JsonObject f = new JsonObject();
		f.add("tids", tids);
		f.add("threads", threads);
		JsonObject o = new JsonObject();
		o.add("favors", f);
		return o;
	}

	private List<String> favorsOf(String uid) {
		List<String> l = favors.get(uid);
		if (l == null) {
			l = new ArrayList<String>();
			favors.put(uid, l);
		}
		return l;
	}

	// ---- comments ----

	private JsonElement reply(User me, String tid, String pid, String content) throws Fail {
		if (content.trim().length() == 0) {
			throw new Fail("评论内容不能为空");
		}
		work(tid);
		String replyfor = "";
		if (pid.length() > 0) {
			Post answered = findPost(pid);
			if (answered == null || !answered.tid.equals(tid)) {
				throw new Fail("评论不存在");
			}
			replyfor = answered.content;
		}
		Post c = new Post();
		c.pid = String.valueOf(nextPid++);
		c.tid = tid;
		c.authorid = me.uid;
		c.content = content;
		c.replyfor = replyfor;
		c.postdate = now();
		posts.add(c);
		JsonObject o = new JsonObject();
		o.addProperty("pid", c.pid);
		return o;
	}

	/** Comments end-size .. end-1 of the work, oldest first. */
	private JsonElement getComments(String tid, int end, int size) throws Fail {
		work(tid);
		List<Post> all = new ArrayList<Post>();
		for (Post c : posts) {
			if (c.tid.equals(tid)) {
				all.add(c);
			}
		}
		int from = Math.max(end - size, 0);
		if (from > 0 && from >= all.size()) {
			throw new Fail("没有更多评论了");
		}
		JsonArray a = new JsonArray();
		for (int i = from; i < end && i < all.size(); i++) {
			Post c = all.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("pid", c.pid);
			o.addProperty("tid", c.tid);
			author(o, c.authorid);
			o.addProperty("content", c.content);
			o.addProperty("replyfor", c.replyfor);
			o.addProperty("postdate", String.valueOf(c.postdate));
			a.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("count", String.valueOf(all.size()));
		o.add("comments", a);
		return o;
	}

	private JsonElement delPost(User me, String pid, String tid) throws Fail {
		Post c = findPost(pid);
		if (c == null || (tid.length() > 0 && !c.tid.equals(tid))) {
			throw new Fail("评论不存在");
		}
		Work w = findWork(c.tid);
		if (!c.authorid.equals(me.uid) && (w == null || !w.authorid.equals(me.uid))) {
			throw new Fail("只能删除自己的评论或自己作品下的评论");
		}
		posts.remove(c);
		return numJson();
	}

	/** Comments by others on my works, newest first. */
	private JsonElement getReplyToMe(User me, int offset, int limit) throws Fail {
		List<Post> mine = new ArrayList<Post>();
		for (int i = posts.size() - 1; i >= 0; i--) {
			Post c = posts.get(i);
			Work w = findWork(c.tid);
			if (w != null && w.authorid.equals(me.uid) && !c.authorid.equals(me.uid)) {
				mine.add(c);
			}
		}
		if (offset > 0 && offset >= mine.size()) {
			throw new Fail("没有更多了");
		}
		JsonArray a = new JsonArray();
		for (int i = Math.max(offset, 0); i < offset + limit && i < mine.size(); i++) {
			Post c = mine.get(i);
			Work w = findWork(c.tid);
			JsonObject o = new JsonObject();
			o.addProperty("pid", c.pid);
			o.addProperty("tid", c.tid);
			author(o, c.authorid);
			o.addProperty("postdate", String.valueOf(c.postdate));
			o.addProperty("pcontent", c.content);
			o.addProperty("tcontent", w.content);
			o.add("typeTitle", typeTitle(w));
			a.add(o);
		}
		return a;
	}

	// ---- lookups and JSON ----

	private Work work(String tid) throws Fail {
		Work w = findWork(tid);
		if (w == null) {
			throw new Fail("作品不存在");
		}
		return w;
	}

	private Work findWork(String tid) {
		for (Work w : works) {
			if (w.tid.equals(tid)) {
				return w;
			}
		}
		return null;
	}

	private Post findPost(String pid) {
		for (Post c : posts) {
			if (c.pid.equals(pid)) {
				return c;
			}
		}
		return null;
	}

	/** Works of uid (null: everyone) in forum fid ("0" or empty: every forum), newest first. */
	private List<Work> worksOf(String uid, String fid) {
		List<Work> l = new ArrayList<Work>();
		for (int i = works.size() - 1; i >= 0; i--) {
			Work w = works.get(i);
			if ((uid == null || w.authorid.equals(uid))
					&& (fid == null || fid.length() == 0 || fid.equals("0") || w.fid.equals(fid))) {
				l.add(w);
			}
		}
		return l;
	}

	private JsonArray page(List<Work> l, int start, int limit) {
		JsonArray a = new JsonArray();
		for (int i = Math.max(start, 0); i < start + limit && i < l.size(); i++) {
			a.add(workJson(l.get(i)));
		}
		return a;
	}

	private JsonObject workJson(Work w) {
		JsonObject o = new JsonObject();
		o.addProperty("tid", w.tid);
		o.addProperty("fid", w.fid);
		author(o, w.authorid);
		o.addProperty("attachurl", w.url);
		o.addProperty("isrc", w.url);
		o.addProperty("like", String.valueOf(w.favorers.size()));
		o.add("typeTitle", typeTitle(w));
		o.addProperty("content", w.content);
		o.addProperty("msg", w.content);
		o.addProperty("lastpost", String.valueOf(w.postdate));
		o.addProperty("name", forums.get(w.fid).get("name").getAsString());
		return o;
	}

	private void author(JsonObject o, String uid) {
		User u = users.get(uid);
		o.addProperty("authorid", uid);
		o.addProperty("author", u == null ? "" : u.username);
		o.addProperty("icon", u == null ? "" : u.icon);
	}

	private JsonObject typeTitle(Work w) {
		return ptypeJson(forums.get(w.fid), w.ptype).deepCopy();
	}

	private static JsonObject ptypeJson(JsonObject forum, String id) {
		for (JsonElement t : forum.getAsJsonArray("ptype")) {
			if (t.getAsJsonObject().get("id").getAsString().equals(id)) {
				return t.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject forumJson(String fid, int count) {
		JsonObject f = forums.get(fid).deepCopy();
		f.addProperty("count", String.valueOf(count));
		return f;
	}

	private static JsonObject userJson(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("uid", u.uid);
		o.addProperty("username", u.username);
		o.addProperty("email", u.email);
		o.addProperty("icon", u.icon);
		o.addProperty("mobile", u.mobile);
		o.addProperty("home", u.home);
		o.addProperty("famliyname", u.famliyname);
		return o;
	}

	private static JsonObject uidJson(String uid) {
		JsonObject o = new JsonObject();
		o.addProperty("uid", uid);
		return o;
	}

	private static JsonObject numJson() {
		JsonObject o = new JsonObject();
		o.addProperty("num", "1");
		return o;
	}

	private static String arg(List<String> p, int i) {
		return i < p.size() && p.get(i) != null ? p.get(i) : "";
	}

	private static int num(List<String> p, int i) {
		try {
			return Integer.parseInt(arg(p, i).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
