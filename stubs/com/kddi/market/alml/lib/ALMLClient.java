package com.kddi.market.alml.lib;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for au Market's licence client. It is a licence server's client, so it always refuses:
 * every authorizeLicense is answered, off the caller's thread as the market's service does, with
 * REFUSED (-1) and no licence.
 */
public class ALMLClient {
	public static final int REFUSED = -1;

	public interface IALMLClientCallback {
		void onAuthorizeLicenseResult(int result, String license, String signature, Map<String, Object> resultInfo);
	}

	public int bind(Context context) {
		return 0;
	}

	public void clearCache(Context context) {
	}

	public void authorizeLicense(String pkg, final IALMLClientCallback cb, long cacheTime, String seed) {
		new Thread(new Runnable() {
			public void run() {
				cb.onAuthorizeLicenseResult(REFUSED, null, null, null);
			}
		}, "ALMLClient").start();
	}

	public void unbind() {
	}
}
