/*
 * Keeps a list of platform entries read from the social service config and runs authorization on
 * them through a UMSocialService obtained for a namespace. c(...) toggles a platform: it revokes
 * authorization when the entry's e field is set and requests it otherwise. Listeners of interface
 * b can be registered and removed. A state of type c, starting at STABLE, is tracked and its
 * changes go to stateListener. a() asks the service for the user's info.
 */
package com.umeng.socialize.view.b;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.bean.p;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socom.net.o;

import java.util.ArrayList;
import java.util.List;

public class e {
	private static final String a = e.class.getName();
	Context context;
	List<b> f;
	private UMSocialService d;
	List<p> b;
	SnsAccount g;
	private c h;

	private b stateListener;

	/**
	 * The platform list is read once here; b() returns this same list object, so callers see the
	 * flags that a(SocializeUser) sets on its entries.
	 */
	public e(Context context, String namespace) {
		this.context = context;
		this.h = c.STABLE;
		this.stateListener = new f(this);
		this.d = UMServiceFactory.getUMSocialService(namespace,
				RequestType.SOCIAL);
		b = com.umeng.socialize.common.i.a(context, d.getConfig());
	}

	// Marks the platforms bound to the user's accounts and the default one.
	private void a(SocializeUser user) {
		for (SnsAccount snsAccount : user.accounts) {
			for (p platform : b) {
				if (!TextUtils.isEmpty(platform.a)
						&& !TextUtils.isEmpty(snsAccount.getPlatform())
						&& platform.a
								.equalsIgnoreCase(snsAccount.getPlatform())) {
					platform.h = snsAccount;
					platform.g = snsAccount.getUsid();
					if (!TextUtils.isEmpty(platform.g)) {
						platform.e = true;
					}
					// Any exception is swallowed here, so a user whose default_platform is null
					// leaves the f field unset instead of stopping the loop over the remaining
					// accounts.
					try {
						if (user.default_platform.toString().equals(
								platform.a)) {
							platform.f = true;
						}
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	public void a() {
		g listener = new g(this);
		d.getUserInfo(context, listener);
	}

	public synchronized void a(final p platform,
			final a oauthCallback) {
		d.deleteOauth(context,
				SHARE_MEDIA.convertToEmun(platform.a),
				new h(this, oauthCallback, platform));
	}

	/**
	 * Adds a listener at most once. The list is created only on the first registration, so f stays
	 * null until then, and b(listener) checks for that.
	 */
	public void a(b listener) {
		if (f == null) {
			f = new ArrayList<b>();
		}

		if (f.contains(listener)) {
			Log.d(a, "this OBListener has register..");
		} else {
			f.add(listener);
		}
	}

	/**
	 * stateListener hears only real changes, so setting the same state twice sends nothing.
	 */
	public synchronized void a(c state) {
		if (this.h != state) {
			this.h = state;
			this.stateListener.a(state);
		}

	}

	public List<p> b() {
		return b;
	}

	public synchronized void b(final p platform,
			final a oauthCallback) {
		// oauthCallback.a() runs before the verify request is sent, and only when a callback was
		// passed.
		if (oauthCallback != null) {
			oauthCallback.a();
		}
		d.doOauthVerify(context,
				SHARE_MEDIA.convertToEmun(platform.a),
				new i(this, oauthCallback, platform));
	}

	public void b(b listener) {
		if (f != null && f.contains(listener)) {
			f.remove(listener);
		}
	}

	public SnsAccount c() {
		return g;
	}

	public void c(final p platform,
			final a oauthCallback) {
		if (platform.e) {
			a(platform,
					new j(this, oauthCallback, platform));
		} else {
			b(platform,
					new k(this, oauthCallback, platform));
		}
	}

	public static interface b {
		public void a(c state);
	}

	public static enum c {
		SYNC, STABLE
	}

	public static interface a {
		public void a();
		public void a(o.a result);
	}
}
