/*
 * Forwards a click to the keypad's confirm handling, then plays the key sound.
 */
package com.zalvara.exafe.keysec.custom;

import android.view.View;

import com.zalvara.exafe.keysec.security.SoundPlayer;

final class EnterClickListener implements View.OnClickListener {
	
	private CustomNumKeypad keypad;

	EnterClickListener(CustomNumKeypad keypad) {
		this.keypad = keypad;
	}
	
	@Override
	public final void onClick(View view) {
		keypad.onConfirm();
		SoundPlayer.playSound();
	}
	
}
