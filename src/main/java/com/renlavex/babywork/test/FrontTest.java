/*
 * Calls the front-page method with the test context; the test fails only if that call throws.
 */
package com.renlavex.babywork.test;

import android.test.AndroidTestCase;

import com.renlavex.babyworks.base.Front;

/**
 * 榜首测试类
 */
public class FrontTest extends AndroidTestCase {

	/**
	 * 获取榜首
	 */
	public void testGetFront() {
		Front.getFront(mContext, 0, 0);
	}
}
