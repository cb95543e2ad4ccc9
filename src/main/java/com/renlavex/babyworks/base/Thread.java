package com.renlavex.babyworks.base;

import android.content.Context;

import com.renlavex.newapi.ParseJson;
import com.renlavex.newapi.UrlValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 一个主题（作品）的内容，以及主题相关的接口调用：收藏、删除、评论、发布。
 * 注意：本类与 java.lang.Thread 同名，在 base 包中使用线程时要写全名。
 */
public class Thread {

	private String tid;
	private String fid;
	private String subject;
	private String content;
	private String author;
	private String authorid;
	private String postdate;

	public String getSubject() {
		return subject;
	}

	/**
	 * 我收藏的作品ID（thread/getFavors，page 从 1 开始）。失败返回 null。
	 */
	public static List<String> getCollectionTid(Context context, int page, int limit) {
		String result = UrlValue.getDataAccordingUrl(context, "thread", "getFavors", page, limit);
		return ParseJson.parseFavorsToTid(result);
	}

	/**
	 * 我收藏的作品（thread/getFavors，page 从 1 开始）。失败返回 null。
	 */
	public static List<Front> getCollection(Context context, int page, int count) {
		String result = UrlValue.getDataAccordingUrl(context, "thread", "getFavors", page, count);
		return ParseJson.parseFavors(result);
	}

	/**
	 * 某个用户发布的作品（thread/getUserThreads，page 从 0 开始，fid 为 0 时不限专辑）。失败返回 null。
	 */
	public static List<Front> getUserThreadsV2(Context context, String uid, int page,
			int count, String fid) {
		String result = UrlValue.getDataAccordingUrl(context, "thread", "getUserThreads",
				uid, page, count, fid);
		return ParseJson.parseMyFavors(result);
	}

	/**
	 * 收藏作品（thread/favor）。
	 */
	public static boolean markAsFavor(Context context, String tid) {
		String result = UrlValue.getDataAccordingUrl(context, "thread", "favor", tid);
		return ParseJson.parseFavorOrUnfavor(result);
	}

	/**
	 * 取消收藏（thread/unfavor）。
	 */
	public static boolean markAsUnfavor(Context context, String tid) {
		String result = UrlValue.getDataAccordingUrl(context, "thread", "unfavor", tid);
		return ParseJson.parseFavorOrUnfavor(result);
	}

	/**
	 * 删除自己的作品（thread/delThread）。
	 */
	public static boolean delThread(Context context, String tid) {
		String result = UrlValue.getDataAccordingUrl(context, "thread", "delThread", tid);
		return ParseJson.parseDelThreadOrPost(result);
	}

	/**
	 * 删除一条评论（thread/delPost）。
	 */
	public static boolean delPost(Context context, String pid, String tid) {
		String result = UrlValue.getDataAccordingUrl(context, "thread", "delPost", pid, tid);
		return ParseJson.parseDelThreadOrPost(result);
	}

	/**
	 * 对我的作品的评论，最新的在前（thread/getReplyToMe）。失败返回 null。
	 */
	public static List<Comment> doGetReply(Context context, int offset, int limit) {
		String result = UrlValue.getDataAccordingUrl(context, "thread", "getReplyToMe", offset, limit);
		return ParseJson.parseGetReply(result);
	}

	/**
	 * 发布作品（POST thread/postQiniu）。pairs 是表单（qiniukey, width, height），
	 * params 依次为 fid, subject, content, "", 1, 1, 0, 0, 0, ptype。
	 * 成功返回 null，失败返回原因。
	 */
	public static String getThreadPostQiniu(Context context, List<NameValuePair> pairs,
			Object... params) {
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		if (pairs != null) {
			form.addAll(pairs);
		}
		String result = UrlValue.getPostDataAccordingUrl(context, form, "thread", "postQiniu", params);
		if (result == null) {
			return User.NET_ERROR;
		}
		return ParseJson.parseErrMsg(result);
	}

	/**
	 * 评论作品或回复评论（thread/reply）。pid 为空时评论作品本身。
	 * 成功返回 null，失败返回原因。
	 */
	public static String doReply(Context context, String tid, String pid, String content) {
		String result = UrlValue.getDataAccordingUrl(context, "thread", "reply",
				tid, pid == null ? "" : pid, content == null ? "" : content);
		if (result == null) {
			return User.NET_ERROR;
		}
		return ParseJson.parseErrMsg(result);
	}
}
