/*
 * Handles every touch on the character keypad's keys and drives the shared static input field,
 * whose inputText holds the plain characters while its visible text is rewritten as asterisks.
 * Image keys (SHIFT, DELETE, RESET) switch layouts or edit the input. Other views are treated as
 * KeyView: ENTER and CANCEL finish the activity with a result, SPECIAL toggles the special layout,
 * and any other key appends its label and shows a preview popup. After image-key and character-key
 * events, the confirm and complete keys are enabled only once the input reaches keypad.minLength.
 */
package com.zalvara.exafe.keysec.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvara.exafe.common.CommonAPIManager;
import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.common.log.LogManager;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.enc.common.crypto.CryptoHelper;
import com.zalvara.exafe.enc.common.license.LicenseManager;
import com.zalvara.exafe.enc.util.securityUtil;
import com.zalvara.exafe.keysec.key.ImageKey;
import com.zalvara.exafe.keysec.key.KeyView;
import com.zalvara.exafe.keysec.key.LabelKey;
import com.zalvara.exafe.keysec.security.SoundPlayer;

final class CharKeypadTouchListener implements View.OnTouchListener {
	
	/**
	 * Activity whose keypadType, length limits, mode, encryption flag and overlay layout this
	 * listener reads and changes.
	 */
	private CharKeypad keypad;
	
	CharKeypadTouchListener(CharKeypad mySS) {
		this.keypad = mySS;
	}

	/**
	 * Actions run on ACTION_UP, except the character preview, which is added on ACTION_DOWN. The
	 * single return is false, so the view's own touch handling, including long clicks, still
	 * receives every event.
	 */
	public final boolean onTouch(View view, MotionEvent event) {
		if (view instanceof ImageKey) {
			ImageKey key = (ImageKey)view;
			
			// SHIFT is ignored while the special character layout is shown
			if (!"SHIFT".equals(key.getLabel()) || !exafeKeysecConfig.CharKeypadType.SPECIAL.equals(keypad.keypadType)) {
				
				// SHIFT
				if ("SHIFT".equals(key.getLabel())) {
					// SHIFT only flips between ENG_LOWER and ENG_UPPER and rebuilds the keys; in
					// any other layout it just plays the sound.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
						
					case MotionEvent.ACTION_UP:
						if (exafeKeysecConfig.CharKeypadType.ENG_LOWER.equals(keypad.keypadType)) {
							keypad.keypadType = exafeKeysecConfig.CharKeypadType.ENG_UPPER;
							keypad.buildKeypad();
						} else if (exafeKeysecConfig.CharKeypadType.ENG_UPPER.equals(keypad.keypadType)) {
							keypad.keypadType = exafeKeysecConfig.CharKeypadType.ENG_LOWER;
							keypad.buildKeypad();
						}
						
						SoundPlayer.playSound();
						break;
						
					default:
						break;
					}
					
				// DELETE
				} else if ("DELETE".equals(key.getLabel())) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
						
					case MotionEvent.ACTION_UP:
						// Drops the last plain character, then redraws the mask from the new
						// length, e.g. "abc" becomes "ab" shown as "**". On empty input nothing is
						// cut and the mask is set to an empty string.
						String inputMessage = CharKeypad.inputField.getInputText();
						if (securityUtil.isNonEmpty(inputMessage)) {
							inputMessage = inputMessage.substring(0, inputMessage.length() - 1);
							CharKeypad.inputField.setInputText(inputMessage);
						}
						
						String maskMessage = securityUtil.repeatStars(inputMessage.length());
						CharKeypad.inputField.setText(maskMessage);
						
						SoundPlayer.playSound();
						break;
						
					default:
						break;
					}
					
				// RESET
				} else if ("RESET".equals(key.getLabel())) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
						
					case MotionEvent.ACTION_UP:
						// RESET rebuilds the keys without changing keypadType or clearing the
						// input here.
						keypad.buildKeypad();
						
						SoundPlayer.playSound();
						break;
						
