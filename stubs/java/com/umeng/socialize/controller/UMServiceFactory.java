// Stand-in for the Umeng social SDK's UMServiceFactory (a plain small replacement, written here).
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one service per namespace, so every caller of a namespace sees the same bound accounts.
 */
public class UMServiceFactory {

	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	private UMServiceFactory() {
	}

	public static synchronized UMSocialService getUMSocialService(String namespace,
			RequestType type) {
		String key = namespace == null ? "" : namespace;
		UMSocialService service = services.get(key);
		if (service == null) {
			service = new UMSocialService();
			services.put(key, service);
		}
		return service;
	}
}
