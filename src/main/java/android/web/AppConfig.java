/*
 * Keeps app-wide debug flags, a store link, a push id and the screen's DisplayMetrics. CREATE
 * caches the metrics once from a Context, and dp, sp, pixelW and pixelH all read that cached
 * value, so CREATE must run before any of them or they fail on a null metrics object.
 */
package android.web;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class AppConfig {
	public static boolean WLOG          = false                   ;
	public static boolean MY            = false                   ;
	public static boolean LOG           = false                   ;
	public static boolean TEST          = false                   ;
	public static boolean DEBUG         = false                   ;
	public final static boolean STRICTMODE = false             ;
	public static boolean DB            = false                   ;
	public static boolean LIFELOG       = false                   ;

	public static Uri     market_store ;
	public static String  PUSH_ID      ;

	/**
	 * Set only by CREATE and shared by every conversion below; it reflects the configuration at
	 * the time CREATE ran.
	 */
	static DisplayMetrics displayMetrics;

	public static void CREATE(Context context) {
		displayMetrics = context.getResources().getDisplayMetrics();
	}

	/**
	 * The float result is truncated, not rounded: at density 2.625, dp(10) gives 26.25 and returns
	 * 26.
	 */
	public static int dp(float dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, displayMetrics);
	}

	public static int pixelH() {
		return displayMetrics.heightPixels;
	}

	public static int pixelW() {
		return displayMetrics.widthPixels;
	}

	/**
	 * Same conversion as dp but also scaled by the user's font size setting, so the result changes
	 * when that setting changes and CREATE is run again.
	 */
	public static int sp(float scaledPixels) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, scaledPixels, displayMetrics);
	}
}
