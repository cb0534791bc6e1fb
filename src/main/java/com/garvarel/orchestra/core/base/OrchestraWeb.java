/*
 * Hosts the WebView screen whose pages call native extensions through a JavaScript object named
 * orchestraBridge. The start and current URLs come from intent extras. loadUrl records the origin
 * of each page it loads, and the bridge forwards a call to OrchestraXManager only while the
 * WebView still shows a page of that origin. Activity results go on to the manager so that
 * extensions waiting on another screen get their answer.
 */
package com.garvarel.orchestra.core.base;

import android.web.WebViewActivity;
import android.content.Intent;
import android.net.Uri;
import android.util.StringUtil;
import android.util.ViewFinder;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garvarel.orchestra.core.extension.OrchestraXManager;
import com.garvarel.orchestra.core.info.OrchestraVariables;

import android.logging.Logger;

public class OrchestraWeb extends WebViewActivity {

	protected String beginUrl;
	protected String currentUrl;
	protected WebView webView;
	private String loadedOrigin;

	/**
	 * Lookup runs at most once: first by id, then by searching the decor view's children, and a
	 * layout with no WebView throws. History and cache are cleared only when the id lookup is the
	 * one that finds the view.
	 */
	public void findWebView() {
		if (webView != null) {
			Logger.debug("이미 설정됨 mWebView");
			return;
		}
		webView = (WebView) findViewById(OrchestraVariables.id.webview);
		clearHistoryAndCache();
		if (webView != null) {
			Logger.debug("OrchestraVariables.id.webview 에서 설정됨");
			return;
		}
		// fall back to searching the decor view for a WebView child
		webView = ViewFinder.findChild(decorView, WebView.class);
		if (webView == null)
			throw new UnsupportedOperationException("OPWeb must include Webview in children");
		Logger.debug("mDecor 에서 설정됨");
	}

	private void clearHistoryAndCache() {
		if (webView == null)
			return;
		webView.clearHistory();
		webView.clearCache(true);
	}

	@Override
	protected void parseIntent() {
		super.parseIntent();
		Intent intent = getIntent();
		// Either extra may be absent, which leaves the field null.
		beginUrl = intent.getStringExtra(EXTRA.BEGIN_URL);
		currentUrl = intent.getStringExtra(EXTRA.CURRENT_URL);
	}

	public interface EXTRA {
		String BEGIN_URL = "BEGIN_URL";
		String TITLE = "TITLE";

		String CURRENT_URL = "CURRENT_URL";
	}

	@Override
	public void addJavascriptInterface() {
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void execute(final String source) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// only the pages of the origin that this screen loaded may call the extensions
						if (origin(webView.getUrl()).equals(loadedOrigin))
							OrchestraXManager.execute(OrchestraWeb.this, source);
					}
				});
			}
		}, "orchestraBridge");
	}

	@Override
	public WebView getWebView() {
		if (webView == null)
			findWebView();
		return webView;
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 77) {
			return;
		}
		OrchestraXManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress < 100) {
			showProgress();
		} else {
			hideProgress();
		}
	}

	protected void loadUrl(String url) {
		Logger.print(url);
		if (StringUtil.isEmpty(url)) {
			Logger.warn("url=null");
			return;
		}
		if (webView == null)
			return;
		loadedOrigin = origin(url);
		webView.loadUrl(url);
	}

	/**
	 * Keeps only the scheme, then ://, then the authority. Pages that differ only in path or query
	 * therefore share an origin, while a different host or port does not.
	 */
	private static String origin(String url) {
		Uri uri = Uri.parse(String.valueOf(url));
		return uri.getScheme() + "://" + uri.getAuthority();
	}


	@Override
	public void onTrimMemory(int level) {
		if (level == TRIM_MEMORY_RUNNING_LOW) {
			clearHistoryAndCache();
		}
		super.onTrimMemory(level);
	}
}
