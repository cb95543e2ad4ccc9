package com.renlavex.babywork.common.web;

import com.renlavex.babyworks.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts forms to the older web service and turns its answers into MapEntity objects.
 * 
 * Every answer is a JSON object {"errCode":"0","errMessage":"", ...}: errCode "0" means success,
 * the payload stands at the top level, lists under "list" and a text result under "message".
 * Each field read goes into the MapEntity under the int key of the same name below.
 */
public class BBPWebService {

	// 会员
	public static final int EMAIL = 1;
	public static final int NICENAME = 2;
	public static final int S_KEY1 = 3;
	public static final int S_KEY2 = 4;
	// 文章
	public static final int ARTICAL_ID = 10;
	public static final int TITLE = 11;
	public static final int CONTENT = 12;
	public static final int AGE = 13;
	public static final int DATE = 14;
	public static final int IMG = 15;
	public static final int LIKE_COUNT = 16;
	public static final int COMMENT_COUNT = 17;
	// 评论
	public static final int COMMENT_ID = 20;
	public static final int COMMENT = 21;
	public static final int ATEMAIL = 22;
	// 话题
	public static final int TOPICS_CATEGORY_ID = 30;
	public static final int NAME = 31;
	public static final int TOPICS_ID = 32;
	// 消息
	public static final int MESSAGE_ID = 40;
	public static final int POST_EMAIL = 41;
	// 日记
	public static final int NOTE_ID = 50;
	public static final int NOTE_TIME = 51;
	public static final int HEIGHT = 52;
	public static final int WEIGHT = 53;
	public static final int TEMPERATURE = 54;
	public static final int SYMPTOMS = 55;
	public static final int TYPE = 56;
	public static final int BABY_ID = 57;

	private static final int TIMEOUT = 15000;

