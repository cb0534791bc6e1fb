/*
 * Routes GCM broadcasts to GCMIntentService and holds the project id that the service's default
 * constructor uses as its sender id.
 */
package com.garvarel.orchestra.extension.util.face.core;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {

	public static String PROJECT_ID;

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GCMIntentService.class.getName();
	}
}
