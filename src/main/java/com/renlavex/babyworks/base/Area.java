/*
 * Models a node of a region tree read from the area.plist asset. getAreaArrayList parses the asset
 * with a SAX handler, the put overloads assign fields by plist key name, and the findAreaById
 * methods search the tree depth-first. getAllAreaName turns one level of the tree into an array of
 * names.
 */
package com.renlavex.babyworks.base;

import android.content.Context;

import com.renlavex.babyworks.plist.AreaPlistHandler;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class Area {
	private String areaid;
	private ArrayList<Area> child;
	private String joinname;
	private String name;
	private String parentid;

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public ArrayList<Area> getChild() {
		return child;
	}

	public void setChild(ArrayList<Area> child) {
		this.child = child;
	}

	public String getJoinname() {
		return joinname;
	}

	public void setJoinname(String joinname) {
		this.joinname = joinname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	@Override
	public String toString() {
		return "Area [areaid=" + areaid + ", child=" + child + ", joinname="
				+ joinname + ", name=" + name + ", parentid=" + parentid + "]";
	}
	
	public void put(String key, boolean v){
		
	}
	
	/**
	 * Keys other than these four are ignored and leave the area unchanged.
	 */
	public void put(String key, String v){
		if(key.equals("areaid")){
			areaid = v;
		}else if(key.equals("joinname")){
			joinname = v;
		}else if(key.equals("name")){
			name = v;
		}else if(key.equals("parentid")){
			parentid = v;
		}
	}
	
	public void put(String key, ArrayList<Area> obj){
		if(key.equals("child")){
			child = obj;
		}
	}
	
	/**
	 * Appends to the current child list and ignores the key, so a list must already have been
	 * assigned with put("child", ...).
	 */
	public void put(String s, Area dict) {
		child.add(dict);
	}
	
	/**
	 * Ids shorter than six characters return null at once. Searching for 110105, an area 120000 is
	 * skipped with its whole subtree, while 110000 does not match and is searched recursively
	 * through its children.
	 */
	public static Area findAreaById(ArrayList<Area> array, String id){
		if(null == id || id.length() < 6){
			return null;
		}

		for(Area o:array){
			String mId = o.getAreaid();
			// skip areas whose two-digit prefix differs from the wanted id
			if(mId != null && mId.length() > 2 && !mId.substring(0, 2).equals(id.substring(0, 2))){
				continue;
			}
			if(mId != null && mId.equals(id)){
				return o;
			}
			Area mObj = findAreaById(o.getChild(),id);
			if(mObj != null){
				return mObj;
			}
			try {
				o.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Reparses the asset on every call and applies neither the length check nor the prefix filter
	 * at the top level; children are searched with the filtered overload.
	 */
	public static Area findAreaById(Context mContext, String pID) {
		ArrayList<Area> array = Area.getAreaArrayList(mContext);
		for (Area o : array) {
			if (o.getAreaid().equals(pID)) {
				return o;
			}
			Area mObj = findAreaById(o.getChild(), pID);
			if (mObj != null) {
				return mObj;
			}
		}
		return null;
	}

	public static ArrayList<Area> getAreaArrayList(Context mContext){
		SAXParserFactory factory = SAXParserFactory.newInstance();
		AreaPlistHandler areaPlistHandler = new AreaPlistHandler();
		try {
			SAXParser saxparser = factory.newSAXParser();
			// On any parse or read error the stack trace is printed and whatever the handler
			// collected is still returned.
			saxparser.parse(mContext.getAssets().open("area.plist"), areaPlistHandler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		ArrayList<Area> array = areaPlistHandler.getArrayResult();
		return array;
	}
	
	/**
	 * Names keep list order; null input gives null and an empty list gives an empty array.
	 */
	public static String[] getAllAreaName(ArrayList<Area> mArray){
		String[] str = null;
		if(mArray == null){
			return null;
		}else{
			str = new String[mArray.size()];
			for(int j = 0; j< mArray.size(); j++){
				Area area = mArray.get(j);
				str[j] = area.getName();
			}
		}
		return str;
	}
}
