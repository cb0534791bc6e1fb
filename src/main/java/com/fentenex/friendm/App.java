/*
 * Starts the application in steps. Before the base class's onCreate runs, it hands this object to
 * JHProject.setInstance, gives the base layer this app's webview id and sets the store link from
 * the package name. After the base setup it installs NotificationConverter, so every posted
 * notification is filled in by that converter.
 */
package com.fentenex.friendm;

import android.content.Context;
import android.net.Uri;
import android.web.AppConfig;

import com.garvarel.orchestra.core.base.OrchestraApplication;
import com.garvarel.orchestra.core.base.OrchestraNotification;
import com.garvarel.orchestra.core.info.OrchestraVariables;
import com.zalvara.exafe.common.core.IJHProject_AndroidApp;
import com.zalvara.exafe.common.core.JHProject;

public class App extends OrchestraApplication implements IJHProject_AndroidApp {

	@Override
	public void onCreate() {
		JHProject.setInstance(this);
		OrchestraVariables.id.webview = R.id.webview;
		AppConfig.market_store = Uri.parse("market://details?id=" + getPackageName());
		super.onCreate();
		OrchestraNotification.getInstance(this).setConverter(new NotificationConverter());
	}

	/**
	 * The context that the keypads' tools use.
	 */
	@Override
	public Context getContext() {
		return this;
	}
}
