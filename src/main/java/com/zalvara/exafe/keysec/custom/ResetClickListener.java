/*
 * Forwards a click to the keypad's reset handling, which reorders and re-lays out the digit keys,
 * then plays the key sound.
 */
package com.zalvara.exafe.keysec.custom;

import android.view.View;

import com.zalvara.exafe.keysec.security.SoundPlayer;

final class ResetClickListener implements View.OnClickListener {
	
	private CustomNumKeypad keypad;

	ResetClickListener(CustomNumKeypad keypad) {
		this.keypad = keypad;
	}
	
	@Override
	public final void onClick(View view) {
		keypad.onReset();
		SoundPlayer.playSound();
	}
	
}
