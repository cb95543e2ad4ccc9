// Stand-in for the Umeng social SDK's UMSocialService: a plain local sign-in service without network (written here).
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socom.net.o;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the accounts bound in one namespace in memory. Verifying a platform binds it with a new
 * usid (the first bound platform becomes the default); deleting the authorization unbinds it.
 * Listeners are called synchronously, on the caller's thread, before the method returns.
 */
public class UMSocialService {

	public interface FetchUserListener {
		public void onStart();

		public void onComplete(o.a result, SocializeUser user);
	}

	public interface SocializeClientListener {
		public void onStart();

		public void onComplete(o.a result);
	}

	public interface UMAuthListener {
		public void onStart(SHARE_MEDIA platform);

		public void onComplete(o.a result, SnsAccount account, SHARE_MEDIA platform);
	}

	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, SnsAccount> accounts = new LinkedHashMap<SHARE_MEDIA, SnsAccount>();
	private SHARE_MEDIA defaultPlatform;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/**
	 * Reports the bound accounts (in binding order) and the default platform.
	 */
	public void getUserInfo(Context context, FetchUserListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		SocializeUser user = new SocializeUser();
		synchronized (this) {
			user.accounts.addAll(accounts.values());
			user.default_platform = defaultPlatform;
		}
		if (listener != null) {
			listener.onComplete(new o.a(o.OK, "获取用户信息成功"), user);
		}
	}

	/**
	 * Binds the platform; an already bound platform keeps its account.
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
		if (listener != null) {
			listener.onStart(platform);
		}
		o.a result;
		SnsAccount account = null;
		synchronized (this) {
			if (!isSupported(platform)) {
				result = new o.a(o.FAILED, "不支持的平台");
			} else {
				account = accounts.get(platform);
				if (account == null) {
					String usid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
					account = new SnsAccount(platform.toString(), usid);
					accounts.put(platform, account);
				}
				if (defaultPlatform == null) {
					defaultPlatform = platform;
				}
				result = new o.a(o.OK, "授权成功");
			}
		}
		if (listener != null) {
			listener.onComplete(result, account, platform);
		}
	}

	/**
	 * Unbinds the platform (succeeds also when it was not bound); when it was the default, the
	 * earliest remaining bound platform becomes the default.
	 */
	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeClientListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		o.a result;
		synchronized (this) {
			if (!isSupported(platform)) {
				result = new o.a(o.FAILED, "不支持的平台");
			} else {
				accounts.remove(platform);
				if (platform == defaultPlatform) {
					defaultPlatform = accounts.isEmpty() ? null : accounts.keySet().iterator().next();
				}
				result = new o.a(o.OK, "解除绑定成功");
			}
		}
		if (listener != null) {
			listener.onComplete(result);
		}
	}

	private boolean isSupported(SHARE_MEDIA platform) {
		return platform != null && config.getPlatforms().contains(platform);
	}
}
