/*
 * Fetches a page of front items and converts the response's info array into Front objects through
 * Gson, filling fields inherited from DodoWaterObject.
 */
package com.renlavex.babyworks.base;

import android.content.Context;

import com.dodola.model.DodoWaterObject;
import com.renlavex.newapi.ParseJson;
import com.renlavex.newapi.UrlValue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Front extends DodoWaterObject implements Serializable {

	public  static List<Front> getFront(Context mContext, int rows, int fid){
		// The first number is rows * 20 and the second is fixed at 20, so rows 0 starts from 0 and
		// rows 3 from 60; 2 and fid are passed as given.
		String result = UrlValue.getDataAccordingUrl(mContext,
				"Forum", "getFront", rows * 20, 20,2,fid);
		List<Front> list = getFront(result);
		return list;
	}
	
	private static List<Front> getFront(String result) {
		List<Front> list = null;
		// Returns null when ParseJson.canGetData rejects the response or the info array cannot be
		// read, so callers must check for null.
		if (ParseJson.canGetData(result)) {
			list = new ArrayList<Front>();
			try {
				JSONObject root = new JSONObject(result);
				JSONArray ja = root.getJSONArray("info");
				Type type = new TypeToken<LinkedList<Front>>() {
				}.getType();
				Gson gson = new Gson();
				LinkedList<Front> FrontOrdinaryTopList = gson.fromJson(
						ja.toString(), type);
				for (Front FrontsList : FrontOrdinaryTopList) {
					list.add(FrontsList);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				list = null;
			}
		}else {
			list = null;
		}
		return list;
	}

}
