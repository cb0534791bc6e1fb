/*
 * Implements KeyFactory for character keys, adding nothing beyond a no-argument constructor.
 */
package com.zalvara.exafe.keysec.custom.util;

public class CharKeyFactory implements KeyFactory {

	public CharKeyFactory() {
	}

}
