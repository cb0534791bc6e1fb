/*
 * Web page activity that loads a URL from the "url" extra, or one rebuilt from an incoming VIEW
 * link, and tells the page about back presses. parseIntent sets beginUrl and currentUrl, and
 * onLoad then loads currentUrl. onNewIntent swaps in the new intent before parsing extras and
 * reloading. Finished pages trigger a cookie flush, and the web settings append a marker to the
 * user agent.
 */
package com.garvarel.orchestra.extension.util.appmanager;

import android.web.WebListener;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.UrlBuilder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import android.logging.Logger;
import android.util.StringUtil;

import com.garvarel.orchestra.core.base.OrchestraWeb;
import com.fentenex.friendm.R;

public class Popup extends OrchestraWeb implements WebListener {

	public final static String JAVASCRIPT_BACK_FUNCNAME = "backPressed()";

	/**
	 * Rewrites currentUrl only for a VIEW intent whose link has a scheme, taking the base from the
	 * "url" extra.
	 */
	private void clearHistoryAndCache() {

		String url;
		Uri data = getIntent().getData();

		if (data != null && data.getScheme() != null
				&& "android.intent.action.VIEW".equals(getIntent().getAction())) {

			// keep the base url and take path, query and fragment from the incoming link
			UrlBuilder ub = new UrlBuilder(getIntent().getStringExtra("url"));

			ub.setPath(data.getEncodedPath());
			ub.setQuery(data.getEncodedQuery());
			ub.setFragment(data.getEncodedFragment());

			url = ub.toUrlString();

			currentUrl = url;

			Logger.debug(getIntent().getData().toString());

			Logger.debug(url);

			// Removing the data makes a later parse of this same intent skip the rewrite, so the
			// link is applied only once.
			getIntent().setData(null);

		}

	}

	@Override
	protected void parseIntent() {

		super.parseIntent();

		beginUrl = getIntent().getStringExtra("url");

		// Fills currentUrl only while it is still empty, so a URL set earlier is kept; the rewrite
		// that follows can still replace it.
		if (StringUtil.isEmpty(currentUrl)) {

			currentUrl = beginUrl;

		}

		clearHistoryAndCache();

	}

	/**
	 * Always sends the fixed backPressed() call, whatever script is passed in.
	 */
	@Override
	protected void checkBackJavascript(String script) {

		sendJavascript(JAVASCRIPT_BACK_FUNCNAME);

	}

	@Override
	public void addJavascriptInterface() {

		addBackKeyBridge();

		super.addJavascriptInterface();
	}

	@Override
	protected void onLoad() {

		super.onLoad();

		loadUrl(currentUrl);

	}

	@Override
	public void onBackPressed() {

		// The page is told about the back press first, and the activity is finished straight
		// after.
		checkBackJavascript(JAVASCRIPT_BACK_FUNCNAME);

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add("SHOW VER");
		menu.add("SHOW HOST");
		menu.add("SELECT START URL");
		menu.add("REMOVE PROGRESS");

		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		// Replaces the activity's intent first, so parseExtra and later getIntent calls read the
		// new intent instead of the one the activity started with.
		setIntent(intent);

		parseExtra();

		reload();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("NewApi")
	@Override
	public void onPageFinished(WebView view, String url) {

		// API 22 and above flush through CookieManager; older versions use CookieSyncManager.sync
		// to persist cookies after each page load.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			CookieManager.getInstance().flush();
		} else {
			CookieSyncManager.getInstance().sync();
		}

		super.onPageFinished(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		Logger.debug(url);

		if (android.net.Uri.parse(url) == null) {

			return super.shouldOverrideUrlLoading(view, url);

		} else {

			return super.shouldOverrideUrlLoading(view, url);

		}

	}

	@Override
	public void webSettings() {

		super.webSettings();

		WebSettings webSettings = getWebView().getSettings();

		// Appends " TEST" to the default agent, so an agent "X" becomes "X TEST".
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " TEST");

		Logger.print(webSettings.getUserAgentString());

	}

}
