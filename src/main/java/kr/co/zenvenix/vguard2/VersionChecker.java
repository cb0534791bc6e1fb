/*
 * Fetches the pattern version from the update server and compares it with the first line of the
 * local version file, returning a status code. fetchVersion and localVersion each trim the first
 * line they read. compare orders the two strings number by number. checkVersion maps that ordering
 * and the network failures to codes, and getVersion exposes the raw server answer for display.
 */
package kr.co.zenvenix.vguard2;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Asks the pattern server's updatecheck.jsp for the version of its patterns and compares it with
 * the local one, the first line of dexver.zip.
 */
class VersionChecker {

	private final Context context;

	VersionChecker(Context context) {
		this.context = context;
	}

	/**
	 * 0 socket error, 1 the server's patterns are newer, 2 up to date, -2 timeout.
	 */
	int checkVersion() {
		try {
			// Only a strictly newer server version gives 1. An equal or older one gives 2. A
			// missing local file reads as "", which compares as all zeros, so any nonzero server
			// version counts as newer.
			return compare(fetchVersion(), localVersion()) > 0 ? 1 : 2;
		} catch (SocketTimeoutException e) {
			return -2;
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * The server's version, or "*" and the error.
	 */
	String getVersion() {
		try {
			return fetchVersion();
		} catch (IOException e) {
			// The error's toString follows the star, so callers can tell an error from a version
			// by the first character.
			return "*" + e;
		}
	}

	private String fetchVersion() throws IOException {
		URL url = new URL("http://" + VGuard.m_UpdateDomain + ":" + VGuard.m_UpdatePort + "/PatternServer/updatecheck.jsp");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// The 5000 ms limits apply separately to connecting and to each read, so a stalled server
		// surfaces as SocketTimeoutException.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
			String line = in.readLine();
			// Only the first line of the response is used. An empty body gives "".
			return line == null ? "" : line.trim();
		} finally {
			connection.disconnect();
		}
	}

	private String localVersion() {
		File file = new File(context.getApplicationInfo().dataDir, PatternUpdater.verFileName);
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line = in.readLine();
			return line == null ? "" : line.trim();
		} catch (IOException e) {
			return "";
		}
	}

	/** Compares the numbers in the two versions in turn, e.g. 2018.2 < 2018.10. */
	private static int compare(String a, String b) {
		// Splitting on runs of non-digits gives the number groups. A leading non-digit yields an
		// empty first element, which counts as 0.
		String[] x = a.split("\\D+");
		String[] y = b.split("\\D+");
		for (int n = 0; n < Math.max(x.length, y.length); n++) {
			// A missing or empty group counts as 0, so "2018" equals "2018.0". Example: "2018.2"
			// against "2018.10" compares 2018 with 2018, then 2 with 10, and returns -1.
			long p = n < x.length && !x[n].isEmpty() ? Long.parseLong(x[n]) : 0;
			long q = n < y.length && !y[n].isEmpty() ? Long.parseLong(y[n]) : 0;
			if (p != q) {
				return Long.compare(p, q);
			}
		}
		return 0;
	}
}