	/**
	 * POSTs the params urlencoded in UTF-8 and returns the body, or null on an I/O error or a
	 * status other than 200.
	 */
	public static String getJSONObj(String url, ArrayList<NameValuePair> params) {
		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
		client.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
		try {
			HttpPost post = new HttpPost(url);
			if (params != null) {
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}
			HttpResponse response = client.execute(post);
			String body = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			if (response.getStatusLine().getStatusCode() != 200) {
				Logger.d("getJSONObj " + url + " status " + response.getStatusLine().getStatusCode());
				return null;
			}
			return body;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * True when the answer is a JSON object with errCode "0".
	 */
	public static boolean canGetData(String json) {
		return parse(json) != null;
	}

	/**
	 * The "message" text of a successful answer, else null (the server's errMessage is only logged).
	 */
	public static String doPostSomething(String json) {
		JSONObject o = parse(json);
		return o == null ? null : o.optString("message", "");
	}

	public static String doGetPhotoURL(String json) {
		return doPostSomething(json);
	}

	/** The fields of an article, a topic, a comment and a message: int key, then JSON name. */
	private static final Object[] ARTICLE = { ARTICAL_ID, "artical_id", TITLE, "title", CONTENT, "content", AGE, "age",
			DATE, "date", IMG, "img", LIKE_COUNT, "like_count", COMMENT_COUNT, "comment_count" };
	private static final Object[] TOPIC = { TOPICS_ID, "topics_id", TOPICS_CATEGORY_ID, "topics_category_id",
			EMAIL, "email", NICENAME, "nicename", TITLE, "title", CONTENT, "content", DATE, "date" };
	private static final Object[] COMMENT_FIELDS = { COMMENT_ID, "comment_id", ARTICAL_ID, "artical_id", EMAIL, "email",
			NICENAME, "nicename", COMMENT, "comment", ATEMAIL, "atemail", DATE, "date" };
	private static final Object[] MESSAGE = { MESSAGE_ID, "message_id", EMAIL, "email", NICENAME, "nicename",
			POST_EMAIL, "post_email", CONTENT, "content", DATE, "date" };

	/** news/dosearchall: the articles of an age (and date). */
	public static ArrayList<MapEntity> doSearchAll(String json) {
		return maps(json, ARTICLE);
	}

	/** artical/GetInformationByArtical: one article at the top level. */
	public static MapEntity getInformationByArtical(String json) {
		return map(parse(json), ARTICLE);
	}

	/** artical/gettopicscategory */
	public static ArrayList<MapEntity> getTopicsCategory(String json) {
		return maps(json, TOPICS_CATEGORY_ID, "topics_category_id", NAME, "name");
	}

	/** artical/GetTopics */
	public static ArrayList<MapEntity> getTopics(String json) {
		return maps(json, TOPIC);
	}

	/** artical/GetArticalComment */
	public static ArrayList<MapEntity> getArticalComment(String json) {
		return maps(json, COMMENT_FIELDS);
	}

	/** user/doGetUserAllNoteId: the user's note ids. */
	public static int[] doGetUserAllNoteid(String json) {
		JSONArray a = list(json);
		if (a == null) {
			return null;
		}
		int[] ids = new int[a.length()];
		try {
			for (int i = 0; i < a.length(); i++) {
				ids[i] = a.getInt(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return ids;
	}

	/** user/doGetNote: one note at the top level. */
	public static MapEntity doGetNote(String json) {
		return map(parse(json), NOTE_ID, "note_id", BABY_ID, "baby_id", CONTENT, "content", NOTE_TIME, "note_time",
				HEIGHT, "height", WEIGHT, "weight", TEMPERATURE, "temperature", SYMPTOMS, "symptoms", TYPE, "type",
				IMG, "img", DATE, "date");
	}

	/** user/DoCreateNote: the new note_id. */
	public static MapEntity doCreateNote(String json) {
		return map(parse(json), NOTE_ID, "note_id");
	}

	/** user/doLogin: the session fields. */
	public static MapEntity doLogin(String json) {
		return map(parse(json), EMAIL, "email", NICENAME, "nicename", S_KEY1, "s_key1", S_KEY2, "s_key2");
	}

	/** user/doRegist: the same session fields as doLogin. */
	public static MapEntity doRegist(String json) {
		return doLogin(json);
	}

	/** artical/GetUserTopics: the user's own topics. */
	public static ArrayList<MapEntity> getUserTopics(String json) {
		return getTopics(json);
	}

	/** artical/GetUserComment: comments by the user and replies to the user, with the article title. */
	public static ArrayList<MapEntity> getUserComment(String json) {
		Object[] fields = Arrays.copyOf(COMMENT_FIELDS, COMMENT_FIELDS.length + 2);
		fields[fields.length - 2] = TITLE;
		fields[fields.length - 1] = "title";
		return maps(json, fields);
	}

	/** artical/GetUserMessage: the messages sent to the user. */
	public static ArrayList<MapEntity> getUserMessage(String json) {
		return maps(json, MESSAGE);
	}

	/** artical/getFavorites: the favorite article ids. */
	public static String[] downLoadSortOut(String json) {
		JSONArray a = list(json);
		if (a == null) {
			return null;
		}
		String[] ids = new String[a.length()];
		for (int i = 0; i < a.length(); i++) {
			ids[i] = a.optString(i);
		}
		return ids;
	}

	/**
	 * Each element of the answer's list as a MapEntity of the given fields (int key, JSON name,
	 * ...); null for a failed answer.
	 */
	private static ArrayList<MapEntity> maps(String json, Object... fields) {
		JSONArray a = list(json);
		if (a == null) {
			return null;
		}
		ArrayList<MapEntity> list = new ArrayList<MapEntity>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			list.add(map(o == null ? new JSONObject() : o, fields));
		}
		return list;
	}

	/**
	 * The given fields (int key, JSON name, ...) of o as a MapEntity; null when o is null (a failed
	 * answer).
	 */
	private static MapEntity map(JSONObject o, Object... fields) {
		if (o == null) {
			return null;
		}
		MapEntity m = new MapEntity();
		for (int i = 0; i < fields.length; i += 2) {
			put(m, (Integer) fields[i], o, (String) fields[i + 1]);
		}
		return m;
	}

	/**
	 * The field as text, or null when it is missing (MapEntity.getString then gives "").
	 */
	private static void put(MapEntity m, int key, JSONObject o, String name) {
		if (!o.has(name) || o.isNull(name)) {
			m.setValue(key, null);
		} else {
			m.setValue(key, o.opt(name).toString());
		}
	}

	/**
	 * The answer as a JSON object when its errCode is "0", else null.
	 */
	private static JSONObject parse(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(json);
			if ("0".equals(o.optString("errCode"))) {
				return o;
			}
			Logger.d("errCode:" + o.optString("errCode") + " errMessage:" + o.optString("errMessage"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static JSONArray list(String json) {
		JSONObject o = parse(json);
		if (o == null) {
			return null;
		}
		JSONArray a = o.optJSONArray("list");
		return a == null ? new JSONArray() : a;
	}
}
