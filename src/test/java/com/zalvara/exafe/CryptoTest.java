/*
 * Checks the E2E crypto helpers against the JDK. Without a licence, the public entry points must
 * refuse, so the helpers they use are tested directly. These are session key generation and hex
 * encoding, the time-based OTP against a local HMAC-SHA256 computation, seed encryption's
 * determinism and key dependence, RSA wrapping of the session key, and SHA-256 of abc. The context
 * comes from a launched Page activity.
 */
package com.zalvara.exafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.fentenex.friendm.Page;
import com.zalvara.exafe.common.CommonAPIManager;
import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.e2e.api.E2EApiManager;
import com.zalvara.exafe.enc.common.crypto.CryptoHelper;
import com.zalvara.exafe.enc.common.crypto.OtpGenerator;
import com.zalvara.exafe.enc.util.securityUtil;

import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * E2E and its crypto. No licence is valid, so encryption stops at its check; the tests go on with
 * the code that runs after it, as E2EApiManager puts the payload together.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

	private final Activity context = new Page().activity;

	/** RFC 4226 dynamic truncation over HMAC-SHA256, 8 digits. */
	private static String otp(byte[] key, long counter) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		// The counter is hashed as 8 big-endian bytes, which is ByteBuffer's default order.
		byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
		// The low four bits of the last hash byte pick an offset from 0 to 15. The four bytes
		// there, with the top bit cleared, form a 31-bit number, and its last eight decimal
		// digits, zero-padded, are the code.
		int offset = hash[hash.length - 1] & 0xF;
		int binary = ((hash[offset] & 0x7F) << 24) | ((hash[offset + 1] & 0xFF) << 16) | ((hash[offset + 2] & 0xFF) << 8) | (hash[offset + 3] & 0xFF);
		return String.format("%08d", binary % 100000000);
	}

	@Test
	public void encryptionStaysBehindTheLicence() throws Exception {
		// Each call must throw ExafeException whose message carries the licence wording. Returning
		// normally fails the test, and any other exception fails it too.
		for (ThrowingCall call : new ThrowingCall[] {() -> E2EApiManager.encryptPayload(context, "1234"),
				() -> CommonAPIManager.getE2EData(context, "1234"), () -> CryptoHelper.createRandomKey(context)}) {
			try {
				call.run();
				fail("encrypted without a licence");
			} catch (ExafeException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("라이선스"));
			}
		}
	}

	interface ThrowingCall {
		void run() throws Exception;
	}

	@Test
	public void payloadPartsAsTheManagerBuildsThem() throws Exception {
		String sessionKey = securityUtil.encode(context, CryptoHelper.generateAriaKey(16));
		// 16 random bytes encode to 32 lowercase hex digits, and two separate draws must differ.
		assertTrue(sessionKey, sessionKey.matches("[0-9a-f]{32}"));
		assertNotEquals(sessionKey, securityUtil.encode(context, CryptoHelper.generateAriaKey(16)));

		// The step length in seconds is whatever getE2eVersion returns, so the counter is the
		// current milliseconds divided by that value times 1000.
		long step = System.currentTimeMillis() / (CommonAPIManager.getE2eVersion() * 1000L);
		String totp = CryptoHelper.generateOtp(sessionKey);
		byte[] key = securityUtil.decode(context, sessionKey);
		// Either the current step or the next one is accepted, since the step can turn over
		// between reading the clock here and inside generateOtp.
		assertTrue(totp.equals(otp(key, step)) || totp.equals(otp(key, step + 1)));
		// The counter string is read as hex, so 0000000000001234 is 0x1234, and the code must
		// match the local helper's 8 digits.
		assertEquals(otp(key, 0x1234), OtpGenerator.generate(sessionKey, "0000000000001234", "8"));

		String data = CryptoHelper.encryptSeed(context, sessionKey, "1234", "UTF-8");
		// Four bytes of input give 32 hex digits, one 16-byte block. The same key must give the
		// same output, and a freshly generated key a different one.
		assertTrue(data, data.matches("[0-9a-f]{32}"));
		assertEquals(data, CryptoHelper.encryptSeed(context, sessionKey, "1234", "UTF-8"));
		assertNotEquals(data, CryptoHelper.encryptSeed(context, securityUtil.encode(context, CryptoHelper.generateAriaKey(16)), "1234", "UTF-8"));

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		// The public key goes in as hex of its X.509 encoding. Decrypting with the private key
		// under PKCS1 padding must return the raw session key bytes.
		String encInfo = CryptoHelper.encryptRsa(context,
				CryptoHelper.loadPublicKey(context, securityUtil.encode(context, pair.getPublic().getEncoded())), sessionKey);
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		assertArrayEquals(key, rsa.doFinal(securityUtil.decode(context, encInfo)));
	}

	@Test
	public void hashSha256() {
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", CryptoHelper.hashSha256(context, "abc"));
	}
}
