/*
 * Builds request URLs from a module, an action and parameters through GetSpliceUrl. Two of its
 * three methods also send the request through InteractWithServer, with a Cookie made from the
 * given Context, and return the response text.
 */
package com.renlavex.newapi;

import android.content.Context;
import android.util.Log;

import com.renlavex.babyworks.base.Cookie;
import com.renlavex.babyworks.model.GetSpliceUrl;
import com.renlavex.babyworks.model.InteractWithServer;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * UrlValue 类
 * 用于调用Url返回数据
 */
public class UrlValue {

	private static final String TAG = "GetUrlValue";
	
	/**
	 * 根据URL拼接模块、动作、参数获得拼接url
	 * 用于http get请求
	 * @param mContext 当前活动上下文
	 * @param module 模块名
	 * @param action 动作名
	 * @param params 动作参数
	 * @return 服务器返回的数据
	 */
	public static String getDataAccordingUrl(Context mContext,String module,String action,Object...params){
		String result = null;
		String url = GetSpliceUrl.getURL(module,action,params);
		Log.d(TAG, "url :"+url);
		result =  InteractWithServer.getJsonObj(url,new Cookie(mContext));
		return result;
	}
	
	/**
	 * Works like getDataAccordingUrl but also hands nameValuePair to InteractWithServer, along
	 * with the URL and a new Cookie.
	 */
	public static String getPostDataAccordingUrl(Context mContext,ArrayList<NameValuePair> nameValuePair,String module,String action,Object...params){
		String result = null;
		String url = GetSpliceUrl.getURL(module,action,params);
		Log.d(TAG, "url :"+url);
		result =  InteractWithServer.getJsonObj(url,nameValuePair,new Cookie(mContext));
		return result;
	}
	
	/**
	 * 获取用户上传头像地址
	 */
	public static String getAvatorUpload(String module, String action, Object... params){
		// Only builds the URL; no request is sent here.
		String url = GetSpliceUrl.getURL(module,action,params);
		return url;
	}

}
