package com.renlavex.babyworks.base;

import android.content.Context;

import com.dodola.model.Ptype;
import com.renlavex.newapi.ParseJson;
import com.renlavex.newapi.UrlValue;

import java.util.List;

/**
 * 作品详情：作者、收藏数（like）、年龄分类（typeTitle）、描述、发布时间（unix 秒）、专辑名（name）和图片（attachs）。
 */
public class Waterfall {

	private String tid;
	private String authorid;
	private String author;
	private String icon;
	private String like;
	private Ptype typeTitle;
	private String content;
	private String postdate;
	private String name;
	private List<Attach> attachs;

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

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public Ptype getTypeTitle() {
		return typeTitle;
	}

	public void setTypeTitle(Ptype typeTitle) {
		this.typeTitle = typeTitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPostdate() {
		return postdate;
	}

	public void setPostdate(String postdate) {
		this.postdate = postdate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Attach> getAttachs() {
		return attachs;
	}

	/**
	 * 作品的一个附件（图片）。
	 */
	public static class Attach {

		private String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	/**
	 * 作品详情（thread/getDetail）。失败返回 null。
	 */
	public static Waterfall waterfallDetail(Context context, String tid) {
		String result = UrlValue.getDataAccordingUrl(context, "thread", "getDetail", tid);
		return ParseJson.parseWaterfall(result);
	}
}
