// Stand-in for the Umeng social SDK's authorization listener (com.umeng.socialize.view.b.i): a plain small replacement, written here.
package com.umeng.socialize.view.b;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.p;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socom.net.o;

/**
 * Listens to doOauthVerify for one platform: marks it bound to the new account on success and
 * reports the result. The callback may be null; its a() was already called by e before the request.
 */
class i implements UMSocialService.UMAuthListener {

	private final e owner;
	private final e.a callback;
	private final p platform;

	i(e owner, e.a callback, p platform) {
		this.owner = owner;
		this.callback = callback;
		this.platform = platform;
	}

	@Override
	public void onStart(SHARE_MEDIA media) {
	}

	@Override
	public void onComplete(o.a result, SnsAccount account, SHARE_MEDIA media) {
		if (result != null && result.isOk() && account != null) {
			platform.e = true;
			platform.g = account.getUsid();
			platform.h = account;
		}
		if (callback != null) {
			callback.a(result);
		}
	}
}
