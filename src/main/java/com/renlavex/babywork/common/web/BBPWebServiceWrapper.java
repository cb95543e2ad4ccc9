/*
 * Static client for one HTTP API: each public method packs its arguments into form fields named as
 * the server expects, sends them to one endpoint URL, and hands the reply string to a matching
 * parser on BBPWebService, returning that parser's result. Requests without a file go through
 * BBPWebService.getJSONObj with a list of NameValuePair. Requests with a picture go through
 * HttpFileUpUtil.post with a Map and the File, and its JSONObject result is turned back into a
 * string so the same parsers can read it. Calls made for a signed-in user send email with s_key1
 * and s_key2 next to the payload. The static methods never read or write the public instance
 * fields.
 */
package com.renlavex.babywork.common.web;

import com.renlavex.babyworks.utils.HttpFileUpUtil;
import com.renlavex.babyworks.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances carry only the public fields below and can be serialized. Every request method is
 * static and needs no instance.
 */
public class BBPWebServiceWrapper implements Serializable {

	/**
	 * Fixed serial id, so serialized instances stay readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1824057354252253203L;

	/**
	 * Public mutable instance state with no getters or setters. No method in this class reads or
	 * writes these fields.
	 */
	public String forumID, title, description, imgURL, handleImgURL, author, content, createTime, moodImgID, peplyNum,
			plusNum;
	public long _id;

	/**
	 * Each endpoint repeats the host of SERVER_NAME as a literal instead of building on it, so a
	 * host change means editing every constant. The controller and action query parameters pick
	 * the server handler.
	 */
	protected static final String DO_LOGIN = "http://api.babyservice.example/api.php?controller=user&action=doLogin";
	protected static final String DO_REGIST = "http://api.babyservice.example/api.php?controller=user&action=doRegist";
	protected static final String DO_EDIT_PWD = "http://api.babyservice.example/api.php?controller=user&action=doEditPwd";
	protected static final String DO_LAST_PWD = "http://api.babyservice.example/api.php?controller=user&action=doLastPwd";
	/**
	 * Public, unlike most endpoints, so code outside the package and subclasses can build its own
	 * URLs on this base.
	 */
	public static final String SERVER_NAME = "http://api.babyservice.example/";

	/**
	 * 宝宝信息修改
	 */
	protected static final String BABYINFO = "http://api.babyservice.example/api.php?controller=user&action=DoUserBabyValue";

	/**
	 * Both userInfo overloads post here, always as a file upload, even when no photo is given.
	 */
	protected static final String USERINFO = "http://api.babyservice.example/api.php?controller=user&action=DoUserValue";

	protected static final String DO_GET_NOTE = "http://api.babyservice.example/api.php?controller=user&action=doGetNote";
	protected static final String DO_CREATE_NOTE = "http://api.babyservice.example/api.php?controller=user&action=DoCreateNote";
	protected static final String DO_DEL_NOTE = "http://api.babyservice.example/api.php?controller=user&action=doDelNote";
	protected static final String DO_GET_USER_ALL_NOTEID = "http://api.babyservice.example/api.php?controller=user&action=doGetUserAllNoteId";
	protected static final String DO_GET_PHOTO_URL = "http://api.babyservice.example/api.php?controller=user&action=doGetPhotoURL";
	/**
	 * Shared by both doSearchAll overloads. They differ only in whether a date field is sent.
	 */
	protected static final String DO_SEARCH_ALL = "http://api.babyservice.example/api.php?controller=news&action=dosearchall";

	/**
	 * 头条点赞
	 * */
	protected static final String DO_MAIN_LIKE = "http://api.babyservice.example/api.php?controller=news&action=doMainLike";

