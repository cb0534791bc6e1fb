/*
 * The launcher activity, built on the web shell base class. It inflates the layout that holds the
 * webview and adds the back-key bridge before the base JavaScript interfaces. On load it opens
 * beginUrl, or the bundled start page when beginUrl is null or empty.
 */
package com.fentenex.friendm;

import android.os.Bundle;
import android.util.StringUtil;
import android.view.KeyEvent;

import com.garvarel.orchestra.core.base.OrchestraWeb;

/**
 * The launcher: the web shell showing BEGIN_URL, or else the start page shipped in the assets.
 */
public class MainActivity extends OrchestraWeb {

	public static final String START_PAGE = "file:///android_asset/www/index.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	public void addJavascriptInterface() {
		addBackKeyBridge();
		super.addJavascriptInterface();
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		loadUrl(StringUtil.isEmpty(beginUrl) ? START_PAGE : beginUrl);
	}

	/**
	 * The back key asks the page for its backPressed function; backkey_bridge answers.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the base class's own back handling never runs
			// for it.
			checkBackJavascript("backPressed");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
