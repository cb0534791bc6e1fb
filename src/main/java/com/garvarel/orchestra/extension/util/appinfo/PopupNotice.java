package com.garvarel.orchestra.extension.util.appinfo;

import android.web.DialogActivity;
import android.os.Bundle;

public class PopupNotice extends DialogActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		positiveText = getIntent().getStringExtra("MESSAGE");

		negativeText = "확인";

		super.onCreate(savedInstanceState);

		dialog.setOnDismissListener(this.onExit);

	};

}