					default:
						break;
					}
				}
				
				// Recomputed on every event for these keys, not only on release. With minLength 4
				// and three characters entered, confirm and complete are both greyed and disabled.
				// This is skipped for SHIFT while SPECIAL is shown.
				if(CharKeypad.inputField.getInputText().length() < keypad.minLength) {
					((LabelKey)CharKeypad.confirmKey.getView()).getTextView().setTextColor(android.graphics.Color.parseColor(exafeKeysecConfig.MIDDLE_BTN_DISABLE_TITLE_COLOR));
					CharKeypad.confirmKey.getView().setEnabled(false);
					((LabelKey)CharKeypad.completeKey.getView()).getTextView().setTextColor(android.graphics.Color.parseColor(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_ENTER_BTN_DISABLE_TITLE_COLOR));
					CharKeypad.completeKey.getView().setEnabled(false);
				}
				else{
					((LabelKey)CharKeypad.confirmKey.getView()).getTextView().setTextColor(android.graphics.Color.parseColor(exafeKeysecConfig.MIDDLE_BTN_ENABLE_TITLE_COLOR));
					CharKeypad.confirmKey.getView().setEnabled(true);
					((LabelKey)CharKeypad.completeKey.getView()).getTextView().setTextColor(android.graphics.Color.parseColor(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_ENTER_BTN_ENABLE_TITLE_COLOR));
					CharKeypad.completeKey.getView().setEnabled(true);
				}
			}
			
		} else {
			// Every non-ImageKey view this listener is attached to must be a KeyView for this cast
			// to succeed.
			KeyView key = (KeyView)view;
			// The plain input is read once before the switch; ENTER returns this value and the
			// character branch tests its length against maxLength.
			String inputMessage = CharKeypad.inputField.getInputText();
			
			// ENTER
			if ("ENTER".equals(key.getLabel())) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
					
				case MotionEvent.ACTION_UP:
					if (LicenseManager.isValid()) {
						// The length reported back is that of the plain input, taken before
						// encryption or hashing replaces result.
						int length = inputMessage.length();
						if (inputMessage.length() < keypad.minLength) { // 최소길이 미만인 경우
							// With min 4 and max 8 and three characters typed, the alert asks for
							// [4~8]; with min and max both 6, it asks for exactly [6].
							if (keypad.minLength == keypad.maxLength) { // min max 둘이 같다면
								keypad.showAlert("알림", "[" + keypad.minLength + "] 자리를 정확히 입력해 주십시오."); // normal message
							} else { // min max 둘이 다르다면
								keypad.showAlert("알림", "[" + keypad.minLength + "~" + keypad.maxLength + "] 자리를 입력해 주십시오."); // normal message
							}
						} else {
							String result = inputMessage;
							// In mode 3 without an encrypted license, the mode 2 test also fails,
							// so the plain text is returned; any mode other than 2 or 3 returns
							// plain text too.
							if(keypad.encryptionEnabled) {
	 					    	// 모바일 단말 licence가 E2E 이며, E2E 모드로 동작 중인 경우에 ENC 수행
		 					    if (LicenseManager.isEncrypted() && (keypad.mode == 3)) {
		 					    	try {
		 					    		result = CommonAPIManager.getE2EData(keypad, result);
		 					    	}catch(ExafeException ex) {
										LogManager.logException(ex);
										// Leaving the switch here skips clearing the input,
										// setting a result and finishing, so after an E2E failure
										// the keypad stays open with the input intact.
										break;
									}
		 					    // Integrity mode이면 해시값 생성
		 					    } else if (keypad.mode == 2) {
		 					    	String orgStr = new String(result);
		 					    	result = CryptoHelper.hashSha256(keypad.getApplicationContext(), orgStr);
		 					    }
							}
							
							// The static plain input is cleared before the result is sent, so
							// nothing typed remains in the field after finish.
							CharKeypad.inputField.setInputText("");
							Intent intent = new Intent();
							intent.putExtra("KEYPAD_ENC_MESSAGE", result);
							intent.putExtra("KEYPAD_MESSAGE_LENGTH", length);
							keypad.setResult(Activity.RESULT_OK, intent);
							
							SoundPlayer.playSound();
							keypad.finish();
							
						}
					}
					break;
					
				default:
					break;
				}
			// CANCEL
			} else if ("CANCEL".equals(key.getLabel())) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
					
				case MotionEvent.ACTION_UP:
					// Returns RESULT_CANCELED with no intent data; the input field is not cleared
					// here.
					keypad.setResult(Activity.RESULT_CANCELED);
					
					SoundPlayer.playSound();
					keypad.finish();
					
					break;
					
				default:
					break;
				}
				
			// SPEC CHAR KEY
			} else if ("SPECIAL".equals(key.getLabel())) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
					
				case MotionEvent.ACTION_UP:
					// From SPECIAL it always returns to ENG_LOWER, even if ENG_UPPER was active
					// before; from either English layout it switches to SPECIAL.
					if (exafeKeysecConfig.CharKeypadType.SPECIAL.equals(keypad.keypadType)) {
						keypad.keypadType = exafeKeysecConfig.CharKeypadType.ENG_LOWER;
						keypad.buildKeypad();
					} else if (exafeKeysecConfig.CharKeypadType.ENG_LOWER.equals(keypad.keypadType) || exafeKeysecConfig.CharKeypadType.ENG_UPPER.equals(keypad.keypadType)) {
						keypad.keypadType = exafeKeysecConfig.CharKeypadType.SPECIAL;
						keypad.buildKeypad();
					}
					
					SoundPlayer.playSound();
					break;
					
				default:
					break;
				}
			
				
			// Keys
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (inputMessage.length() < keypad.maxLength) {
						int[] location = new int[2];
						key.getView().getLocationInWindow(location);
						int buttonWidth = key.getView().getWidth();
						int buttonHeight = key.getView().getHeight();
						// The preview is twice the key width and is shifted left by half a key
						// width, so it is centred over the key: a key at x=300 and 100 wide gives
						// a 200-wide popup at x=250.
						int leftMargin = location[0] - (buttonWidth * 2 / 4);

						LabelKey lKey = key.getOwner();
						if(lKey != null) {
							// The preview is two key heights tall, or three in landscape. Its top
							// is the key's top minus the popup height and the status bar height,
							// plus 15 dp, so its bottom overlaps the key slightly. For example, a
							// key at y=1000 and 80 high in portrait gives a top of
							// 1000-160-statusBar+15dp.
							int popupHeight = Tool_App.isLandscape() ? (buttonHeight * 3) : (buttonHeight * 2);
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(buttonWidth * 2, popupHeight);
							lp.setMargins(leftMargin, 
									(location[1] - popupHeight - Tool_App.getStatusBarHeight(keypad) + securityUtil.dpToPx(keypad.getApplication(), 15)), 
									0, 0);
							keypad.overlayLayout.addView(lKey, lp);
						}
					}
					break;

				case MotionEvent.ACTION_UP:
					// The preview is removed under the same length test used when it was added on
					// press.
					if (inputMessage.length() < keypad.maxLength) {
						LabelKey lKey = key.getOwner();
						if(lKey != null) {
							keypad.overlayLayout.removeView(lKey);
						}
					}

					String keyLabel = key.getLabel();
					String message = CharKeypad.inputField.getInputText();

					// Appends the label only while below maxLength. At exactly maxLength an alert
					// shows the count, e.g. [8/8]. The mask is rebuilt from the new length, so the
					// new character is also shown as *.
					if (message.length() < keypad.maxLength) {
						message += keyLabel;
						CharKeypad.inputField.setInputText(message);
						
						String maskedText = securityUtil.repeatStars(message.length());
						CharKeypad.inputField.setText(maskedText);
					} else if (message.length() == keypad.maxLength) {
						keypad.showAlert("Error", "입력된 글자 수를 확인해 주세요. [" + message.length() + "/" + keypad.maxLength + "]");
					}

					SoundPlayer.playSound();
					// The clear timer is restarted on every key release, whether or not a
					// character was added.
					keypad.startClearTimer();
					break;

				case MotionEvent.ACTION_CANCEL:
					// On ACTION_CANCEL the preview is removed without the length test, since no
					// release will follow.
					keypad.overlayLayout.removeView(key.getOwner());
					break;

				default:
					break;
				}

				// Same minLength rule as for image keys, applied after every character-key event,
				// including the press that only shows the preview.
				if(CharKeypad.inputField.getInputText().length() < keypad.minLength) {
					((LabelKey)CharKeypad.confirmKey.getView()).getTextView().setTextColor(android.graphics.Color.parseColor(exafeKeysecConfig.MIDDLE_BTN_DISABLE_TITLE_COLOR));
					CharKeypad.confirmKey.getView().setEnabled(false);
					((LabelKey)CharKeypad.completeKey.getView()).getTextView().setTextColor(android.graphics.Color.parseColor(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_ENTER_BTN_DISABLE_TITLE_COLOR));
					CharKeypad.completeKey.getView().setEnabled(false);
				}
				else{
					((LabelKey)CharKeypad.confirmKey.getView()).getTextView().setTextColor(android.graphics.Color.parseColor(exafeKeysecConfig.MIDDLE_BTN_ENABLE_TITLE_COLOR));
					CharKeypad.confirmKey.getView().setEnabled(true);
					((LabelKey)CharKeypad.completeKey.getView()).getTextView().setTextColor(android.graphics.Color.parseColor(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_ENTER_BTN_ENABLE_TITLE_COLOR));
					CharKeypad.completeKey.getView().setEnabled(true);
				}
			}
		}
		
		return false;
	}
}
