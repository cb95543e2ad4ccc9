// Stand-in for the dodola waterfall library's DodoWaterObject: one work of the waterfall, fields named as the work's JSON so Gson fills them (a plain small replacement, written here).
package com.dodola.model;

import java.io.Serializable;

public class DodoWaterObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tid;
	private String fid;
	private String authorid;
	private String author;
	private String icon;
	private String attachurl;
	private String isrc;
	private String like;
	private Ptype typeTitle;
	private String content;
	private String msg;
	private String lastpost;
	private String name;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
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

	public String getAttachurl() {
		return attachurl;
	}

	public void setAttachurl(String attachurl) {
		this.attachurl = attachurl;
	}

	public String getIsrc() {
		return isrc;
	}

	public void setIsrc(String isrc) {
		this.isrc = isrc;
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

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getLastpost() {
		return lastpost;
	}

	public void setLastpost(String lastpost) {
		this.lastpost = lastpost;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
