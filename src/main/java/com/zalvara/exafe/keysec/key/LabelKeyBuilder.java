package com.zalvara.exafe.keysec.key;

import android.graphics.drawable.Drawable;

public final class LabelKeyBuilder extends KeyBuilder<LabelKeyBuilder> {
	
	float textSize;
	
	float landscapeTextSize;
	
	Drawable background;
	
	String text2;
	
	String colorName;
	
	int backgroundRes;

	public LabelKeyBuilder(KeyType keyType) {
		super(keyType);
		
		textSize = 0f;
		landscapeTextSize = 0f;
		background = null;
		// Empty display text and color mean the label is shown in its style's color.
		text2 = "";
		colorName = "";
		backgroundRes = 0;
	}
	
	public LabelKey build() {
		return new LabelKey(this);
	}
	
	/**
	 * Sizes are in sp; passing 0 for both keeps the style's default sizes.
	 */
	public LabelKeyBuilder setTextSize(float portraitTextSize, float landscapeTextSize) {
		this.textSize = portraitTextSize;
		this.landscapeTextSize = landscapeTextSize;
		
		return this;
	}
	
	/*
	 * sets the background of the key
	 * @param Drawable bg
	 */
	public LabelKeyBuilder setBackground(Drawable bg) {
		background = bg;
		
		return this;
	}
	
	/*
	 * sets the text shown instead of the label
	 * @param String text
	 */
	public LabelKeyBuilder setText2(String text) {
		text2 = text;
		
		return this;
	}
	
	/*
	 * sets the text color of the label
	 * @param String color
	 */
	public LabelKeyBuilder setColor(String color) {
		colorName = color;
		
		return this;
	}
}
