/*
 * Builds a numeric keypad shown in two popup windows over the host Activity, with its digit keys
 * reordered by securityUtil.shuffleList on every reset. init derives key and row sizes from
 * keypadWidth and keypadHeight for the current orientation and prepares the key sound. onReset
 * relies on those values: its first call builds the keys and popups through show, and every call
 * resizes the popups and refills the rows. A top popup holds CANCEL and RESET; the bottom popup
 * holds four rows, the last one framed by DELETE and ENTER. Each key's listener calls back into
 * this keypad.
 */
package com.zalvara.exafe.keysec.custom;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.enc.util.securityUtil;
import com.zalvara.exafe.keysec.custom.util.CustomKeypadControl;
import com.zalvara.exafe.keysec.custom.util.CustomKeypad_Parent;
import com.zalvara.exafe.keysec.key.ImageKeyBuilder;
import com.zalvara.exafe.keysec.key.KeyType;
import com.zalvara.exafe.keysec.key.KeyView;
import com.zalvara.exafe.keysec.key.LabelKeyBuilder;
import com.zalvara.exafe.keysec.security.SoundPlayer;

import java.util.ArrayList;

public class CustomNumKeypad extends CustomKeypad_Parent {
	private LinearLayout firstRow;
	private LinearLayout secondRow;
	private LinearLayout thirdRow;
	private LinearLayout fourthRow;
	private PopupWindow topPopup;
	private PopupWindow bottomPopup;
	private ArrayList keys;
	private KeyView leftKey;
	private KeyView rightKey;
	/**
	 * Vertical offset of both popups from the window top, set to half of keypadHeight;
	 * contentWidth is the remaining height, holding the top band and the rows.
	 */
	private int leftWidth;
	private int contentWidth;
	private int extraWidth;
	private int extraHeight;
	private int keyWidth;
	private int topHeight;
	private int rowHeight;
	private float splitRatio;
	private float topRatio;
	private float bottomRatio;
	private int gapPx;
	
	
	private void initRatios(float topRatio, float bottomRatio) {
		this.splitRatio = 0.5f;
		this.topRatio = topRatio;
		this.bottomRatio = bottomRatio;
		this.gapPx = Tool_App.dpToPx(5.0f);
    }
	
	@Override
	public void init() {
		// Landscape gives the top band 19% of the content height and no bottom ratio, because its
		// extraHeight comes from rowHeight instead; portrait uses 11% and 15%.
		if (Tool_App.isLandscape()) {
			initRatios(0.19f, 0.0f);
		} else {
			initRatios(0.11f, 0.15f);
		}
		
		// 최대 너비
		if (Tool_App.isLandscape()) {
			// Landscape sets aside 20% of the width and splits the rest in three, e.g. 1600 px
			// wide: extraWidth 320, keyWidth 1280 / 3 = 426.
			extraWidth = (int)(keypadWidth * 0.2f);
			keyWidth = (keypadWidth - extraWidth) / 3;
		} else {
			keyWidth = keypadWidth / 3;
		}
		
		// 최대 높이
		leftWidth = (int)(keypadHeight * splitRatio);
		contentWidth = keypadHeight - leftWidth; 
		topHeight = (int)(contentWidth * topRatio);		
		if (Tool_App.isLandscape()) {
			// Landscape, keypadHeight 900: leftWidth 450, contentWidth 450, topHeight (int) 85.5 =
			// 85, rowHeight 365 / 4 = 91, extraHeight 182.
			rowHeight = (contentWidth - topHeight) / 4;
			extraHeight = rowHeight * 2;
		} else {
			// Portrait, 1080 by 1600: keyWidth 360, extraWidth 540, contentWidth 800, topHeight
			// 88, extraHeight 120, rowHeight (800 - 208) / 4 = 148.
			extraWidth = keypadWidth / 2;
			extraHeight = (int)(contentWidth * bottomRatio);
			rowHeight = (contentWidth - (topHeight + extraHeight)) / 4;
		}
		
		// Prepares the sound the click listeners play: get the instance, init it with the app
		// context, then load.
		SoundPlayer.getInstance();
		SoundPlayer.init(Tool_App.getAppContext());
		SoundPlayer.loadSound();
	}
	
	
	
