/*
 * Calls the data-only extensions (logging, XML values, clipboard, orientation, encoding, key-value
 * stores, system info) through a Page. result() asserts success (resultCode 0) and returns the
 * result as text, which keeps each check to one line. Failure cases use page.call directly and
 * check resultCode 9 or the error message. The preference check opens a second Page to show that
 * values outlive the first one.
 */
package com.fentenex.friendm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.util.Log;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The data extensions, each called by the page through orchestraBridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {

	private final Page page = new Page();

	/**
	 * The whole callback is the failure message, so a failing call shows its error. The result is
	 * turned to text whatever its JSON type, so the boolean true comes back as "true".
	 */
	private String result(String extension, String method, String params) throws Exception {
		JSONObject callback = page.call(extension, method, params);
		assertEquals(callback.toString(), 0, callback.getInt("resultCode"));
		return callback.get("result").toString();
	}

	@Test
	public void debugConsoleLogsAtEachLevel() throws Exception {
		// The two arrays are parallel: levels[n] is expected to log at priorities[n].
		String[] levels = {"verbose", "debug", "info", "warn", "error", "assert"};
		int[] priorities = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT};
		for (int n = 0; n < levels.length; n++) {
			assertEquals("true", result("OFDebugConsole", "log", "[[\"message " + n + "\",\"" + levels[n] + "\"]]"));
			String message = "message " + n;
			// Finds the log entry by its unique text ("message 0", "message 1" and so on) and
			// checks the priority it was written at.
			assertEquals(priorities[n], ShadowLog.getLogs().stream().filter(item -> message.equals(item.msg)).findFirst().get().type);
		}
		// An unknown level is refused, and the error message names the level it refused.
		assertTrue(page.call("OFDebugConsole", "log", "[[\"m\",\"loud\"]]").getString("errorMessage").contains("loud"));
	}

	@Test
	public void xmlClipboardAndOrientation() throws Exception {
		assertEquals("friendm", result("OFXML", "getOFXML", "[[\"application\",\"name\"]]"));
		// A missing XML key yields resultCode 9, the same error code the encoding test expects for
		// an unknown scheme.
		assertEquals(9, page.call("OFXML", "getOFXML", "[[\"application\",\"none\"]]").getInt("resultCode"));

		assertEquals("true", result("OFClipboard", "setText", "[[\"copied\"]]"));
		assertEquals("copied", result("OFClipboard", "getText", "[[]]"));
		// A clip that holds only a URI has no text, so getText answers an empty string rather than
		// failing.
		page.activity.getSystemService(android.content.ClipboardManager.class)
				.setPrimaryClip(android.content.ClipData.newRawUri("link", android.net.Uri.parse("content://media/1")));
		assertEquals("", result("OFClipboard", "getText", "[[]]"));

		String[] names = {"portrait", "landscape", "auto"};
		// "auto" maps to SCREEN_ORIENTATION_SENSOR, not to an unspecified orientation.
		int[] values = {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				ActivityInfo.SCREEN_ORIENTATION_SENSOR};
		for (int n = 0; n < names.length; n++) {
			result("OFScreenOrientation", "setOrientation", "[\"" + names[n] + "\"]");
			assertEquals(values[n], page.activity.getRequestedOrientation());
		}
	}

	@Test
	public void encodingRoundTrips() throws Exception {
		String base64 = result("OFEncryption", "encoding", "[[\"base64\",\"hello\"]]");
		// trim() allows a trailing line break after the encoded text.
		assertEquals("aGVsbG8=", base64.trim());
		assertEquals("hello", result("OFEncryption", "decoding", "[[\"base64\",\"aGVsbG8=\"]]"));

		String aes = result("OFEncryption", "encoding", "[[\"aes128\",\"secret text\"]]");
		assertNotEquals("secret text", aes);
		// Removing every character outside the Base64 alphabet leaves the text unchanged, which
		// shows the AES output is Base64 text.
		assertEquals(aes, aes.replaceAll("[^A-Za-z0-9+/=]", ""));
		assertEquals("secret text", result("OFEncryption", "decoding", "[[\"aes128\",\"" + aes + "\"]]"));

		JSONObject refused = page.call("OFEncryption", "encoding", "[[\"rot13\",\"x\"]]");
		assertEquals(9, refused.getInt("resultCode"));
		// The error message ends with the scheme it refused, here "rot13".
		assertTrue(refused.getString("errorMessage").endsWith("rot13"));
	}

	@Test
	public void globalVariablesAndPreferences() throws Exception {
		// Clearing first makes the global store start empty whatever earlier calls wrote to it.
		page.execute("{\"extension\":\"OFGlobalVariables\",\"method\":\"clear\",\"params\":[]}");
		for (String extension : new String[] {"OFGlobalVariables", "OFUserPreference"}) {
			result(extension, "setValue", "[[{\"key\":\"a\",\"value\":\"1\"},{\"key\":\"b\",\"value\":\"2\"}]]");
			assertEquals("{\"a\":\"1\"}", result(extension, "getValue", "[{\"type\":\"value\",\"params\":[\"a\"]}]"));
			// Key order is not fixed, so the pattern accepts the two keys in either order.
			assertTrue(result(extension, "getValue", "[{\"type\":\"key\"}]").matches("\\[\"[ab]\",\"[ab]\"\\]"));
			result(extension, "remove", "[[\"a\"]]");
			assertEquals("{\"b\":\"2\"}", result(extension, "getValue", "[{\"type\":\"all\"}]"));
		}
		// Only the global store is cleared; the preference store keeps "b" for the check at the
		// end.
		page.execute("{\"extension\":\"OFGlobalVariables\",\"method\":\"clear\",\"params\":[]}");
		assertEquals("{}", result("OFGlobalVariables", "getValue", "[{\"type\":\"all\"}]"));

		// A second Page reads the same preference value, so the value outlives the Page that wrote
		// it.
		Page next = new Page();
		JSONObject kept = next.call("OFUserPreference", "getValue", "[{\"type\":\"all\"}]");
		assertEquals("{\"b\":\"2\"}", kept.getString("result"));
	}

	@Test
	public void systemInfo() throws Exception {
		// The phone-state permission is granted before the call, which reads device and connection
		// details.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		JSONObject info = new JSONObject(result("OFSystemInfoManager", "getSystemInfo", "[\"\"]"));
		assertEquals("friendm", info.getString("AppName"));
		assertEquals("com.fentenex.friendm", info.getString("appPackage"));
		assertEquals("1.0", info.getString("native_appVersion"));
		assertEquals(android.os.Build.VERSION.RELEASE, info.getString("osVersion"));
		assertEquals(android.os.Build.MODEL, info.getString("phoneModel"));
		assertTrue(info.has("wifiConnection") && info.has("3gConnection"));
	}
}
