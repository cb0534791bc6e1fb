/*
 * Wraps the app's cryptographic calls, all routed through one JCA provider that the static block
 * registers on first use. Keys and ciphertext enter and leave as strings through
 * securityUtil.encode/decode. The public methods (license-checked key generation, time-based OTP,
 * RSA public-key loading and encryption, SEED encryption, hashing and HMAC) delegate to a few
 * private helpers; cipherData does the symmetric work. Most failures are logged and turn into a
 * null or blank value; encryptSeed and encryptRsa then report error 1102 through ExafeException.
 */
package com.zalvara.exafe.enc.common.crypto;

import android.content.Context;
import android.util.Log;

import com.zalvara.exafe.common.CommonAPIManager;
import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.common.exception.handler.ErrorHandler;
import com.zalvara.exafe.common.log.LogManager;
import com.zalvara.exafe.enc.common.license.LicenseManager;
import com.zalvara.exafe.enc.util.securityUtil;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import com.initech.cryptox.util.Base64Util;
import com.initech.provider.crypto.InitechProvider;
import com.initech.provider.crypto.cipher.AriaKey;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

public final class CryptoHelper {

    static {
        // Registers the provider only if it is absent, so every getInstance call that names
        // InitechProvider.NAME can resolve, whichever of this class or OtpGenerator loads first.
        if (Security.getProvider(InitechProvider.NAME) == null) {
            InitechProvider.addAsProvider(false, false);
        }
    }

    public static String createRandomKey(Context context) throws ExafeException {
        // Key generation is refused with error 1301 until the license check passes.
        if (!LicenseManager.isValid()) {
            throw new ExafeException(context, 1301, ErrorHandler.getErrorMessage(1301));
        }

        // Asks for 16 random bytes; if generateAriaKey cannot build the key it returns null, and
        // that null is what gets encoded.
        return securityUtil.encode(context, generateAriaKey(16));
    }

    public static String generateOtp(String seed) {
        // The time step is the E2E version number read as seconds; a zero value would make the
        // division below throw ArithmeticException.
        int intervalMS = CommonAPIManager.getE2eVersion() * 1000;
        long currentTime = System.currentTimeMillis();

        // Example: with an interval of 30000 ms and a current time of 90000 ms, the step is 3,
        // giving "3", which is padded to "0000000000000003" as the 16-digit counter.
        String hexTime = Long.toHexString(currentTime / intervalMS).toUpperCase();
        while (hexTime.length() < 16) {
            hexTime = "0" + hexTime;
        }

        // Always requests an 8-digit code from the seed and the counter.
        return OtpGenerator.generate(seed, hexTime, "8");
    }

    public static PublicKey loadPublicKey(Context context, String key) {
        PublicKey pubKey = null;

        try {
            // The key string goes through securityUtil.decode before it is parsed as an X.509
            // SubjectPublicKeyInfo.
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(securityUtil.decode(context, key));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            try {
                pubKey = keyFactory.generatePublic(publicKeySpec);
            } catch (InvalidKeySpecException e) {
                LogManager.logException(e);
            }
        } catch (ExafeException e) {
            LogManager.logException(e);
        } catch (NoSuchAlgorithmException e) {
            LogManager.logException(e);
        }

        // Stays null if decoding or parsing failed; the exception is only logged, so callers must
        // check for null.
        return pubKey;
    }

    private static boolean isFeedbackMode(String feedbackMode) {
        // Null and unknown names give false; the match ignores case, and "ECB" is not in the list.
        return feedbackMode != null
                && (feedbackMode.equalsIgnoreCase("CBC")
                        || feedbackMode.equalsIgnoreCase("CFB")
                        || feedbackMode.equalsIgnoreCase("CFB16")
                        || feedbackMode.equalsIgnoreCase("CFB32")
                        || feedbackMode.equalsIgnoreCase("CFB64")
                        || feedbackMode.equalsIgnoreCase("CFB128")
                        || feedbackMode.equalsIgnoreCase("OFB")
                        || feedbackMode.equalsIgnoreCase("OFB16")
                        || feedbackMode.equalsIgnoreCase("OFB32")
                        || feedbackMode.equalsIgnoreCase("OFB64") || feedbackMode.equalsIgnoreCase("OFB128"));
    }

    public static SecureRandom createSecureRandom() {
        try {
            // Any lookup failure becomes an unchecked RuntimeException, so key generation stops
            // here instead of using a default generator.
            return SecureRandom.getInstance("HASHDRBGSHA256", InitechProvider.NAME);

        } catch (Exception e) {
            throw new RuntimeException("HASHDRBGSHA256 Failed", e);
        }
    }