	/**
	 * Shows the keypad on the host's screen (context is its Activity): a top band with CANCEL and
	 * RESET, and below it the digit rows, the last one between DELETE and ENTER.
	 */
	private void show() {
		// keys holds only the digit keys, so onReset shuffles digits alone; a null keys tells
		// onReset the keypad has not been built yet.
		keys = new ArrayList();
		for (String digit : exafeKeysecConfig.NUM_KEYPAD_NUMBER_ARRAY) {
			keys.add(key(new LabelKeyBuilder(KeyType.Num_Char).setText(digit).setColor(exafeKeysecConfig.NUM_KEYPAD_TXT_COLOR)
					.setTextSize(exafeKeysecConfig.NUM_KEYPAD_TXT_SIZE, exafeKeysecConfig.NUM_KEYPAD_TXT_SIZE).build(), new KeyClickListener(this)));
		}
		leftKey = key(new ImageKeyBuilder(KeyType.Num_Option).setText("DELETE").setImageName(exafeKeysecConfig.BOTTOM_NUM_KEYPAD_DELETE_BTN_BG_FILENAME).build(),
				new DeleteClickListener(this));
		// Long press clears; because ClearLongClickListener returns false, the release also runs
		// DeleteClickListener's backspace.
		leftKey.getView().setOnLongClickListener(new ClearLongClickListener(this));
		rightKey = key(new LabelKeyBuilder(KeyType.Custom).setText("ENTER").setText2("\uD655\uC778")
				.setTextSize(exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE, exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE).setColor(exafeKeysecConfig.MIDDLE_BTN_ENABLE_TITLE_COLOR).setBackground(Tool_App.getDarkButtonDrawable()).build(),
				new EnterClickListener(this));

		LinearLayout top = new LinearLayout(context);
		top.addView(key(new LabelKeyBuilder(KeyType.Custom).setText("CANCEL").setText2("\uCDE8\uC18C")
				.setTextSize(exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE, exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE).setColor(exafeKeysecConfig.MIDDLE_BTN_ENABLE_TITLE_COLOR).setBackground(Tool_App.getNormalButtonDrawable()).build(),
				new CancelClickListener(this)).getView());
		top.addView(key(new ImageKeyBuilder(KeyType.Num_Option).setText("RESET").setImageName(exafeKeysecConfig.BOTTOM_NUM_KEYPAD_RESET_BTN_BG_FILENAME).build(),
				new ResetClickListener(this)).getView());
		LinearLayout rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		firstRow = row(rows);
		secondRow = row(rows);
		thirdRow = row(rows);
		fourthRow = row(rows);

		View screen = ((Activity) context).getWindow().getDecorView();
		// A PopupWindow built from only a view starts at 0 by 0, so both popups stay sizeless
		// until onReset calls update.
		topPopup = new PopupWindow(top);
		topPopup.showAtLocation(screen, Gravity.NO_GRAVITY, 0, leftWidth);
		bottomPopup = new PopupWindow(rows);
		bottomPopup.showAtLocation(screen, Gravity.NO_GRAVITY, 0, leftWidth + topHeight);
	}

	/**
	 * Width 0 with weight 1 makes the keys in a row share its width equally, e.g. three keys of
	 * 360 px in a 1080 px popup.
	 */
	private static KeyView key(KeyView key, View.OnClickListener listener) {
		key.getView().setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		key.getView().setOnClickListener(listener);
		return key;
	}

	/**
	 * Height 0 with weight 1 splits the bottom popup's height equally over the four rows.
	 */
	private LinearLayout row(LinearLayout rows) {
		LinearLayout row = new LinearLayout(context);
		rows.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		return row;
	}

	@Override
	public void onReset() {
		if (keys == null) {
			CustomKeypadControl.reset();
			show();
		}
		// 키패드 초기화 (leftkey, rightkey는 제외)
		
		// 랜덤 키 생성 (leftkey, rightkey는 제외)
		ArrayList list = securityUtil.shuffleList(keys);
		
		// Bottom popup size, portrait 1080 by 1600: 1080 wide, 4 · 148 + 120 = 712 tall; landscape
		// 1600 by 900: 3 · 426 + 320 = 1598 wide, 4 · 91 = 364 tall.
		int topW;
		int topH;
		if (Tool_App.isLandscape()) {
			topW = keyWidth * 3 + extraWidth;
			topH = rowHeight * 4;
		} else {
			topW = keyWidth * 3;
			topH = rowHeight * 4 + extraHeight;
		}
		// Both popups share the width; the top one is topHeight tall and the bottom one starts
		// right beneath it.
		topPopup.update(0, leftWidth, topW, topHeight);
		bottomPopup.update(0, leftWidth + topHeight, topW, topH);
		
		// 키패드 초기화 (leftkey, rightkey는 제외)
		firstRow.removeAllViews();
		// Every row is emptied before refilling because a view can have only one parent; re-adding
		// a key still held by a row would throw.
		secondRow.removeAllViews();
		thirdRow.removeAllViews();
		fourthRow.removeAllViews();
		
		// layout마다 키 부여
		firstRow.addView(((KeyView)list.get(0)).getView());
		// The shuffled list fills the rows in order: entries 0 to 8 make three rows of three and
		// entry 9 sits between DELETE and ENTER, so at least ten keys are needed.
		firstRow.addView(((KeyView)list.get(1)).getView());
		firstRow.addView(((KeyView)list.get(2)).getView());
		
		secondRow.addView(((KeyView)list.get(3)).getView());
		secondRow.addView(((KeyView)list.get(4)).getView());
		secondRow.addView(((KeyView)list.get(5)).getView());
		
		thirdRow.addView(((KeyView)list.get(6)).getView());
		thirdRow.addView(((KeyView)list.get(7)).getView());
		thirdRow.addView(((KeyView)list.get(8)).getView());
		
		// DELETE and ENTER keep their corner places on every reset.
		fourthRow.addView(leftKey.getView());
		fourthRow.addView(((KeyView)list.get(9)).getView());
		fourthRow.addView(rightKey.getView());
	}
	
	
	
}
