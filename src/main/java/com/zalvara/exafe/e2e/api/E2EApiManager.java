/*
 * Builds an encrypted payload for a string. A random session key encrypts the value, an RSA public
 * key built from a hex string encrypts that session key, and an OTP derived from the session key
 * is sent alongside. The session key, OTP and public key are static state shared by encryptPayload
 * and initialize, so calls from any thread share them. Each failed check throws an ExafeException,
 * which also shows an error dialog.
 */
package com.zalvara.exafe.e2e.api;

import android.content.Context;

import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.common.exception.handler.ErrorHandler;
import com.zalvara.exafe.common.log.LogManager;
import com.zalvara.exafe.enc.common.crypto.CryptoHelper;
import com.zalvara.exafe.enc.common.license.LicenseManager;
import com.zalvara.exafe.enc.util.securityUtil;

import java.security.PublicKey;

public class E2EApiManager {

    private static int timeoutSeconds = 60;
    private static PublicKey publicKey = null;
    private static String sessionKey = null;
    private static String totp = null;

    public static int getTimeout() {
        return timeoutSeconds;
    }

    public static String encryptPayload(Context context, String value) throws ExafeException {

        // initialize runs first on every call, so each payload gets a fresh session key unless the
        // license check returns false.
        initialize(context);

        if (!LicenseManager.isValid()) throw new ExafeException(context, 1301, ErrorHandler.getErrorMessage(1301));

        // When the license isn't marked encrypted, the exception is created, which shows its
        // dialog, and then logged, and encryption continues.
        if (!LicenseManager.isEncrypted()) {
            try {
                throw new ExafeException(context, 2008, ErrorHandler.getErrorMessage(2008));
            } catch (ExafeException ex) {
                LogManager.logException(ex);
            }
        }
        // A missing key or OTP, left when initialize returned early, triggers another initialize;
        // otherwise the OTP is recomputed from the current session key.
        if (sessionKey == null || totp == null)
            initialize(context);
        else
            totp = CryptoHelper.generateOtp(sessionKey);

        if (!securityUtil.isNotBlank(value))
            throw new ExafeException(context, 1101, ErrorHandler.getErrorMessage(1101));

        // The value is encrypted with the session key, passing "UTF-8" as the charset name.
        String retVal = CryptoHelper.encryptSeed(context, sessionKey, value, "UTF-8");

        if (!securityUtil.isNotBlank(retVal))
            throw new ExafeException(context, 1102, ErrorHandler.getErrorMessage(1102));

        if (publicKey == null)
            throw new ExafeException(context, 1002, ErrorHandler.getErrorMessage(1002));

        String encInfo = CryptoHelper.encryptRsa(context, publicKey, sessionKey);

        if (!securityUtil.isNotBlank(encInfo))
            throw new ExafeException(context, 1004, ErrorHandler.getErrorMessage(1004));

        // Shape: "ENCINFO:" plus the RSA-encrypted session key, "@TOTP:" plus the OTP, and
        // "@DATA:" plus the encrypted value.
        String payload = "ENCINFO:" + encInfo + "@TOTP:" + totp + "@DATA:" + retVal;

        if (!securityUtil.isNotBlank(payload))
            throw new ExafeException(context, 1104, ErrorHandler.getErrorMessage(1104));

        return payload;
    }

    private static void initialize(Context context) throws ExafeException
    {
        try{
            // A false result returns without touching the session key, OTP or public key.
            if (!securityUtil.verifyKeySecLicense()) return;
        }
        catch(ExafeException e)
        {}
        if(!securityUtil.isNotBlank("30820122300d06092a864886f70d01010105000382010f003082010a0282010100b3c9302e6bc4ecaab7936759fcb1dd2388a1493ca82dc88344bdf32f308f51d0c0182a4148e4c9a9ebed30ead51b14778af3ccf4d44391d15d05f026cfa661a88f7d52891615b6821f7870ed2209337a210dd27682b34cb4f2a6dcf4d093bb4aad3a41e38b17c40734d062992ef0663055cd607f542a89e924209dcdfee61b6f5fbf478f6b0f24dc7e9be1b8fae085f79dca7cfec9bb63031c16e98520fcd6add4a38339fabdbada567b07e88b6aeb04d15d8bd9c4ab83719aed5d8a0baf7cb7f2bda18e9d0c87bbc02276797362c131b549f0dc6b06844428f7d4f0fec980f41ca30d9860d41387b73f891aac733b210330fbba347c2c6245a631f2c345e5c10203010001"))
            throw new ExafeException(context, 1001, ErrorHandler.getErrorMessage(1001));
        // Each full pass replaces the session key and OTP left by earlier calls.
        sessionKey = CryptoHelper.createRandomKey(context);
        totp = CryptoHelper.generateOtp(sessionKey);
        publicKey = CryptoHelper.loadPublicKey(context, "30820122300d06092a864886f70d01010105000382010f003082010a0282010100b3c9302e6bc4ecaab7936759fcb1dd2388a1493ca82dc88344bdf32f308f51d0c0182a4148e4c9a9ebed30ead51b14778af3ccf4d44391d15d05f026cfa661a88f7d52891615b6821f7870ed2209337a210dd27682b34cb4f2a6dcf4d093bb4aad3a41e38b17c40734d062992ef0663055cd607f542a89e924209dcdfee61b6f5fbf478f6b0f24dc7e9be1b8fae085f79dca7cfec9bb63031c16e98520fcd6add4a38339fabdbada567b07e88b6aeb04d15d8bd9c4ab83719aed5d8a0baf7cb7f2bda18e9d0c87bbc02276797362c131b549f0dc6b06844428f7d4f0fec980f41ca30d9860d41387b73f891aac733b210330fbba347c2c6245a631f2c345e5c10203010001");
        if (publicKey == null)
            throw new ExafeException(context, 1002,
                    ErrorHandler.getErrorMessage(1002));

    }
}
