/*
 * Builds the launcher activity through Robolectric with string extras, then drives its WebView's
 * JavaScript interfaces the way page script would. The constructor sets up the activity and keeps
 * its controller, activity and WebView. bridge finds an interface by name, calls the matching
 * methods reflectively, drains the main looper and returns the last script the WebView evaluated.
 * execute sends one JSON request to orchestraBridge, and call builds that JSON and parses the
 * callback's argument out of the returned script.
 */
package com.fentenex.friendm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The page's part in tests: starts the launcher and calls its JavaScript bridges.
 */
public class Page {

	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final WebView webView;

	public Page(String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// Extras come in key, value pairs, so Page("BEGIN_URL", url) puts one string extra. An odd
		// count throws ArrayIndexOutOfBoundsException when the last key is read.
		for (int n = 0; n < extras.length; n += 2) {
			intent.putExtra(extras[n], extras[n + 1]);
		}
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		webView = activity.getWebView();
	}

	public ShadowWebView shadow() {
		return shadowOf(webView);
	}

	/**
	 * Calls a method of a bridge object as the page does and returns the last script sent back.
	 */
	public String bridge(String name, String method, Object... args) throws Exception {
		Object bridge = shadow().getJavascriptInterface(name);
		// Every public method with this name and argument count is invoked, so overloads with the
		// same arity all run. If none matches, nothing is called and the previously evaluated
		// script comes back.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				m.invoke(bridge, args);
			}
		}
		// Bridge methods may post work to the main thread, and idling runs it before the result is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadow().getLastEvaluatedJavascript();
	}

	/**
	 * One request through orchestraBridge; the argument of the callback that reaches the page.
	 */
	public org.json.JSONObject call(String extension, String method, String params) throws Exception {
		String script = execute("{\"extension\":\"" + extension + "\",\"method\":\"" + method + "\",\"params\":" + params + "}");
		// Takes the text between the first '(' and the last ')', so cb({...}) yields {...}. params
		// is spliced in raw and must already be valid JSON.
		return new org.json.JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
	}

	/**
	 * orchestraBridge.execute(json).
	 */
	public String execute(String json) throws Exception {
		return bridge("orchestraBridge", "execute", json);
	}
}
