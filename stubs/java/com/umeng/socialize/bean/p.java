// Stand-in for the Umeng social SDK's platform entry (com.umeng.socialize.bean.p): a plain small replacement, written here.
package com.umeng.socialize.bean;

/**
 * One platform in the sign-in list.
 */
public class p {

	/** The platform's lower-case name (as SnsAccount.getPlatform()). */
	public String a;
	/** Bound: the user has an account with a usid on this platform. */
	public boolean e;
	/** This is the user's default platform. */
	public boolean f;
	/** The bound account's usid, null when unbound. */
	public String g;
	/** The bound account, null when unbound. */
	public SnsAccount h;

	public p(String name) {
		this.a = name;
	}

	@Override
	public String toString() {
		return a + (e ? " (已绑定)" : "");
	}
}
