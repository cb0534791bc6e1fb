/*
 * Implements KeyFactory for numeric keys, adding nothing beyond a no-argument constructor.
 */
package com.zalvara.exafe.keysec.custom.util;

public class NumKeyFactory implements KeyFactory {

	public NumKeyFactory() {
	}

}
