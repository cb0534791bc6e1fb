/*
 * Forwards a click to the keypad's backspace handling, then plays the key sound.
 */
package com.zalvara.exafe.keysec.custom;

import android.view.View;

import com.zalvara.exafe.keysec.security.SoundPlayer;

final class DeleteClickListener implements View.OnClickListener {
	
	private CustomNumKeypad keypad;

	DeleteClickListener(CustomNumKeypad keypad) {
		this.keypad = keypad;
	}
	
	@Override
	public final void onClick(View view) {
		keypad.onBackspace();
		SoundPlayer.playSound();
	}
	
}
