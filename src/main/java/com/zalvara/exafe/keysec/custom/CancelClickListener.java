/*
 * Forwards a click to the keypad's cancel handling, then plays the key sound.
 */
package com.zalvara.exafe.keysec.custom;

import android.view.View;

import com.zalvara.exafe.keysec.security.SoundPlayer;

final class CancelClickListener implements View.OnClickListener {
	
	private CustomNumKeypad keypad;

	CancelClickListener(CustomNumKeypad keypad) {
		this.keypad = keypad;
	}
	
	@Override
	public final void onClick(View view) {
		keypad.onCancel();
		SoundPlayer.playSound();
	}
	
}
