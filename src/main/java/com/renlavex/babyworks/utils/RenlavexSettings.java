/*
 * Holds app-wide constants: an age limit in months, channel and service keys, and storage
 * directories under one app folder.
 */
package com.renlavex.babyworks.utils;

import android.os.Environment;

import java.io.File;

/**
 * 项目学习用到的常量
 */
public abstract class RenlavexSettings {
	
	/**
	 * 测试只提供0~36个月的宝宝
	 */
	public static final int TEST_MAX_AGE = 36;
	/**
	 * 版本标识
	 */
	public static final String APP_CHANNEL = "babyproject_android";
	
	
	/**
	 * 微信AppID
	 */
	public static final String WEBCHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	
	/**
	 * 百度地图KEY
	 */
	public static final String BAIDU_MAP_KEY = "YOUR_BAIDU_MAP_KEY";
	
	/**
	 * Resolved once at class initialization from the external storage root; every path below is
	 * built from it, and none of these directories is created here.
	 */
	public static final String APP_FILE_PATH = Environment.getExternalStorageDirectory() + "/bodoo";

	public static final String PHOTO_FILE_PATH = APP_FILE_PATH + "/pic/";

	public static final String GIF_FILE_PATH = APP_FILE_PATH + "/gif/";

	public static final File PHOTO_DIR = new File(APP_FILE_PATH + "/temp/");

	public static final String PHOTO_HW_FILEPATH = PHOTO_FILE_PATH + "/baby_width_height.jpg";

	public static final String ERROR_LOG = APP_FILE_PATH + "/error_log/";
	/**
	 * 故事下载目录
	 */
	public static final String STORY_FILE_PATH = APP_FILE_PATH + "/story/";
	/**
	 * 游戏下载目录
	 */
	public static final String GAME_FILE_PATH = APP_FILE_PATH + "/game/";
	/**
	 * 育儿资料目录
	 */
	public static final String ZL_FILE_PATH = APP_FILE_PATH + "/ziliao/";
}
