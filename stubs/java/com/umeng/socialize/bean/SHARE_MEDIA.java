// Stand-in for the Umeng social SDK's SHARE_MEDIA platform list (a plain small replacement, written here).
package com.umeng.socialize.bean;

import java.util.Locale;

/**
 * The social platforms a user can bind. toString() is the lower-case name, as used for the
 * platform names of accounts and platform entries.
 */
public enum SHARE_MEDIA {
	SINA, TENCENT, QZONE, RENREN, DOUBAN;

	/**
	 * The platform whose name matches, ignoring case; null for an empty or unknown name.
	 */
	public static SHARE_MEDIA convertToEmun(String name) {
		if (name == null) {
			return null;
		}
		for (SHARE_MEDIA media : values()) {
			if (media.name().equalsIgnoreCase(name.trim())) {
				return media;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}
}
