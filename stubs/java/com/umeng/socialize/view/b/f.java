// Stand-in for the Umeng social SDK's sign-in state forwarder (com.umeng.socialize.view.b.f): a plain small replacement, written here.
package com.umeng.socialize.view.b;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each state change of e to every listener registered in e.f.
 */
class f implements e.b {

	private final e owner;

	f(e owner) {
		this.owner = owner;
	}

	@Override
	public void a(e.c state) {
		List<e.b> listeners = owner.f;
		if (listeners == null) {
			return;
		}
		// A copy, so a listener may unregister itself while being told.
		for (e.b listener : new ArrayList<e.b>(listeners)) {
			listener.a(state);
		}
	}
}
