/*
 * Runs one VGuard pattern update or one server version check in the background and shows the
 * outcome as a long Toast. When no VGuard instance exists yet, it first tries to initialise one
 * with the application context. If that also fails it reports ERROR_UNKNOWN. The context given to
 * the constructor serves both threads: it initialises and updates in the background and shows the
 * Toast afterwards.
 */
package com.fentenex.friendm.vguard;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import kr.co.zenvenix.vguard2.VGuard;
import kr.co.zenvenix.vguard2.VGuardException;

import java.io.IOException;

import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

/**
 * Updates the engine's patterns (UPDATE) or asks the pattern server for its version
 * (VERSION_CHECK) through VGuard, and tells the user the result.
 */
public class UpdateTask extends AsyncTask<ArrayList, Void, VGuard.ResultCode> {

	private final Context context;
	private final VGuard.CheckMode mode;

	/**
	 * actionFlags are the caller's scan flags, which an update does not use.
	 */
	public UpdateTask(Context context, VGuard.CheckMode mode, int actionFlags) {
		this.context = context;
		this.mode = mode;
	}

	@Override
	protected VGuard.ResultCode doInBackground(ArrayList... params) {
		VGuard vguard = VGuard.getInstance();
		if (vguard == null) {
			try {
				vguard = VGuard.initialize(context.getApplicationContext());
			} catch (NullPointerException | TimeoutException | IOException | VGuardException e) {
				Log.e("UpdateTask", "initialize", e);
			}
		}
		if (vguard == null) {
			return VGuard.ResultCode.ERROR_UNKNOWN;
		}
		// Any mode other than UPDATE, VERSION_CHECK among them, asks for the server version.
		return mode == VGuard.CheckMode.UPDATE ? vguard.updateEngine(context) : vguard.checkServerVersion();
	}

	@Override
	protected void onPostExecute(VGuard.ResultCode result) {
		String message;
		// ERROR_UNKNOWN, which also covers a failed initialisation, and every code not named below
		// show the generic failure text.
		switch (result) {
		case OK:
			message = "The patterns are updated.";
			break;
		case OLD_VERSION:
			message = "Newer patterns are available.";
			break;
		case LAST_VERSION:
			message = "The patterns are up to date.";
			break;
		case ERROR_LICENSE:
			message = "No valid licence: the patterns cannot be updated.";
			break;
		case ERROR_SOCKET:
		case ERROR_TIMEOUT:
			message = "The update server cannot be reached.";
			break;
		default:
			message = "The update failed.";
			break;
		}
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
