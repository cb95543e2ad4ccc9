// Stand-in for the older babyservice web service behind BBPWebServiceWrapper (api.php user/news/artical actions): a small in-memory implementation, written here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers {"errCode":"0","errMessage":"", ...payload} or {"errCode":"1","errMessage":"..."}; the
 * payload stands at the top level, lists under "list", a text result under "message". Calls that
 * send email, s_key1 and s_key2 must carry the keys of the user's last doLogin/doRegist.
 */
public class LegacyApi {

	static class Account {
		String email, password, nicename, sKey1, sKey2, photo;
		String sex = "", mobile = "", cityId = "", provinceId = "";
		Set<String> favorites = new LinkedHashSet<String>();
		List<JsonObject> babies = new ArrayList<JsonObject>();
		List<JsonObject> notes = new ArrayList<JsonObject>();
	}

	private static final int PAGE_SIZE = 10;
	private static final SecureRandom RANDOM = new SecureRandom();

	private static boolean loaded;
	private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private static final List<JsonObject> articles = new ArrayList<JsonObject>();
	private static final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
	private static final List<JsonObject> comments = new ArrayList<JsonObject>();
	private static final List<JsonObject> categories = new ArrayList<JsonObject>();
	private static final List<JsonObject> topics = new ArrayList<JsonObject>();
	private static final List<JsonObject> messages = new ArrayList<JsonObject>();
	private static int lastId;

	public static synchronized String handle(String controller, String action, Request req) {
		if (!loaded) {
			load();
		}
		if ("user".equals(controller)) {
			return user(action, req);
		} else if ("news".equals(controller)) {
			return news(action, req);
		} else if ("artical".equals(controller)) {
			return artical(action, req);
		}
		return null;
	}

	private static void load() {
		JsonObject seed = StubServer.seed();
		if (seed != null && seed.has("articles")) {
			for (JsonElement e : seed.getAsJsonArray("articles")) {
				articles.add(e.getAsJsonObject().deepCopy());
			}
		}
		if (seed != null && seed.has("topicsCategories")) {
			for (JsonElement e : seed.getAsJsonArray("topicsCategories")) {
				categories.add(e.getAsJsonObject().deepCopy());
			}
		}
		loaded = true;
	}

