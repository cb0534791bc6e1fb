/*
 * Holds the keypads' fixed look and key layout as static constants, plus two static fields that
 * can change: the hint type and the last UI type. The colour strings, sizes and image names
 * describe each part of the keypad screen. The label arrays give the rows of the number keypad and
 * of the lower, upper and special character sets. getResImgID turns an image name into a drawable
 * id through the app context that Tool_App holds, so that context must be set before the method is
 * called.
 */
package com.zalvara.exafe.config;

import com.zalvara.exafe.common.core.Tool_App;

/**
 * The keypads' settings: colours (#RRGGBB), text sizes (sp), margins (px), image names (drawables,
 * without ".png") and the labels of each key row.
 */
public class exafeKeysecConfig {

	/**
	 * Matches the three label sets below: the ENG_LOWER rows, the ENG_UPPER rows and the SPECIAL
	 * rows.
	 */
	public enum CharKeypadType { ENG_LOWER, ENG_UPPER, SPECIAL }

	/**
	 * Colour themes; initUIType records the one last chosen in uiType.
	 */
	public enum KeypadUIType { YELLOW, BLUE, GREEN, RED, GREY }

	public enum E_ET_Hint_Type { NONE, LENGTH }

	/** Shows the length hint in the input field unless NONE. */
	public static E_ET_Hint_Type mET_Hint_Type = E_ET_Hint_Type.LENGTH;

	/** The keypad UI type used last. */
	public static KeypadUIType uiType = KeypadUIType.YELLOW;

	/**
	 * Each colour is a #RRGGBB string for the part of the screen that its constant names.
	 */
	public static final String ROOT_LAYOUT_BG_COLOR = "#FFFFFF";
	public static final String TOP_TITLE_TXT_COLOR = "#222222";
	public static final String TOP_TITLE_LINE_COLOR = "#C8C8C8";
	public static final String MIDDLE_TITLE_TXT_COLOR = "#333333";
	public static final String MIDDLE_INPUT_TXT_COLOR = "#000000";
	public static final String MIDDLE_BTN_ENABLE_TITLE_COLOR = "#000000";
	public static final String MIDDLE_BTN_DISABLE_TITLE_COLOR = "#FFF3C4";
	public static final String BOTTOM_LAYOUT_BG_COLOR = "#D6D9DE";
	public static final String NUM_KEYPAD_TXT_COLOR = "#1E1E1E";
	public static final String CHARKEYPAD_TOP_TXT_COLOR = "#1E1E1E";
	public static final String CHARKEYPAD_MID_CHAR_TOP_COLOR = "#1E1E1E";
	public static final String CHARKEYPAD_MID_CHAR_BOT_COLOR = "#8A6D00";
	public static final String CHARKEYPAD_MID_SPECIAL_CHAR_COLOR = "#1E1E1E";
	public static final String CHARKEYPAD_BOT_CUSTOM_CHAR_COLOR = "#FFFFFF";
	public static final String CHARKEYPAD_SPACE_COLOR = "#555555";
	public static final String POPUP_TXT_COLOR = "#000000";
	public static final String BOTTOM_CHAR_KEYPAD_ENTER_BTN_ENABLE_TITLE_COLOR = "#FFFFFF";
	public static final String BOTTOM_CHAR_KEYPAD_ENTER_BTN_DISABLE_TITLE_COLOR = "#2B2B2B";

	/**
	 * Sizes in sp, so they scale with the user's font setting. MID_TXT_MIN_SIZE is the lower bound
	 * for the shrinking middle text.
	 */
	public static final float TITLE_TXT_SIZE = 18f;
	public static final float MID_TXT_SIZE = 16f;
	// a long description shrinks in landscape, down to this size
	public static final float MID_TXT_MIN_SIZE = 10f;
	public static final float MID_EDIT_TEXT_FONT_SIZE = 18f;
	public static final float NUM_KEYPAD_TXT_SIZE = 24f;
	public static final float COMMON_CONFIRM_TXT_SIZE = 15f;
	/**
	 * A px value, so unlike dp it stays the same pixel count on every screen density;
	 * securityUtil.dpToPx converts dp where that is needed.
	 */
	public static final int COMMON_MARGIN = 20;

	/**
	 * Drawable names without an extension; getResImgID accepts them with or without ".png".
	 */
	public static final String TOP_TITLE_ICON = "keysec_title_icon";
	public static final String BOTTOM_NUM_KEYPAD_RESET_BTN_BG_FILENAME = "keysec_num_reset";
	public static final String BOTTOM_NUM_KEYPAD_DELETE_BTN_BG_FILENAME = "keysec_num_delete";
	public static final String BOTTOM_CHAR_KEYPAD_SHIFT_BTN = "keysec_char_shift";
	public static final String BOTTOM_CHAR_KEYPAD_DELETE_BTN = "keysec_char_delete";
	public static final String BOTTOM_CHAR_KEYPAD_RESET_BTN = "keysec_char_reset";
	public static final String CUSTOM_BLANK_IMG = "keysec_blank";

