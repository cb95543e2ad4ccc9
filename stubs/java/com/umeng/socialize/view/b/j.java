// Stand-in for the Umeng social SDK's unbind callback wrapper (com.umeng.socialize.view.b.j): a plain small replacement, written here.
package com.umeng.socialize.view.b;

import com.umeng.socialize.bean.p;
import com.umeng.socom.net.o;

/**
 * Wraps the callback given to e.c(...) when it unbinds (k, when it binds, works the same way):
 * forwards both calls to the callback (which may be null), then sets e to SYNC and fetches the user
 * again, which sets it back to STABLE.
 */
class j implements e.a {

	private final e owner;
	private final e.a callback;

	j(e owner, e.a callback, p platform) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void a() {
		if (callback != null) {
			callback.a();
		}
	}

	@Override
	public void a(o.a result) {
		if (callback != null) {
			callback.a(result);
		}
		owner.a(e.c.SYNC);
		owner.a();
	}
}
