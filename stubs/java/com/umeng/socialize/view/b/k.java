// Stand-in for the Umeng social SDK's bind callback wrapper (com.umeng.socialize.view.b.k): a plain small replacement, written here.
package com.umeng.socialize.view.b;

import com.umeng.socialize.bean.p;

/**
 * Wraps the callback given to e.c(...) when it binds; it works as j does.
 */
class k extends j {

	k(e owner, e.a callback, p platform) {
		super(owner, callback, platform);
	}
}
