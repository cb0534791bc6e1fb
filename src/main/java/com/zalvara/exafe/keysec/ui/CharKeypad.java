/*
 * Runs a full-screen password entry screen whose layout and character keypad are built entirely in
 * code. onCreate reads the intent extras and builds three stacked areas: a title bar; a body with
 * the description, a read-only input field and cancel/confirm buttons; and a keypad area that
 * buildKeypad fills with five rows of keys for the current keypadType. Each character row mixes
 * label keys with blank keys at positions returned by securityUtil. buildKeypad runs again on
 * every onResume after the first, so the arrangement is drawn anew. All keys share one touch
 * listener built with this activity and one long-click listener; inputField, confirmKey and
 * completeKey are static so other classes in the package can reach them. Orientation changes
 * resize the areas and the description text without rebuilding any keys.
 */
package com.zalvara.exafe.keysec.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.common.exception.handler.ErrorHandler;
import com.zalvara.exafe.common.manager.Manager_Bitmap;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.config.exafeKeysecConfig.CharKeypadType;
import com.zalvara.exafe.enc.common.license.LicenseManager;
import com.zalvara.exafe.enc.util.securityUtil;
import com.zalvara.exafe.keysec.key.BlankKey;
import com.zalvara.exafe.keysec.key.BlankKeyBuilder;
import com.zalvara.exafe.keysec.key.DualLabelKeyBuilder;
import com.zalvara.exafe.keysec.key.ImageKeyBuilder;
import com.zalvara.exafe.keysec.key.KeyType;
import com.zalvara.exafe.keysec.key.KeyView;
import com.zalvara.exafe.keysec.key.LabelKey;
import com.zalvara.exafe.keysec.key.LabelKeyBuilder;
import com.zalvara.exafe.keysec.key.TaggedEditText;
import com.zalvara.exafe.keysec.security.SoundPlayer;
import com.zalvara.exafe.keysec.ui.widget.DrawableSide;
import com.zalvara.exafe.keysec.ui.widget.FontTextView;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Most methods read fields that onCreate sets up, so they assume onCreate has already run:
 * keypadLayout, bodyLayout, inputRow and descriptionView are dereferenced without null checks.
 */
public class CharKeypad extends Activity {

	/**
	 * Assigned in onCreate and passed to securityUtil.clearSecureFlag by onBackPressed and
	 * onDestroy; because it is static, it holds whichever instance ran onCreate last.
	 */
	private static Activity currentActivity = null;

	// 입력된 데이터
	static TaggedEditText inputField = null;

	// 확인버튼
	static KeyView confirmKey = null;
	// 완료버튼
	static KeyView completeKey = null;
	// 취소버튼
	private KeyView cancelKey = null;

	/**
	 * inputRow wraps inputField and gets new layout params from updateLayoutForOrientation on
	 * every orientation change.
	 */
	private LinearLayout inputRow = null;
	private LinearLayout buttonRow = null;
	/**
	 * Its text size depends on orientation and description length; see updateLayoutForOrientation.
	 */
	private FontTextView descriptionView = null;

	/**
	 * The five keypad rows are new LinearLayouts on every buildKeypad call and are stacked top to
	 * bottom inside keypadLayout.
	 */
	private LinearLayout topRow = null;
	private LinearLayout secondRow = null;
	private LinearLayout thirdRow = null;
	private LinearLayout fourthRow = null;
	private LinearLayout fifthRow = null;

	/**
	 * buildKeypad calls removeAllViews on this container before adding the new rows, so it must be
	 * created before the first build.
	 */
	private LinearLayout keypadLayout = null;

	/**
	 * Kept as fields when the action keys are created; spaceKey is the only action key that
	 * refreshKeys refreshes.
	 */
	private KeyView specialKey = null;
	private KeyView spaceKey = null;

	// 최초 onResume 에서는 키패드를 다시 그리지 않기 위해 사용
	private boolean firstLaunch = true;

	/**
	 * Per-type caches of raw ArrayLists holding KeyView objects, cast on use. buildKeypad copies
	 * the set for keypadType into the current* fields and writes the built lists back at its end,
	 * so each type keeps its own action keys between builds.
	 */
	private ArrayList engLowerTopKeys = null;
	private ArrayList engLowerMidKeys = null;
	private ArrayList engLowerLowKeys = null;
	private ArrayList engLowerBottomKeys = null;
	private ArrayList engLowerActionKeys = null;
	private ArrayList engUpperTopKeys = null;
	private ArrayList engUpperMidKeys = null;
	private ArrayList engUpperLowKeys = null;
	private ArrayList engUpperBottomKeys = null;
	private ArrayList engUpperActionKeys = null;
	private ArrayList specialTopKeys = null;
	private ArrayList specialMidKeys = null;
	private ArrayList specialLowKeys = null;
	private ArrayList specialBottomKeys = null;
	private ArrayList specialActionKeys = null;

	private FrameLayout rootLayout = null;
	private LinearLayout contentLayout = null;

	private LinearLayout titleLayout = null;
	private LinearLayout bodyLayout = null;

	/**
	 * Full-screen transparent layer that is added to rootLayout after contentLayout, so it is
	 * drawn above the keypad.
	 */
	FrameLayout overlayLayout = null;

	/**
	 * state and clearTimer back startClearTimer, which replaces clearTimer with a new Timer on
	 * every call.
	 */
	CharKeypadMaskHandler state = new CharKeypadMaskHandler();
	Timer clearTimer = null;

	// 암호화 여부 값
	boolean encryptionEnabled = false;

	// 입력 모드 값
	int mode = 0;
	// 패스워드 입력 타이틀
	private String title = "";
	// 패스워드 입력 부연 설명
	private String description = "";

