// Stand-in for the Umeng social SDK's user-info listener (com.umeng.socialize.view.b.g): a plain small replacement, written here.
package com.umeng.socialize.view.b;

import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.bean.p;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socom.net.o;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Receives the user's accounts: sets e's current account (the default one, else the first), marks
 * e's platforms from the accounts again, and sets e's state back to STABLE.
 */
class g implements UMSocialService.FetchUserListener {

	private final e owner;

	g(e owner) {
		this.owner = owner;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onComplete(o.a result, SocializeUser user) {
		if (result != null && result.isOk() && user != null) {
			if (owner.b != null) {
				// Cleared first, so a platform unbound meanwhile does not stay marked.
				for (p platform : owner.b) {
					platform.e = false;
					platform.f = false;
					platform.g = null;
					platform.h = null;
				}
			}
			owner.g = defaultAccount(user);
			markPlatforms(user);
		}
		owner.a(e.c.STABLE);
	}

	private static SnsAccount defaultAccount(SocializeUser user) {
		if (user.accounts == null || user.accounts.isEmpty()) {
			return null;
		}
		if (user.default_platform != null) {
			for (SnsAccount account : user.accounts) {
				if (user.default_platform.toString().equalsIgnoreCase(account.getPlatform())) {
					return account;
				}
			}
		}
		return user.accounts.get(0);
	}

	/**
	 * Runs e's own (private) marking of the platforms.
	 */
	private void markPlatforms(SocializeUser user) {
		try {
			Method method = e.class.getDeclaredMethod("a", SocializeUser.class);
			method.setAccessible(true);
			method.invoke(owner, user);
		} catch (InvocationTargetException ex) {
			Throwable cause = ex.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new RuntimeException(cause);
		} catch (ReflectiveOperationException ex) {
			throw new RuntimeException(ex);
		}
	}
}
