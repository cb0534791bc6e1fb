package com.garvarel.orchestra.extension.util.face.core;

import android.content.Context;

import com.a.a.a.b;

public class GCMReceiver extends b {

	/**
	 * Read by GCMIntentService's no-argument constructor, so it must be set before the service is
	 * created.
	 */
	public static String PROJECT_ID;

	@Override
	protected String a(Context context) {
		return null;
	}
}
