package com.garvarel.orchestra.core.base;

import android.web.f;
import android.content.Intent;
import android.util.d;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garvarel.orchestra.core.extension.OrchestraXManager;
import com.garvarel.orchestra.core.info.OrchestraVariables;

import android.b.a_2;

public class OrchestraWeb extends f {

	protected String beginUrl;
	protected String currentUrl;
	protected WebView webView;

	public void findWebView() {
		if (webView != null) {
			a_2.g("이미 설정됨 mWebView");
			return;
		}
		webView = (WebView) findViewById(OrchestraVariables.id.webview);
		clearHistoryAndCache();
		if (webView != null) {
			a_2.g("OrchestraVariables.id.webview 에서 설정됨");
			return;
		}
		// fall back to searching the decor view for a WebView child
		webView = android.util.a_2.a(c_3, WebView.class);
		if (webView == null)
			throw new UnsupportedOperationException("OPWeb must include Webview in children");
		a_2.g("mDecor 에서 설정됨");
	}

	private void clearHistoryAndCache() {
		if (webView == null)
			return;
		webView.clearHistory();
		webView.clearCache(true);
	}

	@Override
	protected void a() {
		super.a();
		Intent intent = getIntent();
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
		a_2.b(url);
		if (d.a(url)) {
			a_2.e("url=null");
			return;
		}
		if (webView == null)
			return;
		webView.loadUrl(url);
	}


	@Override
	public void onTrimMemory(int level) {
		if (level == TRIM_MEMORY_RUNNING_LOW) {
			clearHistoryAndCache();
		}
		super.onTrimMemory(level);
	}
}
