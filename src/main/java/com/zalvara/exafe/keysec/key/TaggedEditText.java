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
		// Starts empty rather than null, so getInputText returns null only after setInputText(null).
		extra = "";
	}
	
	public String getInputText() {
		return extra;
	}

	public void setInputText(String text) {
		extra = text;
	}
}