	protected static final String DO_COMMENT_BY_ARTICALID = "http://api.babyservice.example/api.php?controller=artical&action=doCommentByArticalId";
	protected static final String GET_INFORMATION_BY_ARTICAL = "http://api.babyservice.example/api.php?controller=artical&action=GetInformationByArtical";
	/**
	 * Public like SERVER_NAME, so callers outside the package can request these endpoints
	 * directly.
	 */
	public static final String GET_ARTICAL_BY_CATEGORYID = "http://api.babyservice.example/api.php?controller=artical&action=GetArticalByCategoryId";
	protected static final String GET_TOPICS_CATEGORY = "http://api.babyservice.example/api.php?controller=artical&action=gettopicscategory";
	protected static final String GET_TOPICS = "http://api.babyservice.example/api.php?controller=artical&action=GetTopics";
	protected static final String GET_ARTICAL_COMMENT = "http://api.babyservice.example/api.php?controller=artical&action=GetArticalComment";
	protected static final String CREATE_TOPICS_BY_USER = "http://api.babyservice.example/api.php?controller=artical&action=CreateTopicsByUser";
	public static final String GET_CATEGORY_TEXT = "http://api.babyservice.example/api.php?controller=artical&action=getcategorytext";
	public static final String GET_CATEGORY_MEDIA = "http://api.babyservice.example/api.php?controller=artical&action=getcategorymedia";

	/**
	 * 我发表的话题list
	 * */
	protected static final String GET_USER_TOPICS = "http://api.babyservice.example/api.php?controller=artical&action=GetUserTopics";

	/**
	 * 我的评价和回复list
	 * */
	protected static final String GET_USER_COMMENT = "http://api.babyservice.example/api.php?controller=artical&action=GetUserComment";

	/**
	 * 我的消息list
	 * */
	protected static final String GET_USER_MESSAGE = "http://api.babyservice.example/api.php?controller=artical&action=GetUserMessage";

	/**
	 * 发送消息(私信)
	 * */
	protected static final String POSTMESSAGET = "http://api.babyservice.example/api.php?controller=artical&action=postmessage";

