// Stand-in for the Umeng social SDK's SnsAccount (a plain small replacement, written here).
package com.umeng.socialize.bean;

/**
 * An account bound on one platform: the platform's lower-case name and the user's id there.
 */
public class SnsAccount {

	private String platform;
	private String usid;

	public SnsAccount(String platform, String usid) {
		this.platform = platform;
		this.usid = usid;
	}

	public String getPlatform() {
		return platform;
	}

	public String getUsid() {
		return usid;
	}

	@Override
	public String toString() {
		return platform + ":" + usid;
	}
}
