/*
 * Checked exception carrying a message; createInstance throws it when the device ID is
 * unavailable.
 */
package kr.co.zenvenix.vguard2;

public class VGuardException extends Exception {
	public VGuardException(String message) { 
		super(message); 
	}
}
