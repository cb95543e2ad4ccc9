// Stand-in for the Umeng SDK's common Log switch (a plain small replacement, written here).
package com.umeng.common;

/**
 * The switch for the Umeng stand-ins' log output.
 */
public class Log {

	public static boolean LOG = true;

	private Log() {
	}
}
