/*
 * Shows a notice dialog with the MESSAGE extra and a fixed positive label, and attaches onExit to
 * the dialog after super.onCreate so dismissing it runs onExit.
 */
package com.garvarel.orchestra.extension.util.appinfo;

import android.web.DialogActivity;
import android.os.Bundle;

public class PopupNotice extends DialogActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		message = getIntent().getStringExtra("MESSAGE");

		positiveText = "확인";

		super.onCreate(savedInstanceState);

		dialog.setOnDismissListener(this.onExit);

	};

}
