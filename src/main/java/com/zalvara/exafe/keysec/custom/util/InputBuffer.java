/*
 * Exposes the text and character count of a string builder that starts empty.
 */
package com.zalvara.exafe.keysec.custom.util;

public final class InputBuffer {
	private StringBuilder buffer = new StringBuilder("");
	
	public final String getText()
	{
		return buffer.toString();
	}
	public final int length() {
		return buffer.toString().length();
	}
}
