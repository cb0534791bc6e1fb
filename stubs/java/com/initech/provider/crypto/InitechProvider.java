/*
 * Stand-in for the outside crypto provider, which no registry serves: it registers, under its own
 * name, the algorithms that CryptoHelper and OtpGenerator ask for, each handed on to BouncyCastle.
 */
package com.initech.provider.crypto;

import java.security.Provider;
import java.security.Security;

public final class InitechProvider extends Provider {

	public static final String NAME = "Initech";

	private static final String BC = "org.bouncycastle.jcajce.provider.";

	public InitechProvider() {
		super(NAME, "1.0", "SEED, RSA, HMAC-SHA256/SHA1, SHA-256 and Hash DRBG over BouncyCastle");
		put("Cipher.SEED", BC + "symmetric.SEED$ECB");
		put("SecretKeyFactory.SEED", BC + "symmetric.SEED$KeyFactory");
		put("Cipher.RSA", BC + "asymmetric.rsa.CipherSpi$NoPadding");
		put("Mac.HMACwithSHA256", BC + "digest.SHA256$HashMac");
		put("SecretKeyFactory.HMACwithSHA256", BC + "digest.SHA256$KeyFactory");
		put("Mac.HMACwithSHA1", BC + "digest.SHA1$HashMac");
		put("MessageDigest.SHA256", BC + "digest.SHA256$Digest");
		put("SecureRandom.HASHDRBGSHA256", BC + "drbg.DRBG$Default");
	}

	/**
	 * Registers the provider after the platform's own.
	 */
	public static void addAsProvider(boolean first, boolean replace) {
		Security.addProvider(new InitechProvider());
	}
}
