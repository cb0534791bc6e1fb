/*
 * Static helpers for the keypads. The only shared state is one SecureRandom, which both
 * randomDistinctIndices and shuffleList draw from. randomDistinctIndices returns sorted positions
 * in the form that insertItemsAt expects, so together the two scatter blank keys among the real
 * ones. The hex helpers are inverses: encode always writes two lower-case digits per byte, and
 * decode accepts either case.
 */
package com.zalvara.exafe.enc.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.common.exception.handler.ErrorHandler;
import com.zalvara.exafe.enc.common.license.LicenseManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The keypads' small helpers: strings, layout, the random placing of blank keys, hex text, the
 * secure window flag and the licence check.
 */
public class securityUtil {

	private static final SecureRandom random = new SecureRandom();

	/**
	 * isNotBlank rejects text that is only whitespace, which isNonEmpty accepts; for example "  "
	 * is non-empty but blank.
	 */
	public static boolean isNotBlank(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static boolean isNonEmpty(String s) {
		return s != null && s.length() > 0;
	}

	public static String repeatStars(int count) {
		StringBuilder sb = new StringBuilder();
		for (int n = 0; n < count; n++) {
			sb.append('*');
		}
		return sb.toString();
	}

	public static int dpToPx(Context context, int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
		// 2.75 is 27.5, which becomes 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * count distinct random positions out of slots, in ascending order.
	 */
	public static ArrayList randomDistinctIndices(int count, int slots) {
		ArrayList<Integer> all = new ArrayList<>();
		for (int n = 0; n < slots; n++) {
			all.add(n);
		}
		Collections.shuffle(all, random);
		// count must lie between 0 and slots, or subList throws. For example, count 2 and slots 5
		// might shuffle to [3, 0, …] and return [0, 3].
		ArrayList<Integer> picked = new ArrayList<>(all.subList(0, count));
		Collections.sort(picked);
		return picked;
	}

	/**
	 * The keys in order with the blanks put at the given positions of the result.
	 */
	public static ArrayList insertItemsAt(ArrayList keys, ArrayList blanks, ArrayList positions) {
		ArrayList<Object> result = new ArrayList<>();
		int key = 0;
		int blank = 0;
		// The result has keys.size() + blanks.size() slots. Each index found in positions takes
		// the next blank and every other slot takes the next key, so positions must hold exactly
		// blanks.size() distinct indices below that total. For example, keys [a, b, c], blanks [x]
		// and positions [1] give [a, x, b, c].
		for (int n = 0; n < keys.size() + blanks.size(); n++) {
			result.add(positions.contains(n) ? blanks.get(blank++) : keys.get(key++));
		}
		return result;
	}

	public static ArrayList shuffleList(ArrayList list) {
		// Shuffles a copy, so the caller's list keeps its order.
		ArrayList<Object> copy = new ArrayList<Object>(list);
		Collections.shuffle(copy, random);
		return copy;
	}

	public static String getHintMessage(int minLength, int maxLength) {
		// For example, 4 and 4 give "4자리 입력", while 4 and 6 give "4~6자리 입력".
		return minLength == maxLength ? minLength + "자리 입력" : minLength + "~" + maxLength + "자리 입력";
	}

	public static void setSecureFlag(Activity activity) {
		// FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}

	public static void clearSecureFlag(Activity activity) {
		// A null activity or window leaves nothing to clear, so the call is skipped.
		if (activity != null && activity.getWindow() != null) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	/**
	 * Lower-case hex.
	 */
	public static String encode(Context context, byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// Each byte gives its high nibble, then its low one. The mask after the shift drops
			// the sign bits, so byte -1 becomes "ff".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	public static byte[] decode(Context context, String hex) throws ExafeException {
		// Null, odd-length or non-hex input raises ExafeException with code 1002. The empty string
		// passes and gives an empty array.
		if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) {
			throw new ExafeException(context, 1002, ErrorHandler.getErrorMessage(1002));
		}
		byte[] data = new byte[hex.length() / 2];
		for (int n = 0; n < data.length; n++) {
			// For example, "0aFF" gives bytes 10 and -1: parseInt yields 0 to 255, and the cast
			// wraps values above 127.
			data[n] = (byte) Integer.parseInt(hex.substring(2 * n, 2 * n + 2), 16);
		}
		return data;
	}

	/**
	 * The licence's source and form are not part of this program, so there is none to verify: this
	 * reports what LicenseManager holds, which is no valid licence.
	 */
	public static boolean verifyKeySecLicense() throws ExafeException {
		return LicenseManager.isValid();
	}
}
