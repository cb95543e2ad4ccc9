/*
 * Runs the forum calls against the test context; with no assertions, each test fails only if its
 * call throws.
 */
package com.renlavex.babywork.test;

import android.test.AndroidTestCase;

import com.renlavex.babyworks.base.Forum;

/**
 * 论坛测试类
 */
public class ForumTest extends AndroidTestCase {

	/**
	 * 获取论坛列表.
	 */
	public void testGetForums() {
		Forum.getForums(mContext, 3);
	}

	/**
	 * 获取自己的帖子列表.
	 */
	public void testGetUserCategory() {
		Forum.getUserCategory(mContext, "");
	}

}
