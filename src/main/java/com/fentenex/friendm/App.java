package com.fentenex.friendm;

import android.net.Uri;
import android.web.AppConfig;

import com.garvarel.orchestra.core.base.OrchestraApplication;
import com.garvarel.orchestra.core.base.OrchestraNotification;
import com.garvarel.orchestra.core.info.OrchestraVariables;

public class App extends OrchestraApplication {

	@Override
	public void onCreate() {
		OrchestraVariables.id.webview = R.id.webview;
		AppConfig.market_store = Uri.parse("market://details?id=" + getPackageName());
		super.onCreate();
		OrchestraNotification.getInstance(this).setConverter(new NotificationConverter());
	}
}
