/*
 * Gives each kind of keypad key its background drawable, built by Tool_App helpers and set on the
 * key view. Character and top keys share one pressable drawable, option keys use the normal button
 * drawable, blanks get one flat rounded colour and popups a bordered rounded one.
 */
package com.zalvara.exafe.keysec.key;

import android.graphics.drawable.Drawable;

import com.zalvara.exafe.common.core.Tool_App;

/**
 * The kind of a key, which gives it its background. Custom keys set their own.
 */
public enum KeyType {
	Custom, Popup, Top, MidChar, Bot_Option, Num_Char, Num_Blank, Num_Option, Top_Blank, Mid_Blank;

	public void apply(AbstractKey key) {
		Drawable background;
		switch (this) {
		case Popup:
			background = Tool_App.createRoundedDrawableWithBorder(8, "#FFFFFF", "#8E939A");
			break;
		case Top:
		case MidChar:
		case Num_Char:
			background = Tool_App.createPressableDrawable(6, "#FFFFFF", "#B0B4BA", "#E2E5EA", "#8E939A");
			break;
		case Bot_Option:
		case Num_Option:
			background = Tool_App.getNormalButtonDrawable();
			break;
		case Num_Blank:
		case Top_Blank:
		case Mid_Blank:
			background = Tool_App.createRoundedDrawable(6, "#C3C7CD");
			break;
		default:
			// Nothing is set here, so calling apply on a Custom key leaves its background
			// untouched.
			return;
		}
		Tool_App.setViewBackground(key, background);
	}
}
