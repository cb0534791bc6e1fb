package com.zalvara.exafe.keysec.custom;

import android.view.View;

import com.zalvara.exafe.keysec.key.KeyView;
import com.zalvara.exafe.keysec.security.SoundPlayer;

final class KeyClickListener implements View.OnClickListener {
	
	private CustomNumKeypad keypad;

	KeyClickListener(CustomNumKeypad keypad) {
		this.keypad = keypad;
	}
	
	@Override
	public final void onClick(View view) {
		// view must be a KeyView; its label is the text entered.
		String input = ((KeyView)view).getLabel();
        
		keypad.onKeyInput(input);
        SoundPlayer.playSound();
	}
	
}
