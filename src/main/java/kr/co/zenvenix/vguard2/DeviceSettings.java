/*
 * Keeps the SDK's flags and licence values in static fields shared across the whole process,
 * loaded from and saved to one private preferences file. init must run before the getters reflect
 * stored values. Setters change only memory until save or apply writes everything back. The busy
 * flags for engine use, updating and root checking are never stored, so every new process starts
 * with them false.
 */
package kr.co.zenvenix.vguard2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's state, kept in the app's private preferences. It starts unset: nothing busy, never
 * authorised, no licence. Values that the SDK writes under one name and reads under another are
 * one value here.
 */
class DeviceSettings {

	private static final String NAME = "vguard_settings";

	private static boolean engineUsing;
	private static boolean updating;
	private static boolean rootingChecking;
	private static int rootState;
	private static boolean registered;
	private static boolean oreoOrLater;
	private static String encryptedEndDate = "";
	private static String expireTime = "";
	private static boolean noSms;
	private static String serial = "";
	private static boolean updateStarted;
	private static boolean runFlag;

	/**
	 * Overwrites every persisted field from the file and so discards setter changes not yet saved;
	 * a missing key gives 0, false or "".
	 */
	static void init(Context context) {
		SharedPreferences p = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		rootState = p.getInt("rootState", 0);
		registered = p.getBoolean("registered", false);
		oreoOrLater = p.getBoolean("oreoOrLater", false);
		encryptedEndDate = p.getString("encryptedEndDate", "");
		expireTime = p.getString("expireTime", "");
		noSms = p.getBoolean("noSms", false);
		serial = p.getString("serial", "");
		updateStarted = p.getBoolean("updateStarted", false);
		runFlag = p.getBoolean("runFlag", false);
	}

	/**
	 * initialize and init are the same call, as are apply and save below.
	 */
	static void initialize(Context context) {
		init(context);
	}

	static void save(Context context) {
		// Writes all persisted fields in one synchronous commit, so the file always holds one
		// complete in-memory state.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt("rootState", rootState)
				.putBoolean("registered", registered).putBoolean("oreoOrLater", oreoOrLater)
				.putString("encryptedEndDate", encryptedEndDate).putString("expireTime", expireTime)
				.putBoolean("noSms", noSms).putString("serial", serial).putBoolean("updateStarted", updateStarted)
				.putBoolean("runFlag", runFlag).commit();
	}

	static void apply(Context context) {
		save(context);
	}

	static void setEngineUsing(boolean value) { engineUsing = value; }
	static boolean getEngineFlag() { return engineUsing; }

	static void setUpdating(boolean value) { updating = value; }
	static boolean getUpdateFlag() { return updating; }

	static void setRootingChecking(boolean value) { rootingChecking = value; }
	static boolean getRootingCheckFlag() { return rootingChecking; }

	/** 1 checking, 4 result, 2 failure. */
	static void setRootState(int state) { rootState = state; }
	/**
	 * True only while the state is 1; both 4 and 2 read as false.
	 */
	static boolean getRootingFlag() { return rootState == 1; }

	/** The licence registration, which isAuthorized and isApi9AuthDone both read. */
	static void setRegistered(boolean value) { registered = value; }
	static boolean isAuthorized() { return registered; }
	static boolean isApi9AuthDone() { return registered; }

	static void setOreoOrLater(boolean value) { oreoOrLater = value; }
	/**
	 * isApi26AuthDone reads only the value last set or loaded; nothing here looks at the device's
	 * version.
	 */
	static boolean isApi26AuthDone() { return oreoOrLater; }

	/** The server's licence key is the encrypted end date. */
	static void setLicenseKey(String key) { encryptedEndDate = key; }
	/**
	 * setLicenseKey and setEncryptedEndDate write the same field, so the last call wins.
	 */
	static void setEncryptedEndDate(String value) { encryptedEndDate = value; }
	static String getEncryptedEndDate() { return encryptedEndDate; }

	/** The time of the licence, in milliseconds. */
	static void setLicenseTime(String millis) { expireTime = millis; }
	/**
	 * setLicenseTime and setExpireTime write the same field, and the millisecond string is kept as
	 * given, not parsed.
	 */
	static void setExpireTime(String millis) { expireTime = millis; }
	static String getExpireTime() { return expireTime; }

	/** Whether the dexsms* pattern files are included. */
	static void setNoSms(boolean value) { noSms = value; }
	static boolean isNoSms() { return noSms; }
	/**
	 * isEnabled returns the same noSms value as isNoSms.
	 */
	static boolean isEnabled() { return noSms; }

	static void saveSerial(String value) { serial = value; }
	/**
	 * saveSerial only sets the field; the value reaches the file at the next save.
	 */
	static String getSavedSerial() { return serial; }

	/**
	 * These two flags are persisted by save and restored by init like the other stored fields.
	 */
	static void setUpdateStarted(boolean value) { updateStarted = value; }
	static void setRunFlag(boolean value) { runFlag = value; }
}
