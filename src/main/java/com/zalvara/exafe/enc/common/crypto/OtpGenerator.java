/*
 * Computes numeric one-time passwords from a hex secret and a hex counter using HMAC-SHA256 and
 * dynamic truncation. generate hands off to computeCode, which pads the counter to 16 hex digits,
 * converts both hex strings to bytes and truncates the MAC into a decimal code of the requested
 * length. It needs the provider that the static block registers.
 */
package com.zalvara.exafe.enc.common.crypto;

import com.zalvara.exafe.common.log.LogManager;
import com.initech.provider.crypto.InitechProvider;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

public final class OtpGenerator {

    static {
        if (Security.getProvider(InitechProvider.NAME) == null) {
            InitechProvider.addAsProvider(false, false);
        }
    }

    private OtpGenerator() {}

    /**
     * Indexed by the digit count, so only counts 0 to 8 are accepted; a larger count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] powersOfTen = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };

    public static String generate(String secret, String counterHex, String digits) {
        return computeCode(secret, counterHex, digits);
    }

    private static byte[] hexToBytes(String hexVal) {
        // The "10" prefix makes the first byte nonzero, so leading zero bytes survive; that byte
        // is then dropped. Example: "00ff" becomes 0x1000ff, giving bytes 10 00 ff and then 00 ff.
        byte[] biBytes = (new BigInteger("10" + hexVal, 16)).toByteArray();
        return Arrays.copyOfRange(biBytes, 1, biBytes.length);
    }

    private static byte[] hmacSha256(byte[] key, byte[] value) {
        byte[] hmac = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "HMACwithSHA256");
            SecretKey secretKey = SecretKeyFactory.getInstance("HMACwithSHA256", InitechProvider.NAME).generateSecret(keySpec);
            Mac mac = Mac.getInstance("HMACwithSHA256", InitechProvider.NAME);
            mac.init(secretKey);
            hmac = mac.doFinal(value);
        } catch (NoSuchAlgorithmException e) {
            LogManager.logException(e);
        } catch (InvalidKeyException e) {
            LogManager.logException(e);
        } catch (NoSuchProviderException e) {
            LogManager.logException(e);
        } catch (InvalidKeySpecException e) {
            LogManager.logException(e);
        }

        return hmac;
    }

    private static String computeCode(String secret, String movingFactor, String digits) {
        int digitsVal = Integer.decode(digits).intValue();
        String otp = null;
        byte[] val;

        while (movingFactor.length() < 16) {
            movingFactor = '0' + movingFactor;
        }

        val = hexToBytes(movingFactor);

        byte[] key = hexToBytes(secret);
        byte[] hmac = hmacSha256(key, val);

        if (hmac != null) {
            // The low four bits of the last MAC byte pick an offset from 0 to 15; with a 32-byte
            // SHA-256 MAC, offset+3 stays in range.
            int offset = (hmac[(hmac.length - 1)] & 0xF);
            // Masking the top byte with 0x7F clears the sign bit, so the 31-bit value is never
            // negative.
            int bin_code = (hmac[offset] & 0x7F) << 24 | (hmac[(offset + 1)] & 0xFF) << 16
                    | (hmac[(offset + 2)] & 0xFF) << 8 | hmac[(offset + 3)] & 0xFF;

            // Example: with 8 digits and bin_code 1234567, the remainder is 1234567, and it is
            // zero-padded to "01234567".
            otp = Integer.toString(bin_code % powersOfTen[digitsVal]);
            while (otp.length() < digitsVal) {
                otp = '0' + otp;
            }
        }

        // Null when the HMAC could not be computed.
        return otp;
    }
}
