package com.zalvara.exafe.keysec.key;

public abstract class KeyBuilder {

	protected KeyType style;
	protected String text;
	protected LabelKey key;
	
	protected KeyBuilder(KeyType keyType) {
		style = keyType;
		text = "";
		key = null;
	}
	
	/*
	 * attach the key that this new key will belong to
	 */
	public final Object setKey(LabelKey key) {
		this.key = key;
		
		return this;
	}
	
	/**
	 * Both setters return Object, so chaining into a subclass setter needs a cast.
	 */
	public final Object setText(String text) {
		this.text = text;
		
		return this;
	}
}