	private static String user(String action, Request req) {
		if ("doRegist".equals(action)) {
			String email = p(req, "email"), pwd = p(req, "password");
			if (email.length() == 0 || !email.contains("@")) {
				return err("邮箱格式不正确");
			} else if (pwd.length() == 0) {
				return err("密码不能为空");
			} else if (!pwd.equals(p(req, "password2"))) {
				return err("两次输入的密码不一致");
			} else if (accounts.containsKey(email)) {
				return err("该邮箱已被注册");
			}
			Account a = new Account();
			a.email = email;
			a.password = pwd;
			a.nicename = email.substring(0, email.indexOf('@'));
			accounts.put(email, a);
			return session(a);
		} else if ("doLogin".equals(action)) {
			Account a = accounts.get(p(req, "email"));
			if (a == null || !a.password.equals(p(req, "password"))) {
				return err("邮箱或密码错误");
			}
			return session(a);
		} else if ("doLastPwd".equals(action)) {
			return accounts.containsKey(p(req, "email")) ? msg("密码重置邮件已发送") : err("该邮箱未注册");
		} else if ("doGetPhotoURL".equals(action)) {
			Account a = accounts.get(p(req, "email"));
			if (a == null) {
				return err("该邮箱未注册");
			}
			return a.photo == null ? err("尚未上传头像") : msg(a.photo);
		} else if (!has(action, "doEditPwd", "DoUserBabyValue", "DoUserValue", "DoCreateNote", "doGetNote",
				"doGetUserAllNoteId", "doDelNote")) {
			return null;
		}
		Account a = auth(req);
		if (a == null) {
			return err("验证失败，请重新登录");
		}
		if ("doEditPwd".equals(action)) {
			String pwd = p(req, "password2");
			if (!a.password.equals(p(req, "password1"))) {
				return err("原密码错误");
			} else if (pwd.length() == 0) {
				return err("新密码不能为空");
			} else if (!pwd.equals(p(req, "password3"))) {
				return err("两次输入的新密码不一致");
			}
			a.password = pwd;
			return msg("密码修改成功");
		} else if ("DoUserValue".equals(action)) {
			if (p(req, "nicename").length() > 0) {
				a.nicename = p(req, "nicename");
			}
			a.sex = keep(req, "sex", a.sex);
			a.mobile = keep(req, "mobile", a.mobile);
			a.cityId = keep(req, "city_id", a.cityId);
			a.provinceId = keep(req, "province_id", a.provinceId);
			photo(req, a);
			return msg("保存成功");
		} else if ("DoUserBabyValue".equals(action)) {
			JsonObject baby;
			String id = p(req, "baby_id");
			if (id.length() > 0) {
				baby = find(a.babies, "baby_id", id);
				if (baby == null) {
					return err("宝宝不存在");
				}
			} else {
				baby = new JsonObject();
				baby.addProperty("baby_id", String.valueOf(++lastId));
				a.babies.add(baby);
			}
			for (String f : new String[] { "b_nicename", "b_sex", "birthday" }) {
				if (req.form(f) != null) {
					baby.addProperty(f, req.form(f));
				}
			}
			String url = photo(req, a);
			if (url != null) {
				baby.addProperty("img", url);
			}
			JsonObject o = new JsonObject();
			o.addProperty("baby_id", baby.get("baby_id").getAsString());
			o.addProperty("message", "保存成功");
			return ok(o);
		} else if ("DoCreateNote".equals(action)) {
			JsonObject note = new JsonObject();
			note.addProperty("note_id", String.valueOf(++lastId));
			for (String f : new String[] { "baby_id", "content", "note_time", "height", "weight", "temperature",
					"symptoms", "type" }) {
				note.addProperty(f, p(req, f));
			}
			String url = photo(req, null);
			note.addProperty("img", url == null ? "" : url);
			note.addProperty("date", now());
			a.notes.add(note);
			JsonObject o = new JsonObject();
			o.addProperty("note_id", note.get("note_id").getAsString());
			o.addProperty("message", "添加成功");
			return ok(o);
		} else if ("doGetNote".equals(action)) {
			JsonObject note = find(a.notes, "note_id", p(req, "note_id"));
			return note == null ? err("日记不存在") : ok(note);
		} else if ("doGetUserAllNoteId".equals(action)) {
			JsonArray list = new JsonArray();
			for (JsonObject n : a.notes) {
				list.add(num(n.get("note_id").getAsString()));
			}
			return list(list);
		} else {
			List<String> ids = new ArrayList<String>();
			for (String f : new String[] { "note_id[]", "note_id" }) {
				if (req.formAll(f) != null) {
					ids.addAll(req.formAll(f));
				}
			}
			int deleted = 0;
			for (String id : ids) {
				JsonObject n = find(a.notes, "note_id", id.trim());
				if (n != null) {
					a.notes.remove(n);
					deleted++;
				}
			}
			return deleted == 0 ? err("日记不存在") : msg("删除成功");
		}
	}

	private static String news(String action, Request req) {
		if ("dosearchall".equals(action)) {
			String age = p(req, "age"), date = p(req, "date");
			JsonArray list = new JsonArray();
			for (JsonObject art : articles) {
				if (str(art, "age").equals(age) && (date.length() == 0 || str(art, "date").equals(date))) {
					list.add(article(art));
				}
			}
			return list(list);
		} else if ("doMainLike".equals(action)) {
			Account a = auth(req);
			if (a == null) {
				return err("验证失败，请重新登录");
			}
			JsonObject art = find(articles, "artical_id", p(req, "artical_id"));
			if (art == null) {
				return err("文章不存在");
			}
			if (!likes(art).add(a.email)) {
				return err("您已经赞过了");
			}
			return msg("点赞成功");
		}
		return null;
	}

