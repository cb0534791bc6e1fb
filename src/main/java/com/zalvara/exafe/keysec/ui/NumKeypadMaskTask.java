/*
 * Timer task that posts an empty message to the keypad's timerHandler whenever the number field's
 * visible text does not end in an asterisk.
 */
package com.zalvara.exafe.keysec.ui;

import java.util.TimerTask;

final class NumKeypadMaskTask extends TimerTask {
	
	private NumKeypad keypad;

	NumKeypadMaskTask(NumKeypad mySS) {
		this.keypad = mySS;
	}

	public final void run() {
		String currentText = NumKeypad.inputField.getText().toString();
		if (!currentText.endsWith("*")) {
			keypad.timerHandler.sendEmptyMessage(0);
		}
	}

}
