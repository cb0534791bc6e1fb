/*
 * On a CustomCharKeypad, a long press on an image key labelled DELETE clears the input; returning
 * false leaves the press unconsumed.
 */
package com.zalvara.exafe.keysec.custom;

import android.view.View;

import com.zalvara.exafe.keysec.key.ImageKey;

final class DeleteLongClickListener implements View.OnLongClickListener {
	
	private CustomCharKeypad keypad;

	DeleteLongClickListener(CustomCharKeypad keypad) {
		this.keypad = keypad;
	}
	
	@Override
	public final boolean onLongClick(View view) {
		if (view instanceof ImageKey && "DELETE".equals(((ImageKey)view).getLabel())) {
		    keypad.onClear();
		}
		return false;
	}
	
}
