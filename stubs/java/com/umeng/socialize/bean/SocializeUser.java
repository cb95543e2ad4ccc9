// Stand-in for the Umeng social SDK's SocializeUser (a plain small replacement, written here).
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's bound accounts and the default platform (null when nothing is bound).
 */
public class SocializeUser {

	public List<SnsAccount> accounts = new ArrayList<SnsAccount>();
	public SHARE_MEDIA default_platform;
}
