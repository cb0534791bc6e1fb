/*
 * Timer task that checks whether the character field's visible text ends in an asterisk. If it
 * does not, the task posts an empty message to the keypad's state handler, so the UI update runs
 * on that handler's thread.
 */
package com.zalvara.exafe.keysec.ui;

import java.util.TimerTask;

final class CharKeypadMaskTask extends TimerTask {
	private CharKeypad keypad;
	
	CharKeypadMaskTask(CharKeypad mySS) {
		this.keypad = mySS;
	}
	
	public final void run() {
		String currentText = CharKeypad.inputField.getText().toString();
		if (currentText.endsWith("*") == false) {
			keypad.state.sendEmptyMessage(0);
		}
	}
}