	private static String artical(String action, Request req) {
		if ("GetInformationByArtical".equals(action)) {
			JsonObject art = find(articles, "artical_id", p(req, "artical_id"));
			return art == null ? err("文章不存在") : ok(article(art));
		} else if ("GetArticalComment".equals(action)) {
			String id = p(req, "artical_id");
			if (find(articles, "artical_id", id) == null) {
				return err("文章不存在");
			}
			int after = num(p(req, "comment_id"));
			JsonArray list = new JsonArray();
			for (JsonObject c : comments) {
				if (str(c, "artical_id").equals(id) && num(str(c, "comment_id")) > after) {
					list.add(c);
				}
			}
			return list(list);
		} else if ("gettopicscategory".equals(action)) {
			JsonArray list = new JsonArray();
			for (JsonObject c : categories) {
				list.add(c);
			}
			return list(list);
		} else if ("GetTopics".equals(action)) {
			String cat = p(req, "topics_category_id");
			if (find(categories, "topics_category_id", cat) == null) {
				return err("话题分类不存在");
			}
			int page = Math.max(1, num(p(req, "page")));
			JsonArray list = new JsonArray();
			int skip = (page - 1) * PAGE_SIZE;
			for (int i = topics.size() - 1; i >= 0 && list.size() < PAGE_SIZE; i--) {
				if (str(topics.get(i), "topics_category_id").equals(cat) && skip-- <= 0) {
					list.add(topics.get(i));
				}
			}
			return list(list);
		} else if ("addFavorites".equals(action) || "getFavorites".equals(action)) {
			Account a = accounts.get(p(req, "email"));
			if (a == null) {
				return err("该邮箱未注册");
			}
			if ("getFavorites".equals(action)) {
				JsonArray list = new JsonArray();
				for (String id : a.favorites) {
					list.add(id);
				}
				return list(list);
			}
			String id = p(req, "artical_id");
			if (find(articles, "artical_id", id) == null) {
				return err("文章不存在");
			}
			a.favorites.add(id);
			return msg("收藏成功");
		} else if (!has(action, "doCommentByArticalId", "CreateTopicsByUser", "GetUserTopics", "GetUserComment",
				"GetUserMessage", "postmessage")) {
			return null;
		}
		Account a = auth(req);
		if (a == null) {
			return err("验证失败，请重新登录");
		}
		int after = num(p(req, "last_id"));
		if ("doCommentByArticalId".equals(action)) {
			String id = p(req, "artical_id"), text = p(req, "comment"), at = p(req, "atemail");
			if (find(articles, "artical_id", id) == null) {
				return err("文章不存在");
			} else if (text.trim().length() == 0) {
				return err("评论内容不能为空");
			} else if (at.length() > 0 && !accounts.containsKey(at)) {
				return err("回复的用户不存在");
			}
			JsonObject c = new JsonObject();
			c.addProperty("comment_id", String.valueOf(++lastId));
			c.addProperty("artical_id", id);
			c.addProperty("email", a.email);
			c.addProperty("nicename", a.nicename);
			c.addProperty("comment", text);
			c.addProperty("atemail", at);
			c.addProperty("date", now());
			comments.add(c);
			return msg("评论成功");
		} else if ("CreateTopicsByUser".equals(action)) {
			String cat = p(req, "topics_category_id");
			if (find(categories, "topics_category_id", cat) == null) {
				return err("话题分类不存在");
			} else if (p(req, "title").trim().length() == 0) {
				return err("标题不能为空");
			}
			JsonObject t = new JsonObject();
			t.addProperty("topics_id", String.valueOf(++lastId));
			t.addProperty("topics_category_id", cat);
			t.addProperty("email", a.email);
			t.addProperty("nicename", a.nicename);
			t.addProperty("title", p(req, "title"));
			t.addProperty("content", p(req, "content"));
			t.addProperty("date", now());
			String url = photo(req, null);
			if (url != null) {
				t.addProperty("img", url);
			}
			topics.add(t);
			return msg("发表成功");
		} else if ("GetUserTopics".equals(action)) {
			JsonArray list = new JsonArray();
			for (JsonObject t : topics) {
				if (str(t, "email").equals(a.email) && num(str(t, "topics_id")) > after) {
					list.add(t);
				}
			}
			return list(list);
		} else if ("GetUserComment".equals(action)) {
			JsonArray list = new JsonArray();
			for (JsonObject c : comments) {
				if ((str(c, "email").equals(a.email) || str(c, "atemail").equals(a.email))
						&& num(str(c, "comment_id")) > after) {
					JsonObject o = c.deepCopy();
					o.addProperty("title", str(find(articles, "artical_id", str(c, "artical_id")), "title"));
					list.add(o);
				}
			}
			return list(list);
		} else if ("GetUserMessage".equals(action)) {
			JsonArray list = new JsonArray();
			for (JsonObject m : messages) {
				if (str(m, "post_email").equals(a.email) && num(str(m, "message_id")) > after) {
					list.add(m);
				}
			}
			return list(list);
		} else {
			String to = p(req, "post_email"), text = p(req, "content");
			if (!accounts.containsKey(to)) {
				return err("收信用户不存在");
			} else if (text.trim().length() == 0) {
				return err("消息内容不能为空");
			}
			JsonObject m = new JsonObject();
			m.addProperty("message_id", String.valueOf(++lastId));
			m.addProperty("email", a.email);
			m.addProperty("nicename", a.nicename);
			m.addProperty("post_email", to);
			m.addProperty("content", text);
			m.addProperty("date", now());
			messages.add(m);
			return msg("发送成功");
		}
	}

