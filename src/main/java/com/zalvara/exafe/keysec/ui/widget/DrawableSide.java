/*
 * Four constants whose ordinals run from 0 for Left to 3 for Bottom.
 */
package com.zalvara.exafe.keysec.ui.widget;

/** The side of a FontTextView that a drawable goes on. */
public enum DrawableSide {
	Left, Top, Right, Bottom
}
