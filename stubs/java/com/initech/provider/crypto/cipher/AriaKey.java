/*
 * Stand-in for the outside crypto provider's ARIA key: a key of 128, 192 or 256 bits.
 */
package com.initech.provider.crypto.cipher;

import java.security.InvalidKeyException;
import java.util.Arrays;

public final class AriaKey {

	private final byte[] key;

	public AriaKey(byte[] key) throws InvalidKeyException {
		if (key.length != 16 && key.length != 24 && key.length != 32) {
			throw new InvalidKeyException("ARIA key of " + key.length + " bytes");
		}
		this.key = Arrays.copyOf(key, key.length);
	}

	public byte[] getEncoded() {
		return Arrays.copyOf(key, key.length);
	}
}