	/**
	 * 
	 * @param age
	 * @param date
	 * @return doSearchAll
	 */
	public static final ArrayList<MapEntity> doSearchAll(String age, String date) {
		// Field order is age then date. Logging happens only after the parser returns, so a failed
		// request still logs the parameters and the parser's result.
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("age", age));
		p.add(new BasicNameValuePair("date", date));
		String json = BBPWebService.getJSONObj(DO_SEARCH_ALL, p);
		ArrayList<MapEntity> doSearchAll = BBPWebService.doSearchAll(json);
		Logger.d("params:" + p);
		Logger.d("doSearchAll:" + doSearchAll);
		return doSearchAll;
	}

	/**
	 * 
	 * @param age
	 * @return doSearchAll
	 */
	public static final ArrayList<MapEntity> doSearchAll(String age) {
		// Leaves the date field out entirely instead of sending it empty, so the server sees a
		// request with age only.
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("age", age));
		String json = BBPWebService.getJSONObj(DO_SEARCH_ALL, p);
		ArrayList<MapEntity> doSearchAll = BBPWebService.doSearchAll(json);
		Logger.d("params:" + p);
		Logger.d("doSearchAll:" + doSearchAll);
		return doSearchAll;
	}

	/**
	 * 
	 * @param artical_id
	 * @return getInformationByArticalID
	 */
	public static final MapEntity getInformationByArticalID(String artical_id) {
		Logger.d("artical_id:" + artical_id);
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("artical_id", artical_id));
		// The article id goes as the single field artical_id. The reply is parsed into one
		// MapEntity, not a list.
		String json = BBPWebService.getJSONObj(GET_INFORMATION_BY_ARTICAL, p);
		MapEntity getInformationByArticalID = BBPWebService.getInformationByArtical(json);
		Logger.d("params:" + p);
		Logger.d("getInformationByArticalID:" + getInformationByArticalID);
		return getInformationByArticalID;
	}

	/**
	 * 
	 * 话题libiarylist
	 */
	public static final ArrayList<MapEntity> getTopicsCategory() {
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		// Sends an empty parameter list. The endpoint needs no arguments to return the category
		// list.
		String json = BBPWebService.getJSONObj(GET_TOPICS_CATEGORY, p);
		ArrayList<MapEntity> getTopicsCategory = BBPWebService.getTopicsCategory(json);
		Logger.d("params:" + p);
		Logger.d("getTopicsCategory:" + getTopicsCategory);
		return getTopicsCategory;
	}

	/**
	 * 根据话题分类id获取话题list
	 * */

	public static final ArrayList<MapEntity> getTopics(String topics_category_id, String page) {

		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("topics_category_id", topics_category_id));
		// Page goes as a string, so the caller formats the page number. For example, page 2 is
		// sent as the field page=2.
		p.add(new BasicNameValuePair("page", page));
		String json = BBPWebService.getJSONObj(GET_TOPICS, p);
		ArrayList<MapEntity> getTopics = BBPWebService.getTopics(json);
		Logger.d("params:" + p);
		Logger.d("getTopics:" + getTopics);
		return getTopics;
	}

	/**
	 * 根据文章id获取评论列表
	 * 
	 * */

	public static final ArrayList<MapEntity> getArticalComment(String artical_id, String comment_id) {

		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("artical_id", artical_id));
		// Both ids are always added, even when null, because unlike atemail in
		// doCommentByArticalID there is no null guard here.
		p.add(new BasicNameValuePair("comment_id", comment_id));

		String json = BBPWebService.getJSONObj(GET_ARTICAL_COMMENT, p);
		ArrayList<MapEntity> getArticalComment = BBPWebService.getArticalComment(json);
		Logger.d("params:" + p);
		Logger.d("getArticalComment:" + getArticalComment);
		return getArticalComment;
	}

	/**
	 * 用户发表话题
	 * 
	 * */
	public static final String createTopicsByUser(String email, String s_key1, String s_key2, String title, String content, String topics_category_id, File f) {
		String createTopicsByUser = null;
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("email", email));
		p.add(new BasicNameValuePair("s_key1", s_key1));
		p.add(new BasicNameValuePair("s_key2", s_key2));
		p.add(new BasicNameValuePair("title", title));
		p.add(new BasicNameValuePair("content", content));
		p.add(new BasicNameValuePair("topics_category_id", topics_category_id));

		String getjsonstr = null;
		// A null picture picks the plain form post. Any File switches to a multipart upload to the
		// same endpoint.
		if (f == null) {
			getjsonstr = BBPWebService.getJSONObj(CREATE_TOPICS_BY_USER, p);
		} else {
			// With a picture the topic goes as a file upload, as a note does
			Map<String, String> params = new HashMap<String, String>();
			// Copies the pairs into a map because HttpFileUpUtil.post takes a Map. Field names
			// here are all distinct, so no value is overwritten.
			for (NameValuePair v : p) {
				params.put(v.getName(), v.getValue());
			}
			try {
				// If the upload throws IOException, the trace is printed and getjsonstr stays
				// null, and that null is still handed to doPostSomething below.
				getjsonstr = HttpFileUpUtil.post(CREATE_TOPICS_BY_USER, params, f).toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// doPostSomething turns the raw reply into the returned string. Both branches below only
		// log, so the caller gets that string unchanged, possibly null.
		createTopicsByUser = BBPWebService.doPostSomething(getjsonstr);
		if (createTopicsByUser == null) {
			Logger.d("params:" + p);
			Logger.d("doCommentByArticalID:" + createTopicsByUser);
			createTopicsByUser = null;
		} else {
			Logger.d("params:" + p);
			Logger.d("doCommentByArticalID:" + createTopicsByUser);
		}
		return createTopicsByUser;
	}

	/**
	 * 评论
	 * 
	 * 
	 * 如果逐条评论时atemail 为点击评论的  用户的 email
	 * 如果直接给文章评论是atemail 为空
	 * @email：用户的email
	 * @s_key1: 为 双重利用户验证的key
	 * @s_key2: 为 双重利用户验证的key
	 * @comment: 为评论文字
	 * @atemail : 回复的会员邮箱
	 * 
	 * 评论
	 * 
	 * */
	public static final String doCommentByArticalID(String email, String s_key1, String s_key2, String artical_id, String comment, String atemail) {

		String doCommentByArticalID = null;
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("email", email));
		p.add(new BasicNameValuePair("s_key1", s_key1));
		p.add(new BasicNameValuePair("s_key2", s_key2));
		p.add(new BasicNameValuePair("artical_id", artical_id));
		p.add(new BasicNameValuePair("comment", comment));
		// A null atemail leaves the field out, which the server reads as a comment on the article
		// itself. An empty string would still be sent as an empty atemail.
		if (atemail != null) {
			p.add(new BasicNameValuePair("atemail", atemail));
		}
		String getjsonstr = BBPWebService.getJSONObj(DO_COMMENT_BY_ARTICALID, p);
		doCommentByArticalID = BBPWebService.doPostSomething(getjsonstr);
		if (doCommentByArticalID == null) {
			Logger.d("params:" + p);
			Logger.d("doCommentByArticalID:" + doCommentByArticalID);
			doCommentByArticalID = null;
		} else {
			Logger.d("params:" + p);
			Logger.d("doCommentByArticalID:" + doCommentByArticalID);
		}

		return doCommentByArticalID;
	}

	/**
	 * 头条点赞
	 * 
	 * @email：用户的email
	 * @s_key1: 为 双重利用户验证的key
	 * @s_key2: 为 双重利用户验证的key
	 * 
	 * */
	public static final String doCommentByArticalID(String email, String s_key1, String s_key2, String artical_id) {

		String doCommentByArticalID = null;

		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("email", email));
		p.add(new BasicNameValuePair("s_key1", s_key1));
		p.add(new BasicNameValuePair("s_key2", s_key2));
		p.add(new BasicNameValuePair("artical_id", artical_id));
		// This overload shares the comment method's name but posts to DO_MAIN_LIKE. It is chosen
		// only by having four arguments: no comment text and no atemail.
		String getjsonstr = BBPWebService.getJSONObj(DO_MAIN_LIKE, p);
		doCommentByArticalID = BBPWebService.doPostSomething(getjsonstr);
		if (doCommentByArticalID == null) {
			Logger.d("params:" + p);
			Logger.d("doCommentByArticalID:IS NULL!");
			doCommentByArticalID = null;
		} else {
			Logger.d("params:" + p);
			Logger.d("doCommentByArticalID:" + doCommentByArticalID);
		}

		return doCommentByArticalID;
	}

	/**
	 * 获取照片url doGetPhotoURL
	 * */
	public static final String doGetPhotoUrl(String email) {
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("email", email));
		String json = BBPWebService.getJSONObj(DO_GET_PHOTO_URL, p);
		// Only email is sent and no keys. The parser reduces the reply to a single URL string.
		String str = BBPWebService.doGetPhotoURL(json);
		Logger.d("params:" + p);
		Logger.d("doPhotolist:" + str);
		return str;
	}

	/**
	 * doGetUserAllNoteid
	 * */

	public static final int[] doGetUserAllNoteid(String email, String s_key1, String s_key2) {
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("email", email));
		p.add(new BasicNameValuePair("s_key1", s_key1));
		p.add(new BasicNameValuePair("s_key2", s_key2));
		String json = BBPWebService.getJSONObj(DO_GET_USER_ALL_NOTEID, p);
		// Ids come back as a primitive array built by the parser. The same keys then serve
		// doGetNote, one call per id.
		int[] doGetUserAllNoteid = BBPWebService.doGetUserAllNoteid(json);
		Logger.d("params:" + p);
		Logger.d("doGetUserAllNoteid:" + doGetUserAllNoteid);
		return doGetUserAllNoteid;
	}

	/**
	 * 获取一条日记 doGetNote
	 * */
	public static final MapEntity doGetNote(String email, String s_key1, String s_key2, String note_id) {
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("email", email));
		p.add(new BasicNameValuePair("s_key1", s_key1));
		p.add(new BasicNameValuePair("s_key2", s_key2));
		p.add(new BasicNameValuePair("note_id", note_id));
		String json = BBPWebService.getJSONObj(DO_GET_NOTE, p);
		// note_id is passed as a string. The parser returns one MapEntity for that note.
		MapEntity doGetNote = BBPWebService.doGetNote(json);
		Logger.d("params:" + p);
		Logger.d("doGetNote:" + doGetNote);
		return doGetNote;
	}

	/**
	 * 添加日记 DoCreateNote
	 * */
	public static final MapEntity doCreateNote(String email, String s_key1, String s_key2, String content, String note_time, String height, String weight) {
		// Four-field variant with no baby_id and no photo. It always uses the plain post and
		// returns the parser's MapEntity, while the overload below returns only the new note id.
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("email", email));
		p.add(new BasicNameValuePair("s_key1", s_key1));
		p.add(new BasicNameValuePair("s_key2", s_key2));
		p.add(new BasicNameValuePair("content", content));
		p.add(new BasicNameValuePair("note_time", note_time));
		p.add(new BasicNameValuePair("height", height));
		p.add(new BasicNameValuePair("weight", weight));
		String json = BBPWebService.getJSONObj(DO_CREATE_NOTE, p);
		MapEntity doCreateNote = BBPWebService.doCreateNote(json);
		Logger.d("params:" + p);
		Logger.d("doCreateNote:" + doCreateNote);
		return doCreateNote;
	}

	/**
	 * 添加日记 DoCreateNote
	 * */
	public static final String doCreateNote(String email, String baby_id, String s_key1, String s_key2, String content, String note_time, String height, String weight, String temperature,
			String symptoms, String type, File touxiang) {
		String doJson = null;
		// The same fields are built twice: the map feeds the upload path and the pair list feeds
		// the plain post. Adding a field means adding it to both.
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("baby_id", baby_id);
		params.put("s_key1", s_key1);
		params.put("s_key2", s_key2);
		params.put("content", content);
		params.put("note_time", note_time);
		params.put("height", height);
		params.put("weight", weight);
		params.put("temperature", temperature);
		params.put("symptoms", symptoms);
		params.put("type", type);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("baby_id", baby_id));
		nameValuePairs.add(new BasicNameValuePair("s_key1", s_key1));
		nameValuePairs.add(new BasicNameValuePair("s_key2", s_key2));
		nameValuePairs.add(new BasicNameValuePair("content", content));
		nameValuePairs.add(new BasicNameValuePair("note_time", note_time));
		nameValuePairs.add(new BasicNameValuePair("height", height));
		nameValuePairs.add(new BasicNameValuePair("weight", weight));
		nameValuePairs.add(new BasicNameValuePair("temperature", temperature));
		nameValuePairs.add(new BasicNameValuePair("symptoms", symptoms));
		nameValuePairs.add(new BasicNameValuePair("type", type));

		try {
			// Without a photo the note goes as a plain form post, with one as a file upload
			if (touxiang == null) {
				doJson = BBPWebService.getJSONObj(DO_CREATE_NOTE, nameValuePairs);
			} else {
				JSONObject in_get;
				in_get = HttpFileUpUtil.post(DO_CREATE_NOTE, params, touxiang);
				doJson = in_get.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		String note_id = null;

		// canGetData decides whether the reply counts as success. A rejected reply returns null
		// before any JSON is parsed.
		if (!BBPWebService.canGetData(doJson)) {
			return null;
		} else {
			try {
				JSONObject json_obj = new JSONObject(doJson);
				// The new id is read as a string from the note_id key. If the key is missing, the
				// JSONException is caught and null is returned, the same as a failure.
				note_id = json_obj.getString("note_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logger.d("params:" + nameValuePairs);
			Logger.d("note_id:" + note_id);
		}

		return note_id;
	}

	/**
	 * 删除日记
	 * */
	public static final String doDelNote(String note_id, String email, String s_key1, String s_key2) {
		String doDelNote = null;
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		// Accepts several ids joined by commas, and each becomes its own note_id[] field. For
		// example, "3,7" sends note_id[]=3 and note_id[]=7. An empty string still sends one empty
		// note_id[], and a null note_id throws NullPointerException.
		String[] arrUserByte = note_id.split(",");
		for (String id : arrUserByte) {
			Logger.d("id:" + id);
			p.add(new BasicNameValuePair("note_id[]", id));
		}
		p.add(new BasicNameValuePair("email", email));
		p.add(new BasicNameValuePair("s_key1", s_key1));
		p.add(new BasicNameValuePair("s_key2", s_key2));
		String getjsonstr = BBPWebService.getJSONObj(DO_DEL_NOTE, p);
		doDelNote = BBPWebService.doPostSomething(getjsonstr);

		if (doDelNote == null) {
			Logger.d("params:" + p);
			Logger.d("doDelNote:" + doDelNote);
			doDelNote = null;
		} else {
			Logger.d("params:" + p);
			Logger.d("doDelNote:" + doDelNote);
		}

		return doDelNote;
	}

	/**
	 * login
	 * */
	public static final MapEntity doLogin(String email, String pwd) {
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("email", email));
		p.add(new BasicNameValuePair("password", pwd));
		// Logs only the email, not the parameter list, so the password stays out of the log. The
		// reply is parsed into a MapEntity by doLogin.
		String json = BBPWebService.getJSONObj(DO_LOGIN, p);
		MapEntity log = BBPWebService.doLogin(json);
		Logger.d("email:" + email);
		Logger.d("doLogin:" + log);
		return log;
	}

	/**
	 * regist
	 * 
	 * @param pwd2
	 *            确认密码
	 * */
	public static final MapEntity doRegist(String email, String pwd1, String pwd2) {
		// Both password entries are sent as typed. This method does not compare them, so any
		// mismatch must be reported by the server.
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("email", email));
		p.add(new BasicNameValuePair("password", pwd1));
		p.add(new BasicNameValuePair("password2", pwd2));
		String json = BBPWebService.getJSONObj(DO_REGIST, p);
		MapEntity log = BBPWebService.doRegist(json);
		Logger.d("email:" + email);
		Logger.d("doRegist:" + log);
		return log;
	}

	/**
	 * @修改密码
	 * */
	public static final String doEditPwd(String email, String old_pwd, String new1_pwd, String new2_pwd, String s_key1, String s_key2) {
		String log = null;
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("email", email));
		// The server names the fields by position: password1 is the old password, password2 and
		// password3 are the new one and its confirmation.
		p.add(new BasicNameValuePair("password1", old_pwd));
		p.add(new BasicNameValuePair("password2", new1_pwd));
		p.add(new BasicNameValuePair("password3", new2_pwd));
		p.add(new BasicNameValuePair("s_key1", s_key1));
		p.add(new BasicNameValuePair("s_key2", s_key2));
		String getjsonstr = BBPWebService.getJSONObj(DO_EDIT_PWD, p);
		log = BBPWebService.doPostSomething(getjsonstr);
		if (log == null) {
			Logger.d("email:" + email);
			Logger.d("doEditPwd:" + log);
			log = null;
		} else {
			Logger.d("email:" + email);
			Logger.d("doEditPwd:" + log);
		}
		return log;
	}

	/**
	 * @发送重置密码邮件
	 * */
	public static final String doLastPwd(String email) {
		String log = null;
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("email", email));
		// Only email is sent, with no keys, because this call is for a user who cannot sign in.
		String getjsonstr = BBPWebService.getJSONObj(DO_LAST_PWD, p);
		log = BBPWebService.doPostSomething(getjsonstr);
		if (log == null) {
			Logger.d("params:" + p);
			Logger.d("doLastPwd:IS NULL");
			log = null;
		} else {
			Logger.d("params:" + p);
			Logger.d("doLastPwd:" + log);
		}
		return log;
	}

	/**
	 * 我发表的话题
	 * 
	 * */
	public static final ArrayList<MapEntity> getUserTopics(String email, String s_key1, String s_key2, String last_id) {
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("email", email));
		p.add(new BasicNameValuePair("s_key1", s_key1));
		p.add(new BasicNameValuePair("s_key2", s_key2));
		// last_id is the paging cursor: the caller passes the id of the last item it already holds
		// to get the next batch.
		p.add(new BasicNameValuePair("last_id", last_id));
		String json = BBPWebService.getJSONObj(GET_USER_TOPICS, p);
		ArrayList<MapEntity> getUserTopics = BBPWebService.getUserTopics(json);
		Logger.d("params:" + p);
		Logger.d("getUserTopics:" + getUserTopics);
		return getUserTopics;
	}

	/**
	 * 我的评价和回复列表
	 * */
	public static ArrayList<MapEntity> getUserComment(String email, String s_key1, String s_key2, String last_id) {
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("email", email));
		p.add(new BasicNameValuePair("s_key1", s_key1));
		p.add(new BasicNameValuePair("s_key2", s_key2));
		p.add(new BasicNameValuePair("last_id", last_id));
		String json = BBPWebService.getJSONObj(GET_USER_COMMENT, p);
		ArrayList<MapEntity> getUserComment = BBPWebService.getUserComment(json);
		Logger.d("params:" + p);
		Logger.d("getUserComment" + getUserComment);
		return getUserComment;
	}

	/**
	 * 我的消息列表
	 * 
	 * */

	public static ArrayList<MapEntity> getUserMessage(String email, String s_key1, String s_key2, String last_id) {
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("email", email));
		p.add(new BasicNameValuePair("s_key1", s_key1));
		p.add(new BasicNameValuePair("s_key2", s_key2));
		p.add(new BasicNameValuePair("last_id", last_id));

		String json = BBPWebService.getJSONObj(GET_USER_MESSAGE, p);
		ArrayList<MapEntity> getUserMessage = BBPWebService.getUserMessage(json);
		// Logs only last_id and the result, not the full parameter list with the keys.
		Logger.d("last_id:" + last_id);
		Logger.d("getUserMessage:" + getUserMessage);
		return getUserMessage;
	}

	/**
	 * 发送消息(私信)
	 * 
	 * */
	public static final String postMessage(String email, String s_key1, String s_key2, String content, String post_email) {
		String postMessage = null;
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("email", email));
		p.add(new BasicNameValuePair("s_key1", s_key1));
		p.add(new BasicNameValuePair("s_key2", s_key2));
		p.add(new BasicNameValuePair("content", content));
		p.add(new BasicNameValuePair("post_email", post_email));

		// post_email is the recipient, while email with its keys identifies the sender.
		String getjsonstr = BBPWebService.getJSONObj(POSTMESSAGET, p);
		postMessage = BBPWebService.doPostSomething(getjsonstr);
		Logger.d("params:" + p);
		Logger.d("postMessage:" + postMessage);
		return postMessage;
	}

	/**
	 * @param baby_id
	 *            宝宝ID（添加宝宝时没有，修改时要）
	 * @param email
	 * @param b_nicename
	 *            宝宝昵称
	 * @param b_sex
	 *            宝宝的性别
	 * @return true为成功
	 * */
	public static final boolean babyInfo(String baby_id, String email, String s_key1, String s_key2, String b_nicename, String b_sex, String birthday, File touxiang) {
		boolean t = false;
		String doJson = null;

		Map<String, String> params = new HashMap<String, String>();
		// baby_id is left out of both the map and the pair list when null. Its absence asks the
		// server to add a baby instead of editing one.
		if (baby_id != null) {
			params.put("baby_id", baby_id);
		}
		params.put("email", email);
		params.put("s_key1", s_key1);
		params.put("s_key2", s_key2);
		params.put("b_nicename", b_nicename);
		params.put("b_sex", b_sex);
		params.put("birthday", birthday);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (baby_id != null) {
			nameValuePairs.add(new BasicNameValuePair("baby_id", baby_id));
		}
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("s_key1", s_key1));
		nameValuePairs.add(new BasicNameValuePair("s_key2", s_key2));
		nameValuePairs.add(new BasicNameValuePair("b_nicename", b_nicename));
		nameValuePairs.add(new BasicNameValuePair("b_sex", b_sex));
		nameValuePairs.add(new BasicNameValuePair("birthday", birthday));

		JSONObject in_get;
		try {
			// Always uses the file upload, even when touxiang is null. The pair list above is used
			// only for logging.
			in_get = HttpFileUpUtil.post(BABYINFO, params, touxiang);
			doJson = in_get.toString();
			// A reply that canGetData rejects returns false at once, skipping the logging below.
			if (BBPWebService.canGetData(doJson)) {
				t = true;
			} else {
				return t;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		Logger.d("params:" + nameValuePairs);
		// On the path that reaches here, doJson is non-null only when the upload returned a reply
		// that canGetData accepted.
		if (doJson != null) {
			t = true;
		}
		return t;
	}

	/**
	 * 更改会员信息
	 * 
	 * @param email
	 * @param nicename
	 *            用户的新昵称
	 * @param sex
	 * @param mobile
	 *            新手机号
	 * @return true为成功
	 * */
	public static boolean userInfo(String email, String s_key1, String s_key2, String nicename, String sex, String mobile, File touxiang) {
		boolean t = false;
		String doJson = null;

		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("s_key1", s_key1);
		params.put("s_key2", s_key2);
		params.put("nicename", nicename);
		params.put("sex", sex);
		params.put("mobile", mobile);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("s_key1", s_key1));
		nameValuePairs.add(new BasicNameValuePair("s_key2", s_key2));
		nameValuePairs.add(new BasicNameValuePair("nicename", nicename));
		nameValuePairs.add(new BasicNameValuePair("sex", sex));
		nameValuePairs.add(new BasicNameValuePair("mobile", mobile));

		JSONObject in_get;
		try {
			// Same flow as babyInfo: an upload every time, an early false on a rejected reply, and
			// false when an exception leaves doJson null.
			in_get = HttpFileUpUtil.post(USERINFO, params, touxiang);
			doJson = in_get.toString();
			if (BBPWebService.canGetData(doJson)) {
				t = true;
			} else {
				return t;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		Logger.d("params:" + nameValuePairs);
		Logger.d("userInfo.result:" + doJson);
		if (doJson != null) {
			t = true;
		}
		return t;
	}

	/**
	 * 更改会员信息
	 * 
	 * @param email
	 *            用户的邮箱
	 * 
	 * @param s_key1
	 * 
	 * @param s_key2
	 *            （双重保险两个key做为接口写入，用户验证）
	 * 
	 * @param nicename
	 *            用户的新昵称
	 * 
	 * @param sex
	 *            性别更改
	 * 
	 * @param mobile
	 *            新手机号
	 * 
	 * */
	public static boolean userInfo(String email, String s_key1, String s_key2, String nicename, String sex, String mobile, String city_id, String province_id, File touxiang) {
		boolean t = false;
		String doJson = null;

		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("s_key1", s_key1);
		params.put("s_key2", s_key2);
		params.put("nicename", nicename);
		params.put("sex", sex);
		params.put("mobile", mobile);
		params.put("city_id", city_id);
		params.put("province_id", province_id);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("s_key1", s_key1));
		nameValuePairs.add(new BasicNameValuePair("s_key2", s_key2));
		nameValuePairs.add(new BasicNameValuePair("nicename", nicename));
		nameValuePairs.add(new BasicNameValuePair("sex", sex));
		nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
		nameValuePairs.add(new BasicNameValuePair("city_id", city_id));
		nameValuePairs.add(new BasicNameValuePair("province_id", province_id));

		JSONObject in_get;
		try {
			// This overload adds city_id and province_id. Unlike the one above, it catches only
			// IOException, so a NullPointerException from a null reply reaches the caller.
			in_get = HttpFileUpUtil.post(USERINFO, params, touxiang);
			doJson = in_get.toString();
			if (BBPWebService.canGetData(doJson)) {
				t = true;
			} else {
				return t;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Logger.d("params:" + nameValuePairs);
		Logger.d("userInfo.result:" + doJson);
		if (doJson != null) {
			t = true;
		}
		return t;
	}

	/**
	 * Favorites endpoints. They are declared after the methods but are static constants, so the
	 * methods below can use them.
	 */
	protected static final String ADD_FAVORITES = "http://api.babyservice.example/api.php?controller=artical&action=addFavorites";
	protected static final String GET_FAVORITES_ARTICLEID = "http://api.babyservice.example/api.php?controller=artical&action=getFavorites";
	protected static final String DEL_FAVORITES = "http://api.babyservice.example/api.php?controller=artical&action=delFavorites";

	/**
	 * 添加收藏
	 * 
	 */
	public static String addSortOutArticleId(String email, String articleId) {
		// Sends only email and the article id, with no s_key fields. The doPostSomething result,
		// possibly null, is returned as is.
		String sb = null;
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("email", email));
		p.add(new BasicNameValuePair("artical_id", articleId));
		String getjsonstr = BBPWebService.getJSONObj(ADD_FAVORITES, p);
		sb = BBPWebService.doPostSomething(getjsonstr);
		if (sb == null) {
			sb = null;
		}
		return sb;
	}

	/**
	 * 收藏列表
	 * 
	 */
	public static String[] getSortOutArticleId(String email) {
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("email", email));
		String json_str = BBPWebService.getJSONObj(GET_FAVORITES_ARTICLEID, p);
		// A null reply returns null without reaching the parser. Any other reply is split into
		// article ids by downLoadSortOut.
		if (json_str == null) {
			return null;
		} else {
			return BBPWebService.downLoadSortOut(json_str);
		}
	}

}
