/*
 * Android-side access to the registered project: the stored instance is cast to
 * IJHProject_AndroidApp to reach its Context, and a private Runnable shows a toast with that
 * Context.
 */
package com.zalvara.exafe.common.core;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

public class JHProject_AndroidApp extends JHProject {

	public static IJHProject_AndroidApp getAndroidApp() {
		// Throws ClassCastException if the registered project is not an Android app, and returns
		// null before any registration.
		return (IJHProject_AndroidApp) getInstance();
	}

	public static Context getAppContext() {
		return getAndroidApp().getContext();
	}

	private static class Toaster implements Runnable {
		private CharSequence _text;
		private int _duration;
		private int _gravity;
		private int _xOffset;
		private int _yOffset;
		private View _view;
		@Override
		public void run() {
			Toast toast = Toast.makeText(JHProject_AndroidApp.getAndroidApp().getContext(), _text, _duration);
			if(_view != null) {
				toast.setView(_view);
			}
			// A negative gravity keeps the toast's default placement.
			if(_gravity >= 0) {
				toast.setGravity(_gravity, _xOffset, _yOffset);
			}
			toast.show();
		}
	}

	private static Handler mainHandler = null;

}
