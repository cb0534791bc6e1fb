/*
 * Adds a bottom text, empty by default, to the shared key fields; build creates a DualLabelKey
 * that reads all of them.
 */
package com.zalvara.exafe.keysec.key;

public final class DualLabelKeyBuilder extends KeyBuilder<DualLabelKeyBuilder> {
	
	String bottomText;
	
	public DualLabelKeyBuilder(KeyType keyType) {
		super(keyType);
		
		bottomText = "";
	}
	
	public DualLabelKey build() {
		return new DualLabelKey(this);
	}
	
	public DualLabelKeyBuilder setBottomText(String text) {
		bottomText = text;
		
		return this;
	}
}
