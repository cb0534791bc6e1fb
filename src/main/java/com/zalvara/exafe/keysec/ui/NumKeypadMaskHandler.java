/*
 * On any message, rewrites the number field's visible text as one asterisk per stored plain digit,
 * masking the last typed digit.
 */
package com.zalvara.exafe.keysec.ui;

import android.os.Handler;
import android.os.Message;

import com.zalvara.exafe.enc.util.securityUtil;

public final class NumKeypadMaskHandler extends Handler  {
	public final void handleMessage(Message msg) {
		String msgStar = securityUtil.repeatStars(NumKeypad.inputField.getInputText().length());
		NumKeypad.inputField.setText(msgStar);
	}
}
