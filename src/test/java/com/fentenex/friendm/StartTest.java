/*
 * Checks that the application and launcher set up the web shell. App is the application class, the
 * static version and id values are filled in, and the launcher's WebView has JavaScript, its
 * clients and the two named bridges. The WebView loads MainActivity.START_PAGE unless a BEGIN_URL
 * extra names another URL. The config test reads the asset configuration through
 * OrchestraConfigManager, checks its sections, and checks that getInstance returns one shared
 * object.
 */
package com.fentenex.friendm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.garvarel.orchestra.core.base.OrchestraConfigManager;
import com.garvarel.orchestra.core.info.OrchestraVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void applicationAndLauncherStartTheWebShell() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		assertEquals("1.0", OrchestraVariables.ver_name);
		assertEquals("1.0_1", OrchestraVariables.ver);
		// The static id must equal the app's R value, since the WebView created below carries that
		// id.
		assertEquals(R.id.webview, OrchestraVariables.id.webview);

		Page page = new Page();
		WebView webView = page.webView;
		assertEquals(R.id.webview, webView.getId());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		// Only the suffix is checked, so whatever the agent string starts with is accepted as long
		// as it ends with " AndroidWebKit".
		assertTrue(webView.getSettings().getUserAgentString().endsWith(" AndroidWebKit"));
		assertNotNull(page.shadow().getWebViewClient());
		assertNotNull(page.shadow().getWebChromeClient());
		assertNotNull(page.shadow().getJavascriptInterface("orchestraBridge"));
		assertNotNull(page.shadow().getJavascriptInterface("backkey_bridge"));
		assertEquals(MainActivity.START_PAGE, page.shadow().getLastLoadedUrl());
	}

	@Test
	public void beginUrlExtraIsLoaded() {
		Page page = new Page("BEGIN_URL", "http://localhost/start.html");
		assertEquals("http://localhost/start.html", page.shadow().getLastLoadedUrl());
	}

	@Test
	public void configIsReadFromAssets() throws Exception {
		OrchestraConfigManager config = OrchestraConfigManager.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("friendm", config.getApplication().getString("name"));
		assertEquals("1.0", config.getFramework().getString("version"));
		assertEquals("com.garvarel.orchestra.extension.util.face.OFGlobalVariables",
				config.getPlugins().getJSONObject("OFGlobalVariables").getString("class"));
		assertEquals("1.0", config.getDeviceProperties().getString("phonegap"));
		// Checks identity, not equality: repeated getInstance calls with the same context must
		// return the very same object.
		assertTrue(config == OrchestraConfigManager.getInstance(RuntimeEnvironment.getApplication()));
	}
}
