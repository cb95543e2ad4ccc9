// Stand-in for the Umeng social SDK's network result holder (com.umeng.socom.net.o): a plain small replacement, written here.
package com.umeng.socom.net;

/**
 * Result codes of the sign-in stand-in's requests.
 */
public class o {

	public static final int OK = 200;
	public static final int FAILED = 400;

	/**
	 * The result of one request: a status code (OK on success) and a message.
	 */
	public static class a {
		public final int status;
		public final String message;

		public a(int status, String message) {
			this.status = status;
			this.message = message;
		}

		public boolean isOk() {
			return status == OK;
		}

		@Override
		public String toString() {
			return status + " " + message;
		}
	}
}
