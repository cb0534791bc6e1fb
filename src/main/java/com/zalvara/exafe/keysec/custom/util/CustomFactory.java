/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalvara.exafe.keysec.custom.util;

public class CustomFactory {
}
