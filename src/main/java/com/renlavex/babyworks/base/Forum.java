/*
 * Serializable forum entry holding an id, name, logo URL, count string and a list of Ptype. Two
 * static loaders fetch JSON through UrlValue and convert it through ParseJson.
 */
package com.renlavex.babyworks.base;

import android.content.Context;

import com.dodola.model.Ptype;
import com.renlavex.babyworks.utils.Logger;
import com.renlavex.newapi.ParseJson;
import com.renlavex.newapi.UrlValue;

import java.io.Serializable;
import java.util.List;

public class Forum implements Serializable{

	private List<Ptype> ptype;
	private String fid;
	private String name;
	private String logo;
	private String count;

	public List<Ptype> getPtype() {
		return ptype;
	}

	public void setPtype(List<Ptype> ptype) {
		this.ptype = ptype;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	//获取版块列表
	public static List<Forum> getForums(Context mContext, int version){
		// Requests forum/getforums with the version number; the raw response is printed and the
		// parsed list is logged before being returned.
		String result = UrlValue.getDataAccordingUrl(mContext,"forum", "getforums" , version );
		System.out.println("getForums  result :" + result);
		List<Forum> list = ParseJson.getForumsList(result);
		Logger.d("list :" + list);
		return list;
	}
	
	//获取用户分类列表
	public static List<Forum> getUserCategory(Context mContext, String uid){
		// Requests forum/getuserCategory for the given uid and parses the reply with
		// ParseJson.getForums, a different parser from the one getForums uses.
		String result = UrlValue.getDataAccordingUrl(mContext,"forum", "getuserCategory" , uid );
		System.out.println("getUserCategory result  :" + result);
		List<Forum> list = ParseJson.getForums(result);
		return list;
	}
	
}