	/** The user whose current keys the request carries, else null. */
	private static Account auth(Request req) {
		Account a = accounts.get(p(req, "email"));
		if (a == null || a.sKey1 == null || !a.sKey1.equals(p(req, "s_key1")) || !a.sKey2.equals(p(req, "s_key2"))) {
			return null;
		}
		return a;
	}

	private static String session(Account a) {
		a.sKey1 = key();
		a.sKey2 = key();
		JsonObject o = new JsonObject();
		o.addProperty("email", a.email);
		o.addProperty("nicename", a.nicename);
		o.addProperty("s_key1", a.sKey1);
		o.addProperty("s_key2", a.sKey2);
		return ok(o);
	}

	/** Stores the first non-empty file part; for an account it becomes its photo. Returns the URL or null. */
	private static String photo(Request req, Account a) {
		Map<String, byte[]> files = req.files();
		if (files == null) {
			return null;
		}
		for (byte[] data : files.values()) {
			if (data != null && data.length > 0) {
				String url = StubServer.storeFile("legacy_" + (++lastId) + "_" + key().substring(0, 8) + ".jpg", data);
				if (a != null) {
					a.photo = url;
				}
				return url;
			}
		}
		return null;
	}

	private static JsonObject article(JsonObject art) {
		JsonObject o = art.deepCopy();
		String id = str(art, "artical_id");
		int count = 0;
		for (JsonObject c : comments) {
			if (str(c, "artical_id").equals(id)) {
				count++;
			}
		}
		o.addProperty("like_count", String.valueOf(likes(art).size()));
		o.addProperty("comment_count", String.valueOf(count));
		return o;
	}

	private static Set<String> likes(JsonObject art) {
		String id = str(art, "artical_id");
		if (!likes.containsKey(id)) {
			likes.put(id, new LinkedHashSet<String>());
		}
		return likes.get(id);
	}

	private static JsonObject find(List<JsonObject> list, String field, String value) {
		for (JsonObject o : list) {
			if (str(o, field).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static String ok(JsonObject payload) {
		JsonObject o = new JsonObject();
		o.addProperty("errCode", "0");
		o.addProperty("errMessage", "");
		for (Map.Entry<String, JsonElement> e : payload.entrySet()) {
			o.add(e.getKey(), e.getValue());
		}
		return o.toString();
	}

	private static String msg(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("message", message);
		return ok(o);
	}

	private static String list(JsonArray list) {
		JsonObject o = new JsonObject();
		o.add("list", list);
		return ok(o);
	}

	private static String err(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("errCode", "1");
		o.addProperty("errMessage", message);
		return o.toString();
	}

	/** A form field (urlencoded or multipart text), "" when missing. */
	private static String p(Request req, String name) {
		String v = req.form(name);
		return v == null ? "" : v;
	}

	private static String keep(Request req, String name, String old) {
		String v = req.form(name);
		return v == null ? old : v;
	}

	private static String str(JsonObject o, String field) {
		return o == null || !o.has(field) || o.get(field).isJsonNull() ? "" : o.get(field).getAsString();
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean has(String action, String... names) {
		for (String n : names) {
			if (n.equals(action)) {
				return true;
			}
		}
		return false;
	}

	private static String key() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