	/**
	 * The number keypad and the character keypad's digit row hold the same ten labels, 1 to 9 then
	 * 0, in two separate arrays.
	 */
	public static final String[] NUM_KEYPAD_NUMBER_ARRAY = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
	public static final String[] CHAR_KEYPAD_NUMBER_ARRAY = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};

	/**
	 * Three rows of 10, 9 and 7 letters in QWERTY order; each upper row matches its lower row
	 * index for index.
	 */
	public static final String[] CHAR_KEYPAD_ENG_LOWER1_ARRAY = {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"};
	public static final String[] CHAR_KEYPAD_ENG_LOWER2_ARRAY = {"a", "s", "d", "f", "g", "h", "j", "k", "l"};
	public static final String[] CHAR_KEYPAD_ENG_LOWER3_ARRAY = {"z", "x", "c", "v", "b", "n", "m"};
	public static final String[] CHAR_KEYPAD_ENG_UPPER1_ARRAY = {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"};
	public static final String[] CHAR_KEYPAD_ENG_UPPER2_ARRAY = {"A", "S", "D", "F", "G", "H", "J", "K", "L"};
	public static final String[] CHAR_KEYPAD_ENG_UPPER3_ARRAY = {"Z", "X", "C", "V", "B", "N", "M"};

	/** The Hangul letter printed on the same key of a Korean two-set keyboard. */
	public static final String[] CHAR_KEYPAD_ENG_LOWER1_ARRAY_KO = {"ㅂ", "ㅈ", "ㄷ", "ㄱ", "ㅅ", "ㅛ", "ㅕ", "ㅑ", "ㅐ", "ㅔ"};
	public static final String[] CHAR_KEYPAD_ENG_LOWER2_ARRAY_KO = {"ㅁ", "ㄴ", "ㅇ", "ㄹ", "ㅎ", "ㅗ", "ㅓ", "ㅏ", "ㅣ"};
	public static final String[] CHAR_KEYPAD_ENG_LOWER3_ARRAY_KO = {"ㅋ", "ㅌ", "ㅊ", "ㅍ", "ㅠ", "ㅜ", "ㅡ"};
	/**
	 * Differs from lower row 1 only where a shifted key gives a doubled consonant (indices 0 to 4)
	 * or ㅒ and ㅖ (indices 8 and 9); indices 5 to 7 are the same.
	 */
	public static final String[] CHAR_KEYPAD_ENG_UPPER1_ARRAY_KO = {"ㅃ", "ㅉ", "ㄸ", "ㄲ", "ㅆ", "ㅛ", "ㅕ", "ㅑ", "ㅒ", "ㅖ"};
	/**
	 * Rows 2 and 3 have no shifted form, so the upper arrays are the very same array objects as
	 * the lower ones, and changing an element of one changes the other.
	 */
	public static final String[] CHAR_KEYPAD_ENG_UPPER2_ARRAY_KO = CHAR_KEYPAD_ENG_LOWER2_ARRAY_KO;
	public static final String[] CHAR_KEYPAD_ENG_UPPER3_ARRAY_KO = CHAR_KEYPAD_ENG_LOWER3_ARRAY_KO;

	/**
	 * The special rows hold 10, 10, 9 and 3 symbols; "\\" and "\"" are the backslash and the
	 * double quote written as Java escapes.
	 */
	public static final String[] CHAR_KEYPAD_SPECIAL1_ARRAY = {"!", "@", "#", "$", "%", "^", "&", "*", "(", ")"};
	public static final String[] CHAR_KEYPAD_SPECIAL2_ARRAY = {"-", "_", "=", "+", "[", "]", "{", "}", "\\", "|"};
	public static final String[] CHAR_KEYPAD_SPECIAL3_ARRAY = {";", ":", "'", "\"", ",", ".", "<", ">", "/"};
	public static final String[] CHAR_KEYPAD_SPECIAL4_ARRAY = {"?", "`", "~"};

	/**
	 * The drawable of an image file name such as "keysec_blank.png", or 0.
	 */
	public static int getResImgID(String fileName) {
		// Drops only a trailing ".png", so "keysec_blank.png" and "keysec_blank" both look up the
		// drawable keysec_blank; any other extension is passed on unchanged.
		String name = fileName.endsWith(".png") ? fileName.substring(0, fileName.length() - 4) : fileName;
		// Uses the application context that Tool_App holds, so no Context argument is needed.
		return Tool_App.getAppContext().getResources().getIdentifier(name, "drawable", Tool_App.getAppContext().getPackageName());
	}

	/** Keeps the keypad UI type used last. */
	public static void initUIType(KeypadUIType type) {
		// Only records the type in the static field; nothing here redraws a keypad.
		uiType = type;
	}
}
