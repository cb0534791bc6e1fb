/*
 * Callback that receives an entered value together with an integer command code.
 */
package com.zalvara.exafe.keysec.api;

public interface IKeyPadInputResult {
	public void onKeyInput(String value, int cmd);
}
