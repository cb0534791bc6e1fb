package com.zalvara.exafe.keysec.key;

import android.content.Context;
import android.widget.EditText;

/*
 * This is a custom EditText that holds an extra text value.
 */
public final class TaggedEditText extends EditText {
	
	//holds the extra text
	private String extra;

	public TaggedEditText(Context context) {
		super(context);
		// Starts empty rather than null, so getExtra returns null only after setExtra(null).
		extra = "";
	}
	
	public String getExtra() {
		return extra;
	}

	public void setExtra(String text) {
		extra = text;
	}
}
