package com.renlavex.babyworks.base;

import com.zenlenix.lk.ahibernate.annotation.Column;
import com.zenlenix.lk.ahibernate.annotation.Id;
import com.zenlenix.lk.ahibernate.annotation.Table;

/**
 * 本地收藏表 t_tid 的一行：收藏的作品ID。
 */
@Table(name = "t_tid")
public class Tid {

	@Id
	@Column(name = "id")
	private int id;

	@Column(name = "tid", length = 32)
	private String tid;

	public Tid() {
	}

	public Tid(String tid) {
		this.tid = tid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	@Override
	public String toString() {
		return "Tid [id=" + id + ", tid=" + tid + "]";
	}
}
