/*
 * Turns a broadcast's "data" extra, a JSON object string, into a "LOCAL" notification through
 * OrchestraNotification. A missing extra is ignored, and text that fails to parse or post is
 * printed and dropped without rethrowing.
 */
package com.garvarel.orchestra.extension.util.face.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garvarel.orchestra.core.base.OrchestraNotification;

import org.json.JSONObject;

/**
 * 로컬 알림을 받는 리시버
 */
public class LocalNotificaionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d("", "Local Notification" + intent.getStringExtra("data"));
		String msg = intent.getStringExtra("data");
		
		if (msg != null) {
			try {
				JSONObject obj = new JSONObject(msg);
				OrchestraNotification.getInstance(context).postNotification(context, "LOCAL", obj);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
