package com.fentenex.friendm;

import com.garvarel.orchestra.core.base.OrchestraApplication;
import com.garvarel.orchestra.core.info.OrchestraVariables;

public class App extends OrchestraApplication {

	@Override
	public void onCreate() {
		OrchestraVariables.id.webview = R.id.webview;
		super.onCreate();
	}
}
