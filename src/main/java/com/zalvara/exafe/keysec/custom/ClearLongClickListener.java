/*
 * A long press clears the keypad's input and plays the key sound; returning false leaves the press
 * unconsumed, so the view's click listener also fires on release.
 */
package com.zalvara.exafe.keysec.custom;

import android.view.View;

import com.zalvara.exafe.keysec.security.SoundPlayer;

final class ClearLongClickListener implements View.OnLongClickListener {
	
	private CustomNumKeypad keypad;

	ClearLongClickListener(CustomNumKeypad keypad) {
		this.keypad = keypad;
	}
	
	@Override
	public final boolean onLongClick(View view) {
		keypad.onClear();
		SoundPlayer.playSound();
		return false;
	}
	
}
