// Stand-in for the Umeng social SDK's platform list builder (com.umeng.socialize.common.i): a plain small replacement, written here.
package com.umeng.socialize.common;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.p;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class i {

	private i() {
	}

	/**
	 * A fresh, unbound entry for every platform the config supports (all platforms without one).
	 */
	public static List<p> a(Context context, SocializeConfig config) {
		List<SHARE_MEDIA> platforms = config != null ? config.getPlatforms()
				: Arrays.asList(SHARE_MEDIA.values());
		List<p> list = new ArrayList<p>();
		for (SHARE_MEDIA media : platforms) {
			list.add(new p(media.toString()));
		}
		return list;
	}
}
