/*
 * Drives the JavaScript bridge through Page.execute with JSON requests naming an extension,
 * method, params, and optionally a callback and callerId. Each result is the script evaluated in
 * the page, and callback parses the JSON argument out of it. The tests cover a normal round trip,
 * function-literal callbacks, error codes for unknown targets or bad JSON, methods pages may not
 * call, and requests after navigating away.
 */
package com.fentenex.friendm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

	/** The argument of the callback call that reached the page. */
	static JSONObject callback(String script, String name) throws Exception {
		// The script text is included as the failure message, so a wrong callback name shows what
		// was actually evaluated.
		assertTrue(script, script.startsWith(name + "("));
		// Takes everything from just after "name(" up to the last ')', so the JSON may itself
		// contain parentheses.
		return new JSONObject(script.substring(name.length() + 1, script.lastIndexOf(')')));
	}

	@Test
	public void requestRunsThroughAnExtensionToItsCallback() throws Exception {
		Page page = new Page();
		JSONObject set = callback(page.execute("{\"extension\":\"OFGlobalVariables\",\"method\":\"setValue\","
				+ "\"params\":[[{\"key\":\"k\",\"value\":\"v\"}]],\"callback\":\"done\",\"callerId\":\"c1\"}"), "done");
		assertEquals(0, set.getInt("resultCode"));
		assertEquals("c1", set.getString("callerId"));
		assertEquals(true, set.get("result"));
		assertEquals("setValue", set.getJSONObject("request").getString("method"));

		JSONObject keys = callback(page.execute("{\"extension\":\"OFGlobalVariables\",\"method\":\"getValue\","
				+ "\"params\":[{\"type\":\"key\"}]}"), "default_callback");
		assertEquals("k", keys.getJSONArray("result").getString(0));
	}

	@Test
	public void functionCallbackIsWrapped() throws Exception {
		String script = new Page().execute("{\"extension\":\"OFGlobalVariables\",\"method\":\"getValue\",\"params\":[{\"type\":\"all\"}],"
				+ "\"callback\":\"function(r){ log(r); }\"}");
		// A callback that is a function literal is assigned to a temporary variable and then
		// called with the result object.
		assertTrue(script, script.startsWith("var __opera_temp_callback_func = function(r){ log(r); };\n__opera_temp_callback_func({"));
	}

	@Test
	public void unknownExtensionOrMethodGetsTheErrorCallback() throws Exception {
		Page page = new Page();
		JSONObject noClass = callback(page.execute("{\"extension\":\"OFNothing\",\"method\":\"x\",\"params\":[]}"), "default_callback");
		// An unknown extension class yields code 9, with the extension's name in the error
		// message.
		assertEquals(9, noClass.getInt("resultCode")); // Res.Exception
		assertTrue(noClass.getString("errorMessage").contains("OFNothing"));

		JSONObject noMethod = callback(page.execute("{\"extension\":\"OFGlobalVariables\",\"method\":\"nothing\",\"params\":[1]}"), "default_callback");
		// An existing extension with no matching method yields code 5.
		assertEquals(5, noMethod.getInt("resultCode")); // Res.NoSuchMethodException

		JSONObject badJson = callback(page.execute("not json"), "default_callback");
		// Unparseable input is echoed back as the raw request string.
		assertEquals("not json", badJson.getString("request"));
	}

	@Test
	public void onlyTheLoadedOriginCallsAndNoInternalMethod() throws Exception {
		Page page = new Page();
		// openPopupC and getReq exist but are answered with code 5, the same as an unknown method.
		assertEquals(5, callback(page.execute("{\"extension\":\"OFAppManager\",\"method\":\"openPopupC\",\"params\":[1,-1,null]}"),
				"default_callback").getInt("resultCode"));
		String last = page.execute("{\"extension\":\"OFGlobalVariables\",\"method\":\"getReq\",\"params\":[]}");
		assertEquals(5, callback(last, "default_callback").getInt("resultCode"));

		page.webView.loadUrl("https://localhost/elsewhere.html");
		// After the WebView loads another URL, execute returns the very same string object as the
		// last script, so this request produced no new evaluation.
		assertSame(last, page.execute("{\"extension\":\"OFGlobalVariables\",\"method\":\"getValue\",\"params\":[{\"type\":\"all\"}]}"));
	}
}
