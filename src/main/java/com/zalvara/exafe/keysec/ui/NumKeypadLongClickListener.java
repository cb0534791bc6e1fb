/*
 * Long-pressing the DELETE image key on the number keypad clears the stored plain digits and the
 * masked display text together. Other keys are left alone, and the long press is never consumed.
 */
package com.zalvara.exafe.keysec.ui;

import android.view.View;

import com.zalvara.exafe.keysec.key.ImageKey;

final class NumKeypadLongClickListener  implements View.OnLongClickListener {
	public final boolean onLongClick(final View view) {
		// delete 버튼만 long click 제한
		if (view instanceof ImageKey) {
			ImageKey keyView = (ImageKey)view;

			if ("DELETE".equals(keyView.getLabel())) {
				NumKeypad.inputField.setInputText("");
				NumKeypad.inputField.setText("");
			}
		}

		return false;
	}
}
