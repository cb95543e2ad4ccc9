package com.renlavex.babyworks.base;

import com.dodola.model.Ptype;

/**
 * 对我的作品的一条评论（thread/getReplyToMe）：pcontent 为评论内容，tcontent 为作品内容，typeTitle 为作品的年龄分类。
 */
public class Comment {

	private String pid;
	private String tid;
	private String authorid;
	private String author;
	private String icon;
	private String postdate;
	private String pcontent;
	private String tcontent;
	private Ptype typeTitle;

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

	public String getPostdate() {
		return postdate;
	}

	public void setPostdate(String postdate) {
		this.postdate = postdate;
	}

	public String getPcontent() {
		return pcontent;
	}

	public String getTcontent() {
		return tcontent;
	}

	public Ptype getTypeTitle() {
		return typeTitle;
	}

	public void setTypeTitle(Ptype typeTitle) {
		this.typeTitle = typeTitle;
	}
}
