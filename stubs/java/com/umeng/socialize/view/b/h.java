// Stand-in for the Umeng social SDK's unbind listener (com.umeng.socialize.view.b.h): a plain small replacement, written here.
package com.umeng.socialize.view.b;

import com.umeng.socialize.bean.p;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socom.net.o;

/**
 * Listens to deleteOauth for one platform: tells the callback it started, marks the platform
 * unbound on success and reports the result. The callback may be null.
 */
class h implements UMSocialService.SocializeClientListener {

	private final e owner;
	private final e.a callback;
	private final p platform;

	h(e owner, e.a callback, p platform) {
		this.owner = owner;
		this.callback = callback;
		this.platform = platform;
	}

	@Override
	public void onStart() {
		if (callback != null) {
			callback.a();
		}
	}

	@Override
	public void onComplete(o.a result) {
		if (result != null && result.isOk()) {
			platform.e = false;
			platform.f = false;
			platform.g = null;
			platform.h = null;
		}
		if (callback != null) {
			callback.a(result);
		}
	}
}
