/*
 * Stand-in for the retired GCM client library (gcm.jar), which no registry serves: only the members
 * that the app's GCMReceiver and GCMIntentService use. It hands each GCM broadcast to the app's
 * intent service, as the library did.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setComponent(new ComponentName(context, getGCMIntentServiceClassName(context)));
		// Starts the service without the wake lock that the GCM library takes for it.
		context.startService(service);
		setResult(android.app.Activity.RESULT_OK, null, null);
	}

	/**
	 * The class name of the app's GCMBaseIntentService.
	 */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
