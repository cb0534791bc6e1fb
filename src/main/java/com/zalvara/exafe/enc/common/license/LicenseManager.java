/*
 * Fixed answers that securityUtil.verifyKeySecLicense and any other caller read. None of them
 * depends on any state or input, so every call gives the same result.
 */
package com.zalvara.exafe.enc.common.license;

/**
 * The keypads' licence. Its source and form are not part of this program and no licence is made
 * here, so none ever verifies: no valid licence, no E2E, type 0.
 */
public class LicenseManager {

	public static boolean isValid() {
		return false;
	}

	/** Whether the licence allows E2E encryption. */
	public static boolean isEncrypted() {
		return false;
	}

	/** 0 none, 1 plain, 2 plain and hash, 3 E2E too. */
	public static int getLicenseType() {
		return 0;
	}
}
