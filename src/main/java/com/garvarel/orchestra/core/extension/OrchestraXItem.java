/*
 * Base class for native extensions that the page calls by name. The manager creates an instance,
 * attaches the screen and the parsed request, then invokes the named public method. An extension
 * that must wait for another activity calls startActivity2, which registers it under a request
 * code so the manager can route the result back. Answering through sendResult or sendScript
 * removes it from the running set.
 */
package com.garvarel.orchestra.core.extension;

import android.app.Activity;
import android.logging.Logger;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.garvarel.orchestra.core.base.OrchestraWeb;

public abstract class OrchestraXItem {
	public static final String extension = "extension";
	public static final String method = "method";
	public static final String params = "params";
	public static final String callback = "callback";

	public static final String exception_handler = "exception_handler";

	protected OrchestraXManager.Req req;

	protected WebView webView;
	protected OrchestraWeb web;

	public Context context;

	protected void register(int requestcode) {
		// The request code is the key in the manager's running map, so a second extension
		// registered with the same code replaces the first.
		req.requestcode = requestcode;
		OrchestraXManager.addRunningExtension(this);
	}

	protected final void sendResult(int requestCode, int resultCode, Object result) {
		String script = (Activity.RESULT_OK == resultCode ? OrchestraXManager.Res.OK : OrchestraXManager.Res.FAIL).getScript(req, result);
		sendScript(script);
	}

	protected void startActivity2(Intent intent, int requestCode) {
		Activity asActivity = web;
		if (asActivity == null)
			throw new NullPointerException("!!activity must not null\nMay be missing 'void setActivity(Activity)?'");
		register(requestCode);
		asActivity.startActivityForResult(intent, requestCode);
	}

	protected void attach(OrchestraWeb web, OrchestraXManager.Req req) {
		setOrchestraWeb(web);
		this.req = req;
	}

	protected final void sendScript(String queue) {
		if (web != null) {
			Logger.log("Activity is null");
			Log.d("XXX", queue);
			web.sendJavascript(queue);
		}
		OrchestraXManager.removeRunningExtension(this);
	}

	public OrchestraXManager.Req getReq() {
		return req;
	}


	public void setOrchestraWeb(OrchestraWeb web) {
		this.context = web;
		this.web = web;
		webView = web.getWebView();

	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

}
