/*
 * Shows an update dialog whose message, title and labels come from intent extras, and whose
 * positive button opens AppConfig.market_store in a new task. It also runs onExit whenever the
 * dialog is dismissed.
 */
package com.garvarel.orchestra.extension.util.appinfo;

import android.web.AppConfig;
import android.web.DialogActivity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class PopupUpdateForce extends DialogActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		message = getIntent().getStringExtra("MESSAGE");

		title = getIntent().getStringExtra("TITLE");

		positiveText = getIntent().getStringExtra("POSITIVEBUTTONTEXT");

		negativeText = getIntent().getStringExtra("NEGATIVEBUTTONTEXT");

		positiveListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				try {

					Intent intent = new Intent(Intent.ACTION_VIEW,
							AppConfig.market_store);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT).send();

				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}

			}
		};

		super.onCreate(savedInstanceState);

		// Set after super.onCreate; it fires on any dismissal, including the one after the store
		// button, so every way of closing the dialog reaches onExit.
		dialog.setOnDismissListener(this.onExit);

	};
}
