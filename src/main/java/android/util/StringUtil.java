/*
 * Two string helpers that accept null: an emptiness test and a conversion from null to empty.
 */
package android.util;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * null becomes "".
	 */
	public static String nvl(String s) {
		return s == null ? "" : s;
	}
}