    public static String encodeBase64(byte[] encrypted) {
        String result = null;

        try {
            // The encoded bytes become a String through the platform default charset and are
            // trimmed; an IOException is logged and leaves null.
            result = new String(Base64Util.encode(encrypted)).trim();
        } catch (IOException e) {
            LogManager.logException(e);
        }

        return result;
    }

    public static String decodeBase64(byte[] encrypted) {
        String result = null;

        try {
            // Returns the decoded bytes read as text in the default charset, not raw bytes, so it
            // only suits content that is really text.
            result = new String(Base64Util.decode(encrypted)).trim();
        } catch (IOException e) {
            LogManager.logException(e);
        }

        return result;
    }

    // 1. SEED 데이터 암호화 ( KISA SEED 알고리즘, CBC 모드 )
    public static String encryptSeed(Context context, String key, String usersl, String charsetName) throws ExafeException {
        String result = "";

        try {
            // These checks throw ExafeException, which the catch clauses below do not handle, so
            // blank key (1003), message (1101) or charset (1201) reach the caller directly.
            if (!securityUtil.isNotBlank(key)) {
                throw new ExafeException(context, 1003, ErrorHandler.getErrorMessage(1003));
            }
            if (!securityUtil.isNotBlank(usersl)) {
                throw new ExafeException(context, 1101, ErrorHandler.getErrorMessage(1101));
            }
            if (!securityUtil.isNotBlank(charsetName)) {
                throw new ExafeException(context, 1201, ErrorHandler.getErrorMessage(1201));
            }

            String mode = "CBC";

            // The plaintext is turned into bytes in the caller's charset, encrypted as
            // "SEED/CBC/PKCS5Padding" with the decoded key, and the ciphertext is encoded back
            // into a string.
            result = securityUtil.encode(context, cipherData(context, true, "SEED", mode, securityUtil.decode(context, key), usersl.getBytes(charsetName)));

        } catch (IllegalStateException e) {
            LogManager.logException(e);
        } catch (UnsupportedEncodingException e) {
            LogManager.logException(e);
        }

        // Any failure that leaves the result blank is reported as one error, 1102.
        if (!securityUtil.isNotBlank(result)) {
            throw new ExafeException(context, 1102, ErrorHandler.getErrorMessage(1102));
        }

        return result;
    }

    public static String encryptRsa(Context context, PublicKey key, String msg) {
        try {
            String result = "";

            try {
                if (key == null) {
                    throw new ExafeException(context, 1002, ErrorHandler.getErrorMessage(1002));
                }

                if (!securityUtil.isNotBlank(msg)) {
                    throw new ExafeException(context, 1101, ErrorHandler.getErrorMessage(1101));
                }

                byte[] iv = securityUtil.decode(context, "61b92ed53581089d2f1b7fb774f29386");
                IvParameterSpec ivParam = new IvParameterSpec(iv);
                // isFeedbackMode returns false for "ECB", so the cipher below is started without
                // the IV.
                boolean isFeedback = isFeedbackMode("ECB");

                // The message is expected in securityUtil's encoded form; it is decoded and its
                // raw bytes are encrypted.
                byte[] contents = securityUtil.decode(context, msg);

                Cipher cip = Cipher.getInstance("RSA/ECB/PKCS1Padding", InitechProvider.NAME);
                if (isFeedback) {
                    cip.init(Cipher.ENCRYPT_MODE, key, ivParam);
                } else {
                    cip.init(Cipher.ENCRYPT_MODE, key);
                }

                byte[] encryptedData = cip.doFinal(contents);

                result = securityUtil.encode(context, encryptedData);

            } catch (NoSuchAlgorithmException e) {
                LogManager.logException(e);
            } catch (NoSuchProviderException e) {
                LogManager.logException(e);
            } catch (InvalidKeyException e) {
                LogManager.logException(e);
            } catch (IllegalBlockSizeException e) {
                LogManager.logException(e);
            } catch (BadPaddingException e) {
                LogManager.logException(e);
            } catch (NoSuchPaddingException e) {
                LogManager.logException(e);
            } catch (InvalidAlgorithmParameterException e) {
            }

            // A blank result after a swallowed crypto exception becomes error 1102.
            if (!securityUtil.isNotBlank(result)) {
                throw new ExafeException(context, 1102, ErrorHandler.getErrorMessage(1102));
            }

            return result;
        } catch (Throwable t) {
            // The catch-all passes the checked ExafeException through rethrow, letting it escape
            // even though the method declares no throws clause.
            throw rethrow(t);
        }
    }

