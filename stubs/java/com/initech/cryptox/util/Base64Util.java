/*
 * Stand-in for the outside crypto provider's Base64 helper, handed on to BouncyCastle.
 */
package com.initech.cryptox.util;

import java.io.IOException;

import org.bouncycastle.util.encoders.Base64;

public final class Base64Util {

	public static byte[] encode(byte[] data) throws IOException {
		return Base64.encode(data);
	}

	public static byte[] decode(byte[] data) throws IOException {
		try {
			return Base64.decode(data);
		} catch (RuntimeException e) {
			throw new IOException(e);
		}
	}
}
