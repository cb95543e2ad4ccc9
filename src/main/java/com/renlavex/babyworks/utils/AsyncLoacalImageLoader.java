/*
 * Holds no state and no behaviour; its constructor does nothing.
 */
package com.renlavex.babyworks.utils;

/**
 * 本地图片的异步加载器（CommonType 持有一个实例，目前没有别的用处）
 */
public class AsyncLoacalImageLoader {

	public AsyncLoacalImageLoader() {
	}
}
