/*
 * Shared builder state: a key type, a text that is empty by default, and an optional owning key.
 * The recursive type parameter lets setKey and setText return the concrete subclass, so chained
 * calls keep that subclass's own setters.
 */
package com.zalvara.exafe.keysec.key;

public abstract class KeyBuilder<T extends KeyBuilder<T>> {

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
	public final T setKey(LabelKey key) {
		this.key = key;
		
		return self();
	}
	
	public final T setText(String text) {
		this.text = text;
		
		return self();
	}

	@SuppressWarnings("unchecked")
	private T self() {
		return (T) this;
	}
}
