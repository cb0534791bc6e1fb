/*
 * Drives the extensions that show dialogs, start activities or touch files, and the popup
 * activities they start. Each call goes through a Page, and the effects are read back from
 * Robolectric shadows: the latest dialog, the started-activity queues, the DownloadManager shadow,
 * ShadowProcess and the WebView shadow. Popup results reach the page only when the test hands a
 * result back to the activity with receiveResult. Dialog buttons are pressed through click(),
 * which also idles the main looper so the handlers' effects are visible before any assertion.
 */
package com.fentenex.friendm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garvarel.orchestra.core.extension.OrchestraXManager;
import com.garvarel.orchestra.extension.util.appinfo.PopupNotice;
import com.garvarel.orchestra.extension.util.appinfo.PopupUpdate;
import com.garvarel.orchestra.extension.util.appinfo.PopupUpdateForce;
import com.garvarel.orchestra.extension.util.appmanager.Popup;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The extensions that show or start screens and touch files, and the screens they start.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionScreenTest {

	/**
	 * JUnit creates a new instance for each test method, so every test gets its own Page and
	 * activity.
	 */
	private final Page page = new Page();

	@Test
	public void loadingShowsItsImageTextAndColourThenHides() throws Exception {
		// Object form of the parameters; textcolor "#ff0000" is expected to come out as Color.RED
		// on the message view.
		page.execute("{\"extension\":\"OFLoading\",\"method\":\"showLoading\",\"params\":[{\"image\":true,\"indicator\":true,"
				+ "\"text\":\"Loading\",\"textcolor\":\"#ff0000\"}]}");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView text = dialog.findViewById(R.id.loading_progressbar_msg);
		assertEquals("Loading", text.getText().toString());
		assertEquals(Color.RED, text.getCurrentTextColor());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.loading_progressbar).getVisibility());
		// A non-null decor background shows the dialog window was given a background when the
		// image option is set.
		assertTrue(dialog.getWindow().getDecorView().getBackground() != null);

		page.execute("{\"extension\":\"OFLoading\",\"method\":\"hideLoading\",\"params\":[{}]}");
		assertFalse(dialog.isShowing());

		// The same method also accepts positional parameters; the text "Wait" in third place must
		// reach the message view.
		page.execute("{\"extension\":\"OFLoading\",\"method\":\"showLoading\",\"params\":[true,false,\"Wait\",\"#00ff00\",false]}");
		text = ShadowDialog.getLatestDialog().findViewById(R.id.loading_progressbar_msg);
		assertEquals("Wait", text.getText().toString());
	}

	@Test
	public void fileUtilsCopyMoveAndInspect() throws Exception {
		// Reports external storage as mounted for the storage calls further down (save location,
		// free space).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = page.activity.getFilesDir();
		File src = new File(dir, "a.txt");
		try (FileWriter out = new FileWriter(src)) {
			out.write("abc");
		}
		// Directory paths are passed with a trailing slash, and the file name travels separately
		// from its directory.
		String from = "\"filepath\":\"" + dir + "/\",\"filename\":\"a.txt\",\"newfilepath\":\"" + dir + "/\"";
		assertEquals(0, page.call("OFFileUtils", "copyTo", "[{" + from + ",\"newfilename\":\"b.txt\"}]").getInt("resultCode"));
		// Copying leaves the source in place, and the copy holds the same 3 bytes as the source
		// ("abc").
		assertTrue(src.exists() && new File(dir, "b.txt").length() == 3);
		assertEquals(0, page.call("OFFileUtils", "moveTo", "[{" + from + ",\"newfilename\":\"c.txt\"}]").getInt("resultCode"));
		assertTrue(!src.exists() && new File(dir, "c.txt").exists());
		new File(dir, "kept").mkdir();
		// With no newfilename, the file keeps its own name inside the target directory, giving
		// kept/c.txt.
		assertEquals(0, page.call("OFFileUtils", "copyTo", "[{\"filepath\":\"" + dir + "/\",\"filename\":\"c.txt\",\"newfilepath\":\""
				+ dir + "/kept/\"}]").getInt("resultCode"));
		assertEquals(3, new File(dir, "kept/c.txt").length());
		// The target name "none/x" points into a subdirectory that does not exist, so both copy
		// and move must fail.
		String into = "\"filepath\":\"" + dir + "/\",\"newfilepath\":\"" + dir + "/\",\"newfilename\":\"none/x\"";
		assertTrue(page.call("OFFileUtils", "copyTo", "[{\"filename\":\"c.txt\"," + into + "}]").getString("errorMessage").startsWith("Couldn't copy"));
		assertTrue(page.call("OFFileUtils", "moveTo", "[{\"filename\":\"c.txt\"," + into + "}]").getString("errorMessage").startsWith("Couldn't move"));
		// A directory ("kept") used as the source of a move also produces a "Couldn't move" error.
		assertTrue(page.call("OFFileUtils", "moveTo", "[{\"filename\":\"kept\"," + into + "}]").getString("errorMessage").startsWith("Couldn't move"));
		// When newfilepath itself is missing, the error names that directory instead of reporting
		// a failed move.
		assertEquals("there is no directory : " + dir + "/none/", page.call("OFFileUtils", "moveTo", "[{\"filepath\":\"" + dir
				+ "/\",\"filename\":\"c.txt\",\"newfilepath\":\"" + dir + "/none/\",\"newfilename\":\"d.txt\"}]").getString("errorMessage"));
		new File(dir, "e.unknownext").createNewFile();
		// A file extension with no known MIME type gives a null "type" in the metadata, not an
		// error.
		assertTrue(new JSONObject(page.call("OFFileUtils", "getMetadata",
				"[{\"filepath\":\"" + dir + "/\",\"filename\":\"e.unknownext\"}]").getString("result")).isNull("type"));

		JSONObject meta = new JSONObject(page.call("OFFileUtils", "getMetadata",
				"[{\"filepath\":\"" + dir + "/\",\"filename\":\"c.txt\"}]").getString("result"));
		assertEquals(3, meta.getInt("size"));
		assertEquals("text/plain", meta.getString("type"));
		assertEquals(true, page.call("OFFileUtils", "testDirectoryExists", "[{\"filepath\":\"" + dir + "\",\"filename\":\"\"}]").get("result"));
		assertEquals(true, page.call("OFFileUtils", "testSaveLocationExists", "[{}]").get("result"));
		// The arguments are block count 100, free blocks 20 and available blocks 10. With
		// Robolectric's 4096-byte block, 10 available blocks are 40960 bytes, which matches the
		// expected 40 when counted in units of 1024.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
		assertEquals(40, page.call("OFFileUtils", "getFreeDiskSpace", "[{}]").getInt("result"));

		// No network is touched; the DownloadManager shadow only records the enqueued request and
		// its URI.
		page.call("OFFileUtils", "fileDownload", "[{\"fileUrl\":\"http://localhost/f.pdf\",\"fileName\":\"f.pdf\"}]");
		DownloadManager downloads = (DownloadManager) page.activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertEquals("http://localhost/f.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
	}

	@Test
	public void appManagerOpensUrlsAppsAndMarket() throws Exception {
		// openURL starts a view of the URL, and the URL can be read back as the started intent's
		// data string.
		assertEquals(true, page.call("OFAppManager", "openURL", "[{\"url\":\"https://localhost/x\"}]").get("result"));
		assertEquals("https://localhost/x", shadowOf(page.activity).getNextStartedActivity().getDataString());

		// searchApp reports its flags as the strings "true" and "false", not as JSON booleans.
		JSONObject found = new JSONObject(page.call("OFAppManager", "searchApp", "[{\"android\":\"com.fentenex.friendm\"}]").getString("result"));
		assertEquals("true", found.getString("app"));
		assertEquals("true", found.getString("activities"));
		JSONObject missing = new JSONObject(page.call("OFAppManager", "searchApp", "[{\"android\":\"com.example.none\"}]").getString("result"));
		assertEquals("false", missing.getString("app"));

		// An installed package is launched at its launcher activity; a missing package falls back
		// to its market details URI.
		page.call("OFAppManager", "startApp", "[{\"android\":\"com.fentenex.friendm\"}]");
		assertEquals(MainActivity.class.getName(), shadowOf(page.activity).getNextStartedActivity().getComponent().getClassName());
		page.call("OFAppManager", "startApp", "[{\"android\":\"com.example.none\"}]");
		assertEquals("market://details?id=com.example.none", shadowOf(page.activity).getNextStartedActivity().getDataString());

		page.execute("{\"extension\":\"OFAppManager\",\"method\":\"appClose\",\"params\":[{\"type\":\"killProcess\"}]}");
		// ShadowProcess only records the kill, so the test JVM keeps running.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// Without a type, appClose refuses and the error message starts with "type".
		assertTrue(page.call("OFAppManager", "appClose", "[{}]").getString("errorMessage").startsWith("type"));
	}

	@Test
	public void openPopupResultComesBackThroughOpenPopupC() throws Exception {
		// The callback name set here is the function the answer script calls, so the script begins
		// with "popupDone(".
		page.execute("{\"extension\":\"OFAppManager\",\"method\":\"openPopup\",\"params\":[{}],\"callback\":\"popupDone\"}");
		Intent started = shadowOf(page.activity).getNextStartedActivityForResult().intent;
		assertEquals(Popup.class.getName(), started.getComponent().getClassName());

		// Handing the result back to the activity is what sends it on to the page's callback.
		shadowOf(page.activity).receiveResult(started, Activity.RESULT_OK, new Intent());
		String script = page.shadow().getLastEvaluatedJavascript();
		assertTrue(script, script.startsWith("popupDone("));
		// Index 10 skips the 10 characters of "popupDone(", and lastIndexOf(')') drops the closing
		// parenthesis, leaving only the JSON argument.
		JSONObject answer = new JSONObject(script.substring(10, script.lastIndexOf(')')));
		assertEquals("openPopup", answer.getJSONObject("request").getString("method"));
		assertEquals(1, answer.getInt("resultCode")); // openPopupC answers null: FAIL though the popup said OK
		// A request code that no extension registered is not claimed, so false comes back.
		assertFalse(OrchestraXManager.onActivityResult(4321, Activity.RESULT_OK, null));
	}

	@Test
	public void popupWebScreenLoadsItsUrlAndSendsBack() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Popup.class).putExtra("url", "https://localhost/popup.html");
		// setup() runs create, start and resume, so the web view has loaded its URL before the
		// assertions.
		Popup popup = Robolectric.buildActivity(Popup.class, intent).setup().get();
		assertEquals("https://localhost/popup.html", shadowOf(popup.getWebView()).getLastLoadedUrl());
		assertTrue(popup.getWebView().getSettings().getUserAgentString().endsWith(" TEST"));
		assertTrue(shadowOf(popup.getWebView()).getJavascriptInterface("backkey_bridge") != null);

		popup.onBackPressed();
		// Back is passed to the page's back function as JavaScript, and the popup activity
		// finishes as well.
		assertEquals(Popup.JAVASCRIPT_BACK_FUNCNAME, shadowOf(popup.getWebView()).getLastEvaluatedJavascript());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void noticeAndUpdateDialogs() {
		Intent notice = new Intent(RuntimeEnvironment.getApplication(), PopupNotice.class).putExtra("MESSAGE", "Notice text");
		PopupNotice noticeScreen = Robolectric.buildActivity(PopupNotice.class, notice).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Notice text", shadowOf(dialog).getMessage());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(noticeScreen.isFinishing());

		Intent update = new Intent(RuntimeEnvironment.getApplication(), PopupUpdate.class).putExtra("MESSAGE", "New version")
				.putExtra("TITLE", "Update").putExtra("POSITIVEBUTTONTEXT", "Go").putExtra("NEGATIVEBUTTONTEXT", "Later");
		PopupUpdate updateScreen = Robolectric.buildActivity(PopupUpdate.class, update).setup().get();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Update", shadowOf(dialog).getTitle());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.fentenex.friendm",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertTrue(updateScreen.isFinishing());

		// Copies the update intent with all its extras and only changes the target class to the
		// forced-update popup.
		Intent force = new Intent(update).setClass(RuntimeEnvironment.getApplication(), PopupUpdateForce.class);
		PopupUpdateForce forceScreen = Robolectric.buildActivity(PopupUpdateForce.class, force).setup().get();
		click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
		// In the forced popup the negative button opens no store page; it finishes both the popup
		// and the page's activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(forceScreen.isFinishing() && page.activity.isFinishing());
	}

	/**
	 * Presses a dialog button and then idles the main looper, so anything the click handler queued
	 * has run before the caller checks.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
