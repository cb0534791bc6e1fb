package com.zalvara.exafe.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvara.exafe.config.exafeKeysecConfig;

public class CommonUtil extends Handler {
		
	static public int getResImageId(String img_name) {

		return exafeKeysecConfig.getResImgID(img_name);

	}

	/**
	 * Hands the message to the main thread. Title and context travel with it, so each call shows
	 * its own.
	 */
	public static void showDialog(Context context, String title, String msg) {

		Message m = Message.obtain();
		m.obj = new Object[] {context, title, msg};

		mainHandler.sendMessage(m);
		

	}
	

	/**
	 * Shows the pending alert on the main thread.
	 */
	static Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Object[] dialog = (Object[]) msg.obj;
			CommonUtil.showAlert((Context) dialog[0], (String) dialog[1], dialog[2].toString());
			
		}
	};

	/**
	 * Must run on the main thread, which mainHandler ensures.
	 */
	private static void showAlert(Context context, String title, String message) {

		AlertDialog ad = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}

				}).create();

		ad.show();

	}
}
