/*
 * Carries only a key type, which build passes to a new BlankKey.
 */
package com.zalvara.exafe.keysec.key;

public final class BlankKeyBuilder {

	KeyType style;

	public BlankKeyBuilder() {}
	
	public BlankKeyBuilder(KeyType keyType) {
		style = keyType;
	}
	
	public BlankKey build() {
		return new BlankKey(this);
	}
}