	// 패스워드 입력 최소 길이
	int minLength = 0;
	// 패스워드 입력 최대 길이
	int maxLength = 0;

	// 키패드 타입 ( 기본값 ENG_LOWER )
	exafeKeysecConfig.CharKeypadType keypadType = exafeKeysecConfig.CharKeypadType.ENG_LOWER;

	/**
	 * Lists buildKeypad is working on; after a build they are the same lists as the cache for
	 * keypadType. refreshKeys iterates the four key lists, so it is only valid after buildKeypad
	 * has assigned them.
	 */
	private ArrayList currentTopKeys = null;
	private ArrayList currentMidKeys = null;
	private ArrayList currentLowKeys = null;
	private ArrayList currentBottomKeys = null;
	private ArrayList currentActionKeys = null;
	/**
	 * Blank-key lists are set to null at the start of every build for all three types and are
	 * never written back to a per-type cache.
	 */
	private ArrayList currentTopBlanks = null;
	private ArrayList currentMidBlanks = null;
	private ArrayList currentLowBlanks = null;
	private ArrayList currentBottomBlanks = null;

	// 키패드 키 터치리스너
	private View.OnTouchListener touchListener = new CharKeypadTouchListener(this);

	// 키패드 키 롱 클릭리스너
	private View.OnLongClickListener longClickListener = new CharKeypadLongClickListener();

