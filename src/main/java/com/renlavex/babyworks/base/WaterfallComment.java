package com.renlavex.babyworks.base;

import android.content.Context;

import com.renlavex.newapi.ParseJson;
import com.renlavex.newapi.UrlValue;

import java.util.List;

/**
 * 作品的一条评论。replyfor 是被回复的评论内容（没有时为空）；count 是该作品的评论总数。
 */
public class WaterfallComment {

	private String pid;
	private String tid;
	private String authorid;
	private String author;
	private String icon;
	private String content;
	private String replyfor;
	private String postdate;
	private String count;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplyfor() {
		return replyfor;
	}

	public String getPostdate() {
		return postdate;
	}

	public void setPostdate(String postdate) {
		this.postdate = postdate;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * 作品的评论（thread/getComments）：第 end-size 到 end-1 条，旧的在前。
	 * 请求失败时返回 null；每一项的 count 是评论总数。
	 */
	public static List<WaterfallComment> waterfallDetailComment(Context context, String tid,
			int end, int size) {
		String result = UrlValue.getDataAccordingUrl(context, "thread", "getComments", tid, end, size);
		return ParseJson.parseWaterfallComment(result);
	}
}
