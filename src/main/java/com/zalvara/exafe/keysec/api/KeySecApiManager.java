/*
 * Class whose only member is a private static instance field, initially null.
 */
package com.zalvara.exafe.keysec.api;

public class KeySecApiManager {
	private static KeySecApiManager instance = null;
	
}
