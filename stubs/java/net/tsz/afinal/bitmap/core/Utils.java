// Stand-in for the afinal library's bitmap Utils: only dip2px (a plain small replacement, written here).
package net.tsz.afinal.bitmap.core;

import android.content.Context;

public class Utils {

	private Utils() {
	}

	/** Converts dp to pixels with the screen density, rounded to the nearest pixel. */
	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * density + 0.5f);
	}
}
