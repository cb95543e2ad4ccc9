// Stand-in for the Umeng social SDK's SocializeConfig (a plain small replacement, written here).
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A service's settings; here only the platforms it supports (all of SHARE_MEDIA).
 */
public class SocializeConfig {

	public List<SHARE_MEDIA> getPlatforms() {
		return new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));
	}
}
