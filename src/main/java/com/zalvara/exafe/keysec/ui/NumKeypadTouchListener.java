/*
 * Handles touches on number keypad keys and edits the static NumKeypad.inputField, which keeps the
 * plain digits and displays asterisks. RESET and DELETE are image keys that act on release. ENTER
 * and CANCEL are label keys that finish the activity. Any other label key appends its label. The
 * enter button's enabled state is recomputed only after label-key events, not after DELETE or
 * RESET.
 */
package com.zalvara.exafe.keysec.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.zalvara.exafe.common.CommonAPIManager;
import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.common.log.LogManager;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.enc.common.crypto.CryptoHelper;
import com.zalvara.exafe.enc.common.license.LicenseManager;
import com.zalvara.exafe.enc.util.securityUtil;
import com.zalvara.exafe.keysec.key.ImageKey;
import com.zalvara.exafe.keysec.key.LabelKey;
import com.zalvara.exafe.keysec.security.SoundPlayer;

final class NumKeypadTouchListener implements View.OnTouchListener {
	
	private NumKeypad keypad;
	
	NumKeypadTouchListener(NumKeypad mySS) {
		this.keypad = mySS;
	}

	/**
	 * Views that are neither ImageKey nor LabelKey are ignored, and every path returns false so
	 * the event is never consumed.
	 */
	public final boolean onTouch(final View view, final MotionEvent event) {
		// instance of image key
		if (view instanceof ImageKey) { 
			ImageKey key = (ImageKey) view;

			// RESET
			if ("RESET".equals(key.getLabel())) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// RESET rebuilds the keys without clearing the input here.
					keypad.buildKeypad();					
					SoundPlayer.playSound();
					break;

				default:
					break;
				}
				
			// DELETE
			} else if ("DELETE".equals(key.getLabel())) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Cuts the last digit and rebuilds the mask from the new length, e.g. "1234"
					// becomes "123" shown as "***". Empty input leaves an empty mask.
					String inputMessage = NumKeypad.inputField.getInputText();
					if (securityUtil.isNonEmpty(inputMessage)) {
						inputMessage = inputMessage.substring(0, inputMessage.length() - 1); // delete 1 char
						NumKeypad.inputField.setInputText(inputMessage);
					}
					
					String maskedText = securityUtil.repeatStars(inputMessage.length());
					NumKeypad.inputField.setText(maskedText);
					SoundPlayer.playSound();
					break;

				default:
					break;
				}
			}

			// instance of label key
		} else if (view instanceof LabelKey) {
			LabelKey key = (LabelKey)view;

			// ENTER
			if ("ENTER".equals(key.getLabel())) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_UP:
					if (LicenseManager.isValid()) {
						// 문자 길이 정보 수집
						String inputMessage = NumKeypad.inputField.getInputText();
						// The length sent back is that of the plain digits, even when result later
						// becomes E2E data or a hash.
						int length = NumKeypad.inputField.getInputText().length();
						
						if (inputMessage.length() < keypad.minLength) { // 최소길이 미만인 경우
							if (keypad.minLength == keypad.maxLength) { // min max 둘이 같다면
								NumKeypad.showAlertDialog(keypad, "알림", "[" + keypad.minLength + "] 자리를 정확히 입력해 주십시오."); // normal message
							} else { // min max 둘이 다르다면
								NumKeypad.showAlertDialog(keypad, "알림", "[" + keypad.minLength + "~" + keypad.maxLength + "] 자리를 입력해 주십시오."); // normal message
							}
							// Returning here after the alert skips the enter button recompute
							// below.
							return false;
						} else {
							String result = inputMessage;

							if (keypad.encEnabled) {
								// 모바일 단말 licence가 E2E 이며, E2E 모드로 동작 중인 경우에 ENC 수행
								if (LicenseManager.isEncrypted() && (keypad.mode == 3)) {
									try {
										result = CommonAPIManager.getE2EData(keypad, result);
									}catch(ExafeException ex) {
										LogManager.logException(ex);
										// On E2E failure the method returns at once: input is
										// kept, no result is set and the activity stays open.
										return false;
									}
								// Integrity mode이면 해시값 생성
								} else if (keypad.mode == 2) {
									String orgStr = new String(result);
									result = CryptoHelper.hashSha256(keypad.getApplicationContext(), orgStr);
								}
							}

							// The plain digits are cleared from the static field before the result
							// intent is built and the activity finishes.
							NumKeypad.inputField.setInputText("");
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
				case MotionEvent.ACTION_UP:
					// Returns RESULT_CANCELED with no intent data; the input is not cleared here.
					keypad.setResult(Activity.RESULT_CANCELED);
					SoundPlayer.playSound();
					keypad.finish();

					break;

				default:
					break;
				}

				// Keys
			} else {
				NumKeypad.inputField.getInputText();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_UP:
					String keyLabel = key.getLabel();
					String message = NumKeypad.inputField.getInputText();

					if (message.length() < keypad.maxLength) { // 최대길이 미만인 경우 text 입력
						message += keyLabel;
						NumKeypad.inputField.setInputText(message);

						String maskedText = securityUtil.repeatStars(message.length());
						NumKeypad.inputField.setText(maskedText);
					} else if (message.length() == keypad.maxLength) {
						NumKeypad.showAlertDialog(keypad, "Error", "입력된 글자 수를 확인해 주세요. [" + message.length() + "/" + keypad.maxLength + "]");
					}

					SoundPlayer.playSound();
					// The timer is restarted after every digit-key release, whether or not a digit
					// was added.
					NumKeypad.restartTimer(keypad);
					break;

				default:
					break;
				}
			}

			// With minLength 6 and five digits entered, the enter button stays greyed and
			// disabled; the sixth digit enables it.
			if(NumKeypad.inputField.getInputText().length() < keypad.minLength) {
				((LabelKey)NumKeypad.enterButton.getView()).getTextView().setTextColor(android.graphics.Color.parseColor(exafeKeysecConfig.MIDDLE_BTN_DISABLE_TITLE_COLOR));
				NumKeypad.enterButton.getView().setEnabled(false);
			} else {
				((LabelKey)NumKeypad.enterButton.getView()).getTextView().setTextColor(android.graphics.Color.parseColor(exafeKeysecConfig.MIDDLE_BTN_ENABLE_TITLE_COLOR));
				NumKeypad.enterButton.getView().setEnabled(true);
			}
		}
		return false;
	}
}
