/*
 * Receives push messages and registration events from the GCM library, and turns each incoming
 * message's extras into a "PUSH" notification through OrchestraNotification. A message passes from
 * onMessage through postMessage to messageHandler, which posts the notification on the thread that
 * created the service. Registration results and recoverable errors go to one static Handler shared
 * by all instances. It must be set with registerHandler beforehand, or those events are dropped.
 */
package com.garvarel.orchestra.extension.util.face.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gcm.GCMBaseIntentService;
import com.garvarel.orchestra.core.base.OrchestraNotification;

public class GCMIntentService extends GCMBaseIntentService {

	private static Handler registeredHandler;

	public GCMIntentService() {
		// GCMReceiver.PROJECT_ID has to be set before the system creates this service, because it
		// becomes the sender id.
		this(GCMReceiver.PROJECT_ID);
	}

	public GCMIntentService(String senderId) {
		super(senderId);
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that builds the service;
	 * message 0 is the only one acted on.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				notifyPush(msg.obj);
			default:
				break;
			}
		}
	};

	private void postMessage(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;

		messageHandler.sendMessage(msg);
	}

	private void notifyPush(Object obj) {
		Bundle bundle = (Bundle) obj;

		OrchestraNotification.getInstance(this).postNotification(this, "PUSH", bundle);
	}

	public static boolean isAppTopTask(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the single most recent task and compares its top activity's package with
		// this app's package.
		ComponentName componentNameTop = am.getRunningTasks(1).get(0).topActivity;

		if (componentNameTop.getPackageName().equals(context.getPackageName())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		for (String key : bundle.keySet()) {
			bundle.get(key).toString();
		}

		postMessage(0, bundle);

	}

	@Override
	protected void onRegistered(Context context, String regId) {
		if (registeredHandler != null) {
			registeredHandler.sendMessage(registeredHandler.obtainMessage(1,
					regId));
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		if (registeredHandler != null) {
			registeredHandler.sendMessage(registeredHandler.obtainMessage(0));
		}
	}

	@Override
	protected void onError(Context context, String registrationId) {

	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		if (registeredHandler != null) {
			registeredHandler.sendMessage(registeredHandler.obtainMessage(1,
					errorId));
		}

		return super.onRecoverableError(context, errorId);
	}

	public static void registerHandler(Handler serviceHandler) {

		registeredHandler = serviceHandler;
	}

}
