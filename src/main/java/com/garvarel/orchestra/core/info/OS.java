/*
 * Holds one process-wide host and start URL in static fields and resolves links against that host.
 * Empty links give null, links starting with "http" in any case are returned unchanged, and any
 * other link is appended to the host.
 */
package com.garvarel.orchestra.core.info;

import android.net.UrlBuilder;
import android.util.StringUtil;

import java.util.Locale;

public class OS {

	private static String host = null;

	private static String startUrl = null;
	
	public static boolean contains(String url) {

		return url.contains(host);
	}

	public static String getHost() {

		return host;
	}

	public static String getStartUrl() {

		return startUrl;
	}

	/**
	 * For example, host "H" and link "/x" give "H/x"; when no host is set, that same relative link
	 * gives null.
	 */
	public static String getUrl(String link) {

		String url = null;

		if (StringUtil.isEmpty(link)) {
			url = null;
		} else if (!link.toLowerCase(Locale.getDefault()).startsWith("http")) {

			if (StringUtil.isEmpty(getHost())) {
				url = null;
			} else {
				url = getHost() + link;
			}

		} else {
			url = link;
		}

		return url;
	}

	public static boolean isEmpty() {

		boolean is_empty = true;

		if (host != null) {
			if (host.length() > 0) {
				is_empty = false;
			}
		}

		return is_empty;

	}

	public static void setHost(String url) {

		UrlBuilder ub = new UrlBuilder(url);

		host = ub.build();

	}

	public static void setStartUrl(String url) {

		startUrl = url;

	}

}