	/**
	 * Gives a key zero width and the given layout weight, so keys in one horizontal row split its
	 * width in proportion to their weights. For example, the fifth row holds RESET 4, SPECIAL 4,
	 * space 10 and ENTER 4, a total of 22, so the space key takes 10/22 of the row.
	 */
	private void styleKeyView(View keyView, int weight) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);

		// The 0.75 dp margin on all four sides makes the visible gap between neighbouring keys 1.5
		// dp.
		int margin = Tool_App.dpToPx(0.75f);
		params.setMargins(margin, margin, margin, margin);
		keyView.setLayoutParams(params);

		// Blank keys get no listeners, so touching a blank slot produces no key event.
		if (!(keyView instanceof BlankKey)) {
			keyView.setOnTouchListener(touchListener);
			keyView.setOnLongClickListener(longClickListener);
		}
	}

	/**
	 * Buttons in the body area get a fixed 70 by 40 dp size instead of a weight, and they use the
	 * same shared touch and long-click listeners as the keypad keys.
	 */
	private void styleButton(KeyView keyView) {
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(securityUtil.dpToPx(this,70), securityUtil.dpToPx(this,40));
		// These margins are raw pixels, unlike the dp-converted size above.
		layoutparams.setMargins(10, 5, 10, 5);
		keyView.getView().setLayoutParams(layoutparams);
		keyView.getView().setPadding(0, 0, 0, 0);

		keyView.getView().setOnTouchListener(touchListener);
		keyView.getView().setOnLongClickListener(longClickListener);
	}

	// 알림 대화상자 표시
	void showAlert(String alertTitle, String alertMessage) {
		// Shows a modal dialog with a single OK button, whose clicks go to a
		// CharKeypadDialogListener.
		new AlertDialog.Builder(this).setTitle(alertTitle).setMessage(alertMessage).setPositiveButton("OK", new CharKeypadDialogListener()).create().show();
	}

	/**
	 * Calls refresh on every key in the four character rows and on each key's owner when one is
	 * set, then on spaceKey. The other action keys and the body buttons are not refreshed here.
	 * All four current*Keys lists must be non-null.
	 */
	private void refreshKeys() {
		for(Object k : currentTopKeys) {
			KeyView key = (KeyView)k;
			key.refresh();
			// A key may have an owner KeyView that has to be redrawn along with it.
			KeyView owner = key.getOwner();
			if (owner != null) owner.refresh();
		}

		for(Object k : currentMidKeys) {
			KeyView key = (KeyView)k;
			key.refresh();
			KeyView owner = key.getOwner();
			if (owner != null) owner.refresh();
		}

		for(Object k : currentLowKeys) {
			KeyView key = (KeyView)k;
			key.refresh();
			KeyView owner = key.getOwner();
			if (owner != null) owner.refresh();
		}

		for(Object k : currentBottomKeys) {
			KeyView key = (KeyView)k;
			key.refresh();
			KeyView owner = key.getOwner();
			if (owner != null) owner.refresh();
		}

		// spaceKey stays null until buildKeypad first creates the action keys.
		if (spaceKey != null)
			spaceKey.refresh();
	}

	/**
	 * In landscape the body lays out the description, input row and buttons side by side, and the
	 * input row takes the remaining width through weight 1. In portrait they stack vertically and
	 * the input row fills the width. The 40 dp row height is the same in both.
	 */
	private void updateLayoutForOrientation() {
		LinearLayout.LayoutParams layoutparams;
		int margin = exafeKeysecConfig.COMMON_MARGIN;
		if (Tool_App.isLandscape()) {
			bodyLayout.setOrientation(LinearLayout.HORIZONTAL);
			bodyLayout.setGravity(Gravity.CENTER);
			layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, securityUtil.dpToPx(this,40), 1.0f);
			layoutparams.setMargins(margin, 0, margin, 0);
			inputRow.setLayoutParams(layoutparams);
			int strLength = description.length();
			// Landscape shrinks the description by 2 for each character beyond 7, but never below
			// MID_TXT_MIN_SIZE. For example, a 10-character description gives cnt 3 and
			// MID_TXT_SIZE minus 6. This requires description to be non-null.
			if (strLength > 7) {
				int cnt = strLength - 7;
				float textSize = Math.max(exafeKeysecConfig.MID_TXT_SIZE - (cnt * 2), exafeKeysecConfig.MID_TXT_MIN_SIZE);
				descriptionView.setTextSize(textSize);
			} else {
				descriptionView.setTextSize(exafeKeysecConfig.MID_TXT_SIZE);
			}
		}
		else {
			// Portrait always uses the full MID_TXT_SIZE, whatever the description length.
			bodyLayout.setOrientation(LinearLayout.VERTICAL);
			bodyLayout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, securityUtil.dpToPx(this,40));
			layoutparams.setMargins(0, margin, 0, margin);
			inputRow.setLayoutParams(layoutparams);
			descriptionView.setTextSize(exafeKeysecConfig.MID_TXT_SIZE);
		}
	}

	/**
	 * Rebuilds all five rows for keypadType and replaces the contents of keypadLayout. Call it
	 * only after onCreate has created keypadLayout. If keypadType matches none of the three
	 * branches, the label arrays stay null and the first topLabels.length call throws.
	 */
	final void buildKeypad() {
		String[] topLabels = null;
		String[] midLabels = null;
		String[] midLabelsKo = null;
		String[] lowLabels = null;
		String[] lowLabelsKo = null;
		String[] botLabels = null;
		String[] botLabelsKo = null;

		int topOffset = 0;
		int midOffset = 0;
		int lowOffset = 0;
		int botOffset = 0;
		// Each branch selects that type's cached lists, its label arrays and the number of blank
		// slots per row.
		if (keypadType == CharKeypadType.ENG_LOWER) {
			currentTopKeys = engLowerTopKeys;
			currentMidKeys = engLowerMidKeys;
			currentLowKeys = engLowerLowKeys;
			currentBottomKeys = engLowerBottomKeys;
			currentActionKeys = engLowerActionKeys;
			currentTopBlanks = null;
			currentMidBlanks = null;
			currentLowBlanks = null;
			currentBottomBlanks = null;

			topLabels = exafeKeysecConfig.CHAR_KEYPAD_NUMBER_ARRAY;
			midLabels = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER1_ARRAY;
			midLabelsKo = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER1_ARRAY_KO;
			lowLabels = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER2_ARRAY;
			lowLabelsKo = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER2_ARRAY_KO;
			botLabels = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER3_ARRAY;
			botLabelsKo = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER3_ARRAY_KO;

			// An offset is the number of blank keys added to a row. Here the number row and the
			// second row get 1 blank each, the third row 2 and the fourth row 1.
			topOffset = 1;
			midOffset = 1;
			lowOffset = 2;
			botOffset = 1;
		} else if (keypadType == CharKeypadType.ENG_UPPER) {
			currentTopKeys = engUpperTopKeys;
			currentMidKeys = engUpperMidKeys;
			currentLowKeys = engUpperLowKeys;
			currentBottomKeys = engUpperBottomKeys;
			currentActionKeys = engUpperActionKeys;
			currentTopBlanks = null;
			currentMidBlanks = null;
			currentLowBlanks = null;
			currentBottomBlanks = null;

			topLabels = exafeKeysecConfig.CHAR_KEYPAD_NUMBER_ARRAY;
			midLabels = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER1_ARRAY;
			midLabelsKo = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER1_ARRAY_KO;
			lowLabels = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER2_ARRAY;
			lowLabelsKo = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER2_ARRAY_KO;
			botLabels = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER3_ARRAY;
			botLabelsKo = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER3_ARRAY_KO;

			topOffset = 1;
			midOffset = 1;
			lowOffset = 2;
			botOffset = 1;
		} else if (keypadType == CharKeypadType.SPECIAL) {
			currentTopKeys = specialTopKeys;
			currentMidKeys = specialMidKeys;
			currentLowKeys = specialLowKeys;
			currentBottomKeys = specialBottomKeys;
			currentActionKeys = specialActionKeys;
			currentTopBlanks = null;
			currentMidBlanks = null;
			currentLowBlanks = null;
			currentBottomBlanks = null;

			// The symbol type has no second-language label arrays, so its rows use single-label
			// keys below.
			topLabels = exafeKeysecConfig.CHAR_KEYPAD_SPECIAL1_ARRAY;
			midLabels = exafeKeysecConfig.CHAR_KEYPAD_SPECIAL2_ARRAY;
			lowLabels = exafeKeysecConfig.CHAR_KEYPAD_SPECIAL3_ARRAY;
			botLabels = exafeKeysecConfig.CHAR_KEYPAD_SPECIAL4_ARRAY;

			topOffset = 1;
			midOffset = 1;
			lowOffset = 2;
			// The symbol layout's fourth row gets 5 blanks.
			botOffset = 5;
		}

		// Action keys are created only when this type has none cached. Later code takes them by
		// index: 0 SHIFT, 1 DELETE, 2 RESET, 3 SPECIAL, 4 space. Changing the add order changes
		// which key lands where.
		if (currentActionKeys == null || currentActionKeys.size() == 0) {
			currentActionKeys = new ArrayList();
			KeyView view = new ImageKeyBuilder(KeyType.MidChar).setText("SHIFT").setImageName(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_SHIFT_BTN).build();
			styleKeyView(view.getView(), 2);
			currentActionKeys.add(view);

			// INVISIBLE rather than GONE keeps SHIFT's weight-2 slot on the symbol keypad, so the
			// fourth row keeps the same proportions in every type.
			if (keypadType == CharKeypadType.SPECIAL)
				view.getView().setVisibility(View.INVISIBLE);
			else view.getView().setVisibility(View.VISIBLE);

			view = new ImageKeyBuilder(KeyType.MidChar).setText("DELETE").setImageName(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_DELETE_BTN).build();
			styleKeyView(view.getView(), 4);
			currentActionKeys.add(view);

			view = new ImageKeyBuilder(KeyType.Bot_Option).setText("RESET").setImageName(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_RESET_BTN).build();
			styleKeyView(view.getView(), 4);
			currentActionKeys.add(view);

			// The SPECIAL key's second label depends on the current type. specialKey is
			// reassigned, so it points to the key created for the type most recently built.
			String desc = "기호";
			if (keypadType == CharKeypadType.SPECIAL)
				desc = "\uC601\uBB38";
			specialKey = new LabelKeyBuilder(KeyType.Bot_Option).setText("SPECIAL").setText2(desc).setTextSize(16.0f, 16.0f).build();
			styleKeyView(specialKey.getView(), 4);
			currentActionKeys.add(specialKey);

			// The space key carries a single space as its text, with "space" as its second label,
			// and takes weight 10, the widest key.
			spaceKey = new LabelKeyBuilder(KeyType.MidChar).setText(" ").setColor(exafeKeysecConfig.CHARKEYPAD_SPACE_COLOR).setText2("space").build();
			styleKeyView(spaceKey.getView(), 10);
			currentActionKeys.add(spaceKey);
		} else {
			// Cached action keys are detached from their previous parent before being added to the
			// new rows, since a view can belong to only one parent.
			for (int i=0; i<currentActionKeys.size(); i++) {
				KeyView view = (KeyView)currentActionKeys.get(i);
				view.detach();
			}
		}

		KeyView newKey = null;

		// All five rows share these params with weight 1, so they split keypadLayout's height
		// equally.
		topRow = new LinearLayout(this);
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		topRow.setLayoutParams(layoutparams);
		topRow.setGravity(Gravity.CENTER);
		topRow.setOrientation(LinearLayout.HORIZONTAL);
		// Builds the row's label keys and its blank keys as two separate lists.
		if (currentTopKeys == null || currentTopKeys.size() == 0 || currentTopBlanks == null || currentTopBlanks.size() == 0) {
			currentTopKeys = new ArrayList();
			currentTopBlanks = new ArrayList();

			// The loop runs once per label plus once per blank. With 10 labels and offset 1,
			// indices 0 to 9 make label keys and index 10 makes the single blank.
			for (int i=0; i<topLabels.length + topOffset; i++) {
				if (i < topLabels.length) {
					// Every label key gets its own Popup-type key with the same text, attached
					// through setKey.
					LabelKey popup = (LabelKey)new LabelKeyBuilder(KeyType.Popup).setText(topLabels[i]).build().getView();
					KeyView key = new LabelKeyBuilder(KeyType.Top).setText(topLabels[i]).setKey(popup).build();
					styleKeyView(key.getView(), 2);
					currentTopKeys.add(key);
				} else {
					KeyView key = new BlankKeyBuilder(KeyType.Top_Blank).build();
					styleKeyView(key.getView(), 2);
					currentTopBlanks.add(key);
				}
			}
		} else {
			for (int i=0; i<currentTopKeys.size(); i++) {
				KeyView key = (KeyView)currentTopKeys.get(i);
				key.detach();
			}
			for (int i=0; i<currentTopBlanks.size(); i++) {
				KeyView key = (KeyView)currentTopBlanks.get(i);
				key.detach();
			}
		}
		// securityUtil is given the blank count and the total slot count, and its result tells
		// insertItemsAt where the blanks go among the label keys. Both are called on every build,
		// so the positions are requested again each time.
		ArrayList blankPositions = securityUtil.randomDistinctIndices(topOffset, topLabels.length + topOffset);
		ArrayList arrangedKeys = securityUtil.insertItemsAt(currentTopKeys, currentTopBlanks, blankPositions);
		// Keys are added in the merged order, so the visible order is the label order with blanks
		// inserted.
		for(int j = 0; j < arrangedKeys.size(); j++)
		{
			newKey = (KeyView)arrangedKeys.get(j);
			topRow.addView(newKey.getView());
		}


		secondRow = new LinearLayout(this);
		secondRow.setLayoutParams(layoutparams);
		secondRow.setGravity(Gravity.CENTER);
		secondRow.setOrientation(LinearLayout.HORIZONTAL);
		if (currentMidKeys == null || currentMidKeys.size() == 0 || currentMidBlanks == null || currentMidBlanks.size() == 0) {
			currentMidKeys = new ArrayList();
			currentMidBlanks = new ArrayList();

			for (int i=0; i<midLabels.length + midOffset; i++) {
				if (i < midLabels.length) {
					LabelKey popup = (LabelKey)new LabelKeyBuilder(KeyType.Popup).setText(midLabels[i]).build().getView();
					KeyView key = null;
					// English rows show two labels per key. The second-language array is indexed
					// with the same i, so it must be at least as long as the main label array.
					if ((keypadType == CharKeypadType.ENG_LOWER) || (keypadType == CharKeypadType.ENG_UPPER))
						key = new DualLabelKeyBuilder(KeyType.MidChar).setText(midLabels[i]).setBottomText(midLabelsKo[i]).setKey(popup).build();
					else
						key = new LabelKeyBuilder(KeyType.MidChar).setText(midLabels[i]).setKey(popup).build();
					styleKeyView(key.getView(), 2);
					currentMidKeys.add(key);
				} else {
					KeyView key = new BlankKeyBuilder(KeyType.Mid_Blank).build();
					styleKeyView(key.getView(), 2);
					currentMidBlanks.add(key);
				}
			}
		} else {
			for (int i=0; i<currentMidKeys.size(); i++) {
				KeyView key = (KeyView)currentMidKeys.get(i);
				key.detach();
			}
			for (int i=0; i<currentMidBlanks.size(); i++) {
				KeyView key = (KeyView)currentMidBlanks.get(i);
				key.detach();
			}
		}
		// Same blank placement as the top row, now with midOffset blanks.
		blankPositions = securityUtil.randomDistinctIndices(midOffset, midLabels.length + midOffset);
		arrangedKeys = securityUtil.insertItemsAt(currentMidKeys, currentMidBlanks, blankPositions);
		for(int j = 0; j < arrangedKeys.size(); j++)
		{
			newKey = (KeyView)arrangedKeys.get(j);
			secondRow.addView(newKey.getView());
		}


		thirdRow = new LinearLayout(this);
		thirdRow.setLayoutParams(layoutparams);
		thirdRow.setGravity(Gravity.CENTER);
		thirdRow.setOrientation(LinearLayout.HORIZONTAL);
		if (currentLowKeys == null || currentLowKeys.size() == 0 || currentLowBlanks == null || currentLowBlanks.size() == 0) {
			currentLowKeys = new ArrayList();
			currentLowBlanks = new ArrayList();

			for (int i=0; i<lowLabels.length + lowOffset; i++) {
				if (i < lowLabels.length) {
					LabelKey popup = (LabelKey)new LabelKeyBuilder(KeyType.Popup).setText(lowLabels[i]).build().getView();
					KeyView key = null;
					if ((keypadType == CharKeypadType.ENG_LOWER) || (keypadType == CharKeypadType.ENG_UPPER))
						key = new DualLabelKeyBuilder(KeyType.MidChar).setText(lowLabels[i]).setBottomText(lowLabelsKo[i]).setKey(popup).build();
					else
						key = new LabelKeyBuilder(KeyType.MidChar).setText(lowLabels[i]).setKey(popup).build();

					styleKeyView(key.getView(), 2);
					currentLowKeys.add(key);
				} else {
					KeyView key = new BlankKeyBuilder(KeyType.Mid_Blank).build();
					styleKeyView(key.getView(), 2);
					currentLowBlanks.add(key);
				}
			}
		} else {
			for (int i=0; i<currentLowKeys.size(); i++) {
				KeyView key = (KeyView)currentLowKeys.get(i);
				key.detach();
			}
			for (int i=0; i<currentLowBlanks.size(); i++) {
				KeyView key = (KeyView)currentLowBlanks.get(i);
				key.detach();
			}
		}
		// This row has 2 blanks on the English layouts, 11 slots if the arrays hold 9 labels.
		blankPositions = securityUtil.randomDistinctIndices(lowOffset, lowLabels.length + lowOffset);
		arrangedKeys = securityUtil.insertItemsAt(currentLowKeys, currentLowBlanks, blankPositions);

		for(int j = 0; j < arrangedKeys.size(); j++)
		{
			newKey = (KeyView)arrangedKeys.get(j);
			thirdRow.addView(newKey.getView());
		}


		fourthRow = new LinearLayout(this);
		fourthRow.setLayoutParams(layoutparams);
		fourthRow.setGravity(Gravity.CENTER);
		fourthRow.setOrientation(LinearLayout.HORIZONTAL);
		if (currentBottomKeys == null || currentBottomKeys.size() == 0 || currentBottomBlanks == null || currentBottomBlanks.size() == 0) {
			currentBottomKeys = new ArrayList();
			currentBottomBlanks = new ArrayList();

			for (int i=0; i<botLabels.length + botOffset; i++) {
				if (i < botLabels.length) {
					LabelKey popup = (LabelKey)new LabelKeyBuilder(KeyType.Popup).setText(botLabels[i]).build().getView();
					KeyView key = null;
					if ((keypadType == CharKeypadType.ENG_LOWER) || (keypadType == CharKeypadType.ENG_UPPER))
						key = new DualLabelKeyBuilder(KeyType.MidChar).setText(botLabels[i]).setBottomText(botLabelsKo[i]).setKey(popup).build();
					else
						key = new LabelKeyBuilder(KeyType.MidChar).setText(botLabels[i]).setKey(popup).build();
					styleKeyView(key.getView(), 2);
					currentBottomKeys.add(key);
				} else {
					KeyView key = new BlankKeyBuilder(KeyType.Mid_Blank).build();
					styleKeyView(key.getView(), 2);
					currentBottomBlanks.add(key);
				}
			}
		} else {
			for (int i=0; i<currentBottomKeys.size(); i++) {
				KeyView key = (KeyView)currentBottomKeys.get(i);
				key.detach();
			}
			for (int i=0; i<currentBottomBlanks.size(); i++) {
				KeyView key = (KeyView)currentBottomBlanks.get(i);
				key.detach();
			}
		}
		// Fourth-row keys are merged the same way, but SHIFT and DELETE then frame them on the
		// left and right.
		blankPositions = securityUtil.randomDistinctIndices(botOffset, botLabels.length + botOffset);
		arrangedKeys = securityUtil.insertItemsAt(currentBottomKeys, currentBottomBlanks, blankPositions);

		// Action key 0 (SHIFT) goes first in the fourth row.
		newKey = (KeyView)currentActionKeys.get(0);
		fourthRow.addView(newKey.getView());

		for(int j = 0; j < arrangedKeys.size(); j++)
		{
			newKey = (KeyView)arrangedKeys.get(j);
			fourthRow.addView(newKey.getView());
		}

		// Action key 1 (DELETE) closes the fourth row.
		newKey = (KeyView)currentActionKeys.get(1);
		fourthRow.addView(newKey.getView());

		fifthRow = new LinearLayout(this);
		fifthRow.setLayoutParams(layoutparams);
		fifthRow.setGravity(Gravity.CENTER);
		fifthRow.setOrientation(LinearLayout.HORIZONTAL);
		// The fifth row takes action keys 2 to 4 (RESET, SPECIAL, space) in list order.
		KeyView key = (KeyView)currentActionKeys.get(2);
		fifthRow.addView(key.getView());
		key = (KeyView)currentActionKeys.get(3);
		fifthRow.addView(key.getView());
		key = (KeyView)currentActionKeys.get(4);
		fifthRow.addView(key.getView());

		// completeKey is created anew on every build, replacing the static reference, and it
		// starts disabled with the disabled title color until other code enables it.
		completeKey = new LabelKeyBuilder(KeyType.Bot_Option).setText("ENTER").setColor(exafeKeysecConfig.MIDDLE_BTN_DISABLE_TITLE_COLOR).setText2("완료").setTextSize(16.0f, 16.0f).build();
		styleKeyView(completeKey.getView(), 4);
		completeKey.getView().setEnabled(false);

		fifthRow.addView(completeKey.getView());

		// Removes the previous rows before the new ones are added.
		keypadLayout.removeAllViews();

		keypadLayout.addView(topRow);
		keypadLayout.addView(secondRow);
		keypadLayout.addView(thirdRow);
		keypadLayout.addView(fourthRow);
		keypadLayout.addView(fifthRow);

		// Stores the lists just built under the type's cache fields, so the next build of this
		// type sees its action keys as existing.
		if (keypadType == CharKeypadType.ENG_LOWER) {
			engLowerTopKeys = currentTopKeys;
			engLowerMidKeys = currentMidKeys;
			engLowerLowKeys = currentLowKeys;
			engLowerBottomKeys = currentBottomKeys;
			engLowerActionKeys = currentActionKeys;
		} else if (keypadType == CharKeypadType.ENG_UPPER) {
			engUpperTopKeys = currentTopKeys;
			engUpperMidKeys = currentMidKeys;
			engUpperLowKeys = currentLowKeys;
			engUpperBottomKeys = currentBottomKeys;
			engUpperActionKeys = currentActionKeys;
		} else if (keypadType == CharKeypadType.SPECIAL) {
			specialTopKeys = currentTopKeys;
			specialMidKeys = currentMidKeys;
			specialLowKeys = currentLowKeys;
			specialBottomKeys = currentBottomKeys;
			specialActionKeys = currentActionKeys;
		}

		// Redraws the keys once they are attached to the new rows.
		refreshKeys();
	}

	// 1초 후 실행되는 타이머를 새로 시작
	void startClearTimer() {
		// Cancelling the old Timer discards any mask task still pending, so at most one is
		// scheduled at a time.
		if (clearTimer != null) {
			clearTimer.cancel();
		}
		clearTimer = new Timer();
		CharKeypadMaskTask task = new CharKeypadMaskTask(this);
		// java.util.Timer runs the task on its own background thread one second after this call,
		// not on the UI thread.
		clearTimer.schedule(task, 1000L);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// While a finger is down the window carries FLAG_NOT_TOUCHABLE, and the flag is removed on
		// up or cancel. Every event is still passed to super below, so the views receive it either
		// way.
		switch(ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				break;

			// A second finger touching down sets the flag again.
			case MotionEvent.ACTION_POINTER_DOWN:
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				break;

			// Any finger lifting clears the flag, even if another finger is still down.
			case MotionEvent.ACTION_POINTER_UP:
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	// 하드웨어 뒤로가기 버튼 이벤트 재정의
	@Override
	public void onBackPressed() {
		// 먼저 결과값을 설정해주고
		setResult(9999);
		// The result has to be set before super.onBackPressed, because the default handling
		// finishes the activity and a result set later is not delivered.
		super.onBackPressed();
		// The same cleanup as onDestroy: the bitmap cache is cleared and the secure flag is
		// removed from currentActivity.
		Manager_Bitmap.clearCache();
		securityUtil.clearSecureFlag(currentActivity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Android calls this only when the activity handles the configuration change itself
		// instead of being recreated, so the keys are kept and only the sizes change.
		super.onConfigurationChanged(newConfig);

		updateLayoutForOrientation();

		// These three height pairs must match the ones onCreate uses, or the screen would look
		// different after a rotation than on first launch.
		int heightTop = 0;
		if (Tool_App.isLandscape())
			heightTop = Tool_App.dpToPx(60.0f);
		else
			heightTop = Tool_App.dpToPx(56.0f);

		// The existing params are modified in place and set again, which keeps the weight and
		// margins onCreate gave each area.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = heightTop;
		titleLayout.setLayoutParams(layoutParams);
		titleLayout.requestLayout();

		if (Tool_App.isLandscape())
			heightTop = Tool_App.dpToPx(63.5f);
		else
			heightTop = Tool_App.dpToPx(292.4f);

		layoutParams = (LinearLayout.LayoutParams) bodyLayout.getLayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = heightTop;
		bodyLayout.setLayoutParams(layoutParams);
		bodyLayout.requestLayout();

		if (Tool_App.isLandscape())
			heightTop = Tool_App.dpToPx(212.5f);
		else
			heightTop = Tool_App.dpToPx(289.6f);

		layoutParams = (LinearLayout.LayoutParams) keypadLayout.getLayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = heightTop;
		keypadLayout.setLayoutParams(layoutParams);
		keypadLayout.requestLayout();

		// inputRow got new params from updateLayoutForOrientation, so it is asked to lay out again
		// before the keys are refreshed.
		inputRow.requestLayout();
		refreshKeys();

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Setup order matters: license check, secure flag, window feature, intent extras, view
		// tree, first buildKeypad, setContentView, then sound loading.
		super.onCreate(savedInstanceState);

		// Check License
		try {
			// An ExafeException thrown during license verification is caught here and setup
			// continues.
			securityUtil.verifyKeySecLicense();
		} catch (ExafeException ee) {
			// Exception Handling
		}
		if (!LicenseManager.isValid()) {
			try {
				throw new ExafeException(this, 1301, ErrorHandler.getErrorMessage(1301));
			} catch (ExafeException ee) { }
		} else {
			try {
				if (LicenseManager.getLicenseType() == 0) {
					throw new ExafeException(this, 2007, ErrorHandler.getErrorMessage(2007));
				} else if (LicenseManager.getLicenseType() == 1) {
					if (mode == 2 || mode == 3) {
						throw new ExafeException(this, 2009, ErrorHandler.getErrorMessage(2009));
					}
				} else if (LicenseManager.getLicenseType() == 2) {
					if (mode == 3) {
						throw new ExafeException(this, 2009, ErrorHandler.getErrorMessage(2009));
					}
				}
			} catch (ExafeException ee) { }
		}

		// Makes the first onResume skip the rebuild, because buildKeypad is called later in this
		// method.
		firstLaunch = true;

		Manager_Bitmap.clearCache();

		currentActivity = this;
		// The secure flag is set before any content is shown and is cleared in onDestroy and
		// onBackPressed.
		securityUtil.setSecureFlag(this);

		// requestWindowFeature must be called before setContentView, which comes at the end of
		// this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent i = getIntent();

		// The starting intent must carry extras, since getExtras() is dereferenced directly.
		// Missing int and boolean keys read as 0 and false.
		encryptionEnabled = i.getExtras().getBoolean("KEYPAD_ENC_FLAG");
		mode = i.getExtras().getInt("KEYPAD_MODE_FLAG");

		title = i.getExtras().getString("KEYPAD_TITLE");

		// A missing KEYPAD_DESC leaves description null, and the landscape branches here and in
		// updateLayoutForOrientation call description.length().
		description = i.getExtras().getString("KEYPAD_DESC");

		minLength = i.getExtras().getInt("KEYPAD_MIN");
		maxLength = i.getExtras().getInt("KEYPAD_MAX");

		rootLayout = new FrameLayout(this);
		FrameLayout.LayoutParams layoutParamsFL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(layoutParamsFL);
		// The root is a FrameLayout so that overlayLayout can be stacked over contentLayout.
		rootLayout.setBackgroundColor(Color.parseColor(exafeKeysecConfig.ROOT_LAYOUT_BG_COLOR));

		contentLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParamsCL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(layoutParamsCL);

		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		// title layout
		int heightTop = 0;
		if (Tool_App.isLandscape()) {
			heightTop = Tool_App.dpToPx(60.0f);
		} else {
			heightTop = Tool_App.dpToPx(56.0f);
		}
		titleLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightTop);
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		titleLayout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		titleLayout.setLayoutParams(layoutParams);

		// body layout
		if (Tool_App.isLandscape()) {
			heightTop = Tool_App.dpToPx(63.5f);
		} else {
			heightTop = Tool_App.dpToPx(292.4f);
		}

		// The body and keypad areas both use weight 1 in a vertical layout, so any height left
		// over or missing beyond their fixed dp heights is split between them.
		bodyLayout = new LinearLayout(this);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				heightTop, 1);
		layoutParams.setMargins(exafeKeysecConfig.COMMON_MARGIN, 0, exafeKeysecConfig.COMMON_MARGIN, 0);
		bodyLayout.setLayoutParams(layoutParams);
		bodyLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		// keypad layout
		if (Tool_App.isLandscape())
			heightTop = Tool_App.dpToPx(212.5f);
		else
			heightTop = Tool_App.dpToPx(289.6f);

		keypadLayout = new LinearLayout(this);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightTop, 1);

		// The top padding is larger than the side and bottom padding, which leaves a gap under the
		// body area before the first key row.
		int sidePadding = Tool_App.dpToPx(1.75f);
		int topPadding = Tool_App.dpToPx(6.75f);
		keypadLayout.setPadding(sidePadding, topPadding, sidePadding, sidePadding);
		layoutParams.gravity = Gravity.BOTTOM;
		keypadLayout.setLayoutParams(layoutParams);
		keypadLayout.setGravity(Gravity.CENTER);
		keypadLayout.setOrientation(LinearLayout.VERTICAL);
		keypadLayout.setBackgroundColor(Color.parseColor(exafeKeysecConfig.BOTTOM_LAYOUT_BG_COLOR));

		// overlay layout
		overlayLayout = new FrameLayout(this);
		FrameLayout.LayoutParams layoutParamsOL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		overlayLayout.setLayoutParams(layoutParamsOL);
		// A fully transparent background, so the overlay does not hide the keypad beneath it.
		overlayLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));

		// starting Title view
		FontTextView titleViewTop = new FontTextView(this);
		titleViewTop.setText(title);
		titleViewTop.setFakeBold();
		titleViewTop.setTextSize(exafeKeysecConfig.TITLE_TXT_SIZE);
		titleViewTop.setTextColor(Color.parseColor(exafeKeysecConfig.TOP_TITLE_TXT_COLOR));
		titleViewTop.setGravity(Gravity.CENTER_VERTICAL);
		// The title icon is scaled and placed 9 units left of the title text.
		Drawable scaledDrawable = Manager_Bitmap.scaleDrawable(Manager_Bitmap.getDrawable(exafeKeysecConfig.TOP_TITLE_ICON), 21.5f, 24.75f);
		titleViewTop.setDrawableAt(DrawableSide.Left, scaledDrawable, 9);

		// starting Description view
		descriptionView = new FontTextView(this);
		descriptionView.setFakeBold();
		descriptionView.setText(description);

		// The same shrink rule as updateLayoutForOrientation, applied once before the first layout
		// pass.
		if (Tool_App.isLandscape()) {
			int strLength = description.length();
			if (strLength > 7) {
				int cnt = strLength - 7;
				float textSize = Math.max(exafeKeysecConfig.MID_TXT_SIZE - (cnt * 2), exafeKeysecConfig.MID_TXT_MIN_SIZE);
				descriptionView.setTextSize(textSize);
			} else {
				descriptionView.setTextSize(exafeKeysecConfig.MID_TXT_SIZE);
			}
		} else {
			descriptionView.setTextSize(exafeKeysecConfig.MID_TXT_SIZE);
		}
		descriptionView.setTextColor(Color.parseColor(exafeKeysecConfig.MIDDLE_TITLE_TXT_COLOR));

		// input Row
		inputRow = new LinearLayout(this);
		Tool_App.setViewBackground(inputRow, Tool_App.getOutlinedButtonDrawable());

		// inputField is static, so each onCreate replaces the instance other package classes see.
		inputField = new TaggedEditText(this);

		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(Tool_App.dpToPx(10.0f), 2, Tool_App.dpToPx(10.0f), 2);
		inputField.setLayoutParams(layoutParams);
		inputField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		inputField.setPadding(2, 2, 2, 2);
		inputField.setBackgroundColor(Color.TRANSPARENT);
		inputField.setTextColor(Color.parseColor(exafeKeysecConfig.MIDDLE_INPUT_TXT_COLOR));
		inputField.setHintTextColor(Color.parseColor("#a0a0a0"));
		inputField.setTextSize(exafeKeysecConfig.MID_EDIT_TEXT_FONT_SIZE);

		// A hint built from minLength and maxLength is shown unless the configured hint type is
		// NONE.
		if (exafeKeysecConfig.mET_Hint_Type != exafeKeysecConfig.E_ET_Hint_Type.NONE) {
			inputField.setHint(securityUtil.getHintMessage(minLength, maxLength));
		}

		// Disabled, so the user cannot focus or edit it directly; its text is changed only from
		// code.
		inputField.setEnabled(false);

		// button Row
		buttonRow = new LinearLayout(this);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonRow.setLayoutParams(layoutParams);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);

		Drawable cancelDrawable = Tool_App.getNormalButtonDrawable();
		Drawable okDrawable = Tool_App.getDarkButtonDrawable();

		// The cancel button starts in the enabled title color, while confirm starts disabled.
		cancelKey = new LabelKeyBuilder(KeyType.Custom).setText("CANCEL").setText2("취소").setTextSize(exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE, exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE).setColor(exafeKeysecConfig.MIDDLE_BTN_ENABLE_TITLE_COLOR).setBackground(cancelDrawable).build();

		styleButton(cancelKey);

		confirmKey = new LabelKeyBuilder(KeyType.Custom).setText("ENTER").setText2("확인").setTextSize(exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE, exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE).setColor(exafeKeysecConfig.MIDDLE_BTN_DISABLE_TITLE_COLOR).setBackground(okDrawable).build();

		styleButton(confirmKey);

		// confirmKey stays disabled until package code enables it.
		confirmKey.getView().setEnabled(false);

		// The first keypad build runs here, after keypadLayout exists and before the areas are
		// assembled into the content view.
		buildKeypad();

		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(exafeKeysecConfig.COMMON_MARGIN, 0, 0, 0);
		titleLayout.addView(titleViewTop, layoutParams);

		bodyLayout.addView(descriptionView);

		inputRow.addView(inputField);
		bodyLayout.addView(inputRow);

		buttonRow.addView(cancelKey.getView());
		buttonRow.addView(confirmKey.getView());
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		bodyLayout.addView(buttonRow, layoutParams);

		// Runs after descriptionView and inputRow are in the body, so orientation-specific params
		// replace the defaults.
		updateLayoutForOrientation();

		contentLayout.addView(titleLayout);

		// 구분선
		View divideView = new View(Tool_App.getAppContext());
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Tool_App.dpToPx(0.5f));
		divideView.setBackgroundColor(Color.parseColor(exafeKeysecConfig.TOP_TITLE_LINE_COLOR));
		contentLayout.addView(divideView, layoutParams);

		contentLayout.addView(bodyLayout);
		contentLayout.addView(keypadLayout);
		rootLayout.addView(contentLayout);
		// Added last, so the overlay sits on top of contentLayout in the FrameLayout's drawing
		// order.
		rootLayout.addView(overlayLayout);

		// The root is installed through super.setContentView after requestWindowFeature has been
		// called.
		super.setContentView(rootLayout);

		// Load Sound
		SoundPlayer.getInstance();
		// SoundPlayer is initialised with this context before loadSound is called.
		SoundPlayer.init(this);
		SoundPlayer.loadSound();
	}

	@Override
	protected void onDestroy() {
		// Clears the bitmap cache and the secure flag of currentActivity, which may be a newer
		// instance if one was created since.
		super.onDestroy();
		Manager_Bitmap.clearCache();
		securityUtil.clearSecureFlag(currentActivity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume follows onCreate's own build, so only later resumes rebuild the keypad
		// and request new blank positions.
		if (firstLaunch) {
			firstLaunch = false;
		} else {
			buildKeypad();
		}
	}
}
