package com.renlavex.babyworks.base;

/**
 * 论坛主题列表中的一项。
 */
public class Threads {

	private String tid;
	private String fid;
	private String subject;
	private String author;
	private String authorid;
	private String lastpost;

	public String getTid() {
		return tid;
	}

	public String getSubject() {
		return subject;
	}
}
