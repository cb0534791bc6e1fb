/*
 * Runs a VGuard task off the main thread. Afterwards, on the main thread, it opens ScanActivity
 * when the scan's result lists any detection. The Context taken from the parameter list is kept in
 * a field because onPostExecute needs it to start the activity.
 */
package com.fentenex.friendm.vguard;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import kr.co.zenvenix.vguard2.VGuard;

import java.util.ArrayList;

/**
 * Runs one task of the realtime scanning service: ROOT_CHECK, or a scan (RUNAPP_SCAN,
 * INSTAPP_SCAN, NONUI_SCAN) of the paths given, whose detections are shown on ScanActivity. The
 * list holds the service, the task, the paths and, for NONUI_SCAN, the scan type.
 */
public class ScanTask extends AsyncTask<ArrayList<Object>, Void, String> {

	private Context context;

	@Override
	protected String doInBackground(ArrayList<Object>... params) {
		ArrayList<Object> list = params[0];
		context = (Context) list.get(0);
		String task = (String) list.get(1);
		VGuard vguard = VGuard.getInstance();
		if (vguard == null) {
			// An empty result comes back when VGuard is not initialised, and also for ROOT_CHECK,
			// whose outcome is only logged.
			return "";
		}
		if ("ROOT_CHECK".equals(task)) {
			try {
				Log.i("ScanTask", "rooted: " + vguard.checkRooting(0));
			} catch (Exception e) {
				Log.e("ScanTask", "root check", e);
			}
			return "";
		}
		// A missing or null paths entry becomes "", so scanObjects always gets a string.
		String paths = list.size() > 2 && list.get(2) != null ? (String) list.get(2) : "";
		// Every task except NONUI_SCAN scans with type 2. NONUI_SCAN takes its type from the
		// Integer at index 3.
		int type = "NONUI_SCAN".equals(task) ? (Integer) list.get(3) : 2;
		return vguard.scanObjects(type, paths);
	}

	@Override
	protected void onPostExecute(String result) {
		VGuard vguard = VGuard.getInstance();
		if (vguard != null && !vguard.getScanList(result).isEmpty()) {
			Intent intent = new Intent(context, ScanActivity.class);
			// NEW_TASK is required when an activity is started from a context that is not an
			// activity, such as the service.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(ScanActivity.EXTRA_RESULT, result);
			context.startActivity(intent);
		}
	}
}