    public static byte[] generateAriaKey(int size) {
        byte[] randomBytes = new byte[size];

        SecureRandom random = createSecureRandom();
        // Randomness comes from the provider's SHA-256 hash DRBG; if it is unavailable,
        // createSecureRandom throws instead of returning.
        random.nextBytes(randomBytes);

        byte[] keyInBytes = null;
        AriaKey secKey;

        try {
            secKey = new AriaKey(randomBytes);
        } catch (Exception e) {
            // If the provider rejects the bytes as a key, null is returned instead of an
            // exception.
            return keyInBytes;
        }
        keyInBytes = secKey.getEncoded();

        return keyInBytes;
    }

    /**
     * Runs one symmetric encrypt or decrypt and returns null on any failure, since every exception
     * is caught and logged.
     */
    private static byte[] cipherData(Context context, boolean bEncrypt, String algorithm, String feedbackMode, byte[] keyBytes, byte[] data) {
        byte[] retData = null;

        try {
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, algorithm);
            SecretKey secretKey = SecretKeyFactory.getInstance(algorithm, InitechProvider.NAME).generateSecret(keySpec);
            String padding = null;

            // Block modes ECB and CBC get PKCS5 padding; stream-like CFB and OFB variants, and any
            // other name, get NoPadding. Example: "SEED" with "CBC" builds
            // "SEED/CBC/PKCS5Padding".
            if ("ECB".equalsIgnoreCase(feedbackMode) || "CBC".equalsIgnoreCase(feedbackMode)) {
                padding = "PKCS5Padding";
            } else {
                padding = "NoPadding";
            }

            String cipherKey = algorithm + "/" + feedbackMode + "/" + padding;
            byte[] iv = securityUtil.decode(context, "61b92ed53581089d2f1b7fb774f29386");
            IvParameterSpec ivParam = new IvParameterSpec(iv);

            // Only feedback modes take the fixed IV; other modes are started with the key alone.
            boolean bFeedback = isFeedbackMode(feedbackMode);

            Log.d("zalvara", "E2E 암호화 메세지(서버리턴) : [" + data + "]");

            if (bEncrypt) {
                Cipher cipher = Cipher.getInstance(cipherKey, InitechProvider.NAME);
                if (bFeedback) {
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParam);
                } else {
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                }
                retData = cipher.doFinal(data);
            } else {
                Cipher cipher = Cipher.getInstance(cipherKey, InitechProvider.NAME);

                if (bFeedback) {
                    cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParam);
                } else {
                    cipher.init(Cipher.DECRYPT_MODE, secretKey);
                }
                retData = cipher.doFinal(data);
            }

        } catch (Exception e) {
            LogManager.logException(e);
        }

        Log.d("zalvara", "E2E 복호화 메세지(서버리턴) : [" + retData + "]");
        return retData;
    }

    public static String hashSha256(Context context, String input) {

        String hashHex = "";
        MessageDigest digest;

        try {
            // The input is turned into bytes with the platform default charset, so the hash of
            // non-ASCII text depends on that charset.
            digest = MessageDigest.getInstance("SHA256", InitechProvider.NAME);
            digest.update(input.getBytes());
            byte[] byteData = digest.digest();
            hashHex = securityUtil.encode(context, byteData);

        } catch (Exception e) {
        }

        // Any exception leaves the empty string as the result.
        return hashHex;
    }

    public static byte[] hmacSha1(byte[] message, byte[] secret) {
        byte[] digest = null;

        try {
            Mac mac = Mac.getInstance("HMACwithSHA1", InitechProvider.NAME);
            // The raw secret bytes become the MAC key directly; a listed exception is logged and
            // leaves the result null.
            mac.init(new SecretKeySpec(secret, "HMACwithSHA1"));
            digest = mac.doFinal(message);
        } catch (NoSuchAlgorithmException e) {
            LogManager.logException(e);
        } catch (InvalidKeyException e) {
            LogManager.logException(e);
        } catch (NoSuchProviderException e) {
            LogManager.logException(e);
        }

        return digest;
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast is never checked, and T is inferred as an unchecked type at
        // the call site, so the compiler demands no throws clause; the RuntimeException return
        // type lets callers write "throw rethrow(t)".
        throw (T) thrown;
    }
}
