/*
 * Checked exception an extension throws to fail a call; its simple name selects the Res constant
 * that is reported to the page.
 */
package com.garvarel.orchestra.core.extension;

public class OrchestraXFailException extends Exception {

	public OrchestraXFailException() {
		super();
	}

	public OrchestraXFailException(String message) {
		super(message);
	}

	public OrchestraXFailException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public OrchestraXFailException(Throwable throwable) {
		super(throwable);
	}

}
