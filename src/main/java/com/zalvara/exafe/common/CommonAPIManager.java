/*
 * Static pass-through to E2EApiManager for the E2E calls, plus a cached key that starts as an
 * empty string and a fixed API version of 1.
 */
package com.zalvara.exafe.common;

import android.content.Context;

import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.e2e.api.E2EApiManager;

public class CommonAPIManager {

	static  private String cachedKey = "";

	private static String cachedData = "";

    private static boolean enabled = true;

	public static int getE2eVersion() {

        return E2EApiManager.getTimeout();

    }

	public static String getE2EData(Context context, String input) throws ExafeException {

		// Delegates to E2EApiManager.encryptPayload, and any ExafeException it throws passes
		// straight to the caller.
		return E2EApiManager.encryptPayload(context, input);

	}

	public static String getCachedKey()
	{

            return cachedKey;

	}

	public static int getApiVersion() {

		return 1;

	}
}
