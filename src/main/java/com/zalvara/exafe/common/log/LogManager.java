/*
 * Writes to Android's log under one tag, sending debug messages only while the enabled flag is set
 * and exceptions always, one line per stack frame.
 */
package com.zalvara.exafe.common.log;

import android.util.Log;

public class LogManager {

    private static final String LOG_TAG = "Exafe";

    private static boolean enabled = false;

    public static void debug(String msg) {
        if (enabled) Log.d(LOG_TAG, msg);
    }

    public static void logException(Throwable e) {
        e.printStackTrace();
        Log.e(LOG_TAG, e.toString());

        for (int i = 0; i < e.getStackTrace().length; i++) {
            Log.e(LOG_TAG, e.getStackTrace()[i] + "\n");
        }
    }

}
