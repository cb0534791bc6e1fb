/*
 * On any message, rewrites the character keypad's visible field text as one asterisk per character
 * of the stored plain input. This hides the most recently typed character.
 */
package com.zalvara.exafe.keysec.ui;

import android.os.Handler;
import android.os.Message;

import com.zalvara.exafe.enc.util.securityUtil;

public final class CharKeypadMaskHandler extends Handler  {
	public final void handleMessage(Message msg) {
		String msgStar = securityUtil.repeatStars(CharKeypad.inputField.getInputText().length());
		CharKeypad.inputField.setText(msgStar);
	}
}
