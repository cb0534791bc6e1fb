/*
 * Long-pressing the DELETE image key on the character keypad wipes both the stored plain input and
 * the masked text shown in the shared static field. The press is never consumed.
 */
package com.zalvara.exafe.keysec.ui;

import android.view.View;

import com.zalvara.exafe.keysec.key.ImageKey;

final class CharKeypadLongClickListener implements View.OnLongClickListener {
	public final boolean onLongClick(final View view) {
		if (view instanceof ImageKey) {
			ImageKey keyView = (ImageKey)view;
			
			if ("DELETE".equals(keyView.getLabel())) {
				CharKeypad.inputField.setInputText("");
				CharKeypad.inputField.setText("");
			}
		}
		
		return false;
	}
}
