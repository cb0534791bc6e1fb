/*
 * Keeps app-wide static values on top of AppConfig; CREATE fills the version fields from the
 * context and then logs a banner followed by Logger.dump output for this class. CREATE_VER has to
 * run before printBanner so the dump shows the filled-in version values instead of the empty
 * defaults.
 */
package com.garvarel.orchestra.core.info;

import android.web.AppConfig;
import android.logging.Logger;
import android.content.Context;
import android.util.AppInfo;

public class OrchestraVariables extends AppConfig {

	/**
	 * Empty until CREATE_VER runs.
	 */
	public static String ver = "";
	public static String ver_name = "";
	public static int ver_code = 0;

	public static String ACTION_WEB = ".action.WEB";
	public static String ACTION_MAIN = ".action.MAIN";

	public static class id {

		public static int webview = -1;

	}

	public static void CREATE(Context context) {

		CREATE_VER(context);

		printBanner();
	}

	public static void CREATE_VER(Context context) {

		ver_name = AppInfo.versionName(context);
		ver_code = AppInfo.versionCode(context);
		// Joins name and code with an underscore, so version name "1.2" and code 5 give "1.2_5".
		ver = ver_name + "_" + ver_code;

	}

	protected static void printBanner() {

		printDivider();
		printDivider();
		printBlankLine();

		Logger.print("OPERA",
				"☞☞                        OPERA                     ☜☜");
		Logger.print("OPERA",
				"☞☞               [Orchestra Framework AIR]          ☜☜");
		printBlankLine();
		Logger.print("OPERA",
				"☞☞ COPYLEFT 2015 SAMPLEDEV.EXAMPLE ALL LEFTS RESERVED.☜☜");

		printBlankLine();
		printDivider();

		printDivider();

		Logger.print("OPERA",
				"☞☞              [opera value 설정내용]              ☜☜");
		printDivider();

		Logger.print("OPERA",
				Logger.dump(OrchestraVariables.class, null));

		printDivider();
		printDivider();
	}

	private final static void printDivider() {
		Logger.print("OPERA",
				"☞☞☞☞☞☞☞☞☞☞☞☞☞☞☞☜☜☜☜☜☜☜☜☜☜☜☜☜☜☜");
	}

	private final static void printBlankLine() {
		Logger.print("OPERA",
				"☞☞                                                  ☜☜");
	}
}
