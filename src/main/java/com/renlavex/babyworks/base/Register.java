/*
 * Sends the given values to the user/isRegister request and returns the string ParseJson extracts
 * from the reply.
 */
package com.renlavex.babyworks.base;

import android.content.Context;

import com.renlavex.newapi.ParseJson;
import com.renlavex.newapi.UrlValue;

public class Register {
	
	public static String sinaThird_partyRegister(Context context,Object...values){
		String result = UrlValue.getDataAccordingUrl(context, "user", "isRegister", values);
		String info = ParseJson.parseThird_partyRegister(result);
		return info;
	}
	
}
