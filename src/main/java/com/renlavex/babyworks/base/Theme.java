package com.renlavex.babyworks.base;

/**
 * 一个宝宝主题（帖子）。count 是整个列表的主题总数（ParseJson.parseThemes 设置到每一项上）。
 */
public class Theme {

	private String tid;
	private String fid;
	private String subject;
	private String content;
	private String author;
	private String authorid;
	private String icon;
	private String postdate;
	private String count;

	public String getTid() {
		return tid;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
