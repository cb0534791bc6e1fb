/*
 * Base class for keypad screens that passes key, backspace, clear, cancel and confirm events into
 * the shared CustomKeypadControl buffer and reports each outcome to the listener. Key presses are
 * reported only as "*" with the current length, so the listener never sees the pressed value.
 * onConfirm sets the control's flags in a fixed order, restores the masked backup, gets the plain
 * text through finish and checks its length against minLength and maxLength. validateLicense
 * compares the license type with the control's mode, then clears the control's flags and result
 * before calling the subclass's onReset.
 */
package com.zalvara.exafe.keysec.custom.util;

import android.content.Context;

import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.common.exception.handler.ErrorHandler;
import com.zalvara.exafe.common.log.LogManager;
import com.zalvara.exafe.common.manager.Manager_Pref;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.e2e.api.E2EApiManager;
import com.zalvara.exafe.enc.common.license.LicenseManager;
import com.zalvara.exafe.keysec.api.IKeyPadInputResult;

/**
 * Parent class of the custom keypads.
 *
 */
public abstract class CustomKeypad_Parent {

	private boolean started = false;
	public Context context;

	// a listener to deliver the result of the keypad.
	public IKeyPadInputResult listener;
	/**
	 * Field initializers run before the constructor body, so the shared mask already exists before
	 * any key arrives.
	 */
	private CustomKeypadControl control = CustomKeypadControl.getInstance();
	public int minLength;
	public int maxLength;

	// width of Keypad
	protected int keypadWidth;
	// height of keypad
	protected int keypadHeight;
	
	private InputBuffer buffer = new InputBuffer();
	public CustomKeypad_Parent() {
		// save recent Keypad UI type
		exafeKeysecConfig.initUIType(Manager_Pref.keypadUiPref.getValue());
		initSize();
		// init is called from this constructor, so a subclass's init runs before that subclass's
		// own field initializers.
		init();
	}

	private void initSize() {
		keypadWidth = Tool_App.getScreenWidth();
		keypadHeight = Tool_App.getScreenHeight();

	}

	/**
	 * Init basic properties of Keypad.
	 */
	public abstract void init();

	public final void onKeyInput(String key){
		// listener must be set before any key event, since every handler calls it; keys past
		// maxLength are not stored, and the listener gets "Input length Error" with the unchanged
		// length.
		if(CustomKeypadControl.length < maxLength )
		{
			control.append(key);
			CustomKeypadControl.autoReset = false;
			CustomKeypadControl.setPending(true);
			listener.onKeyInput("*", CustomKeypadControl.length);
		}else{
			listener.onKeyInput("Input length Error", CustomKeypadControl.length);
		}
		
	}
	
	public InputBuffer getBuffer()
	{
		return buffer;
	}
	
	public void validateLicense() {
		
		if(!LicenseManager.isValid())
		{
			// License errors are created and caught here without being rethrown, so execution
			// always reaches the state reset below.
			try {
				throw new ExafeException(context, 1301, ErrorHandler.getErrorMessage(1301));
			} catch (ExafeException e) {
				// the error is not propagated
			}
		}
		else
		{
			try {
				// Type 0 is refused, type 1 allows only modes other than 2 and 3, and type 2
				// allows only modes other than 3.
				if (LicenseManager.getLicenseType() == 0) {
					throw new ExafeException(context, 2007, ErrorHandler.getErrorMessage(2007));
				}
				if (LicenseManager.getLicenseType() == 1) {
					if (CustomKeypadControl.mode == 2 || CustomKeypadControl.mode == 3) {
						throw new ExafeException(context, 2009,
								ErrorHandler.getErrorMessage(2009));
					}
				} else if (LicenseManager.getLicenseType() == 2) {
					if (CustomKeypadControl.mode == 3) {
						throw new ExafeException(context, 2009,
								ErrorHandler.getErrorMessage(2009));
					}
				}
			} catch (ExafeException e) {
				// the error is not propagated
			}
		}
		
		CustomKeypadControl.autoReset = false;
		CustomKeypadControl.masked = false;
		CustomKeypadControl.clearResult();
		onReset();
		
	}
	
	public abstract void onReset();
	
	public final void onBackspace() {
		if (CustomKeypadControl.length <= 0) {
			listener.onKeyInput("", CustomKeypadControl.length);
			return;
		}

		control.backspace();
		listener.onKeyInput("", CustomKeypadControl.length);
		
	}

	public final void onClear(){
		CustomKeypadControl.reset();
		listener.onKeyInput("", CustomKeypadControl.length);
	}
	
	public final void onCancel(){	
		CustomKeypadControl.reset();
		listener.onKeyInput("CANCEL", CustomKeypadControl.length);
	}
	
	public final void onConfirm(){
		String retStr = "OK";
		CustomKeypadControl.autoReset = false;
		// With pending false, exportTo sets masked after removing the mask, and restoreBuffer
		// first puts the masked backup back into the working buffer.
		CustomKeypadControl.setPending(false);
		CustomKeypadControl.restoreBuffer();
		
		String ret = control.finish();
		
		// Example: with minLength 4, maxLength 6 and input "12", length 2 fails, so the masked
		// backup is restored and masked is cleared, leaving the keys in place for more input.
		if( !(minLength <= ret.length() && maxLength >= ret.length() ))
		{
			CustomKeypadControl.restoreBuffer();
			CustomKeypadControl.setPending(true);
			CustomKeypadControl.setMasked(false);
			retStr = "Input length Error";
		} else {
			CustomKeypadControl.autoReset = true;
		}
		
		if(ret.length()!=0)
		{
			// In mode 3 with an encrypted type-3 license, the plain text is encrypted and stored
			// in the control; a failed encryption is only logged.
			if(CustomKeypadControl.mode == 3 && LicenseManager.isEncrypted() && LicenseManager.getLicenseType()==3)
			{
				try{
				String e_value = E2EApiManager.encryptPayload(context, ret);
				
				control.setText(e_value);	
				} catch (ExafeException e) {
					LogManager.logException(e);
				}
			}
		}
		
		listener.onKeyInput(retStr, CustomKeypadControl.length);
	}
}
