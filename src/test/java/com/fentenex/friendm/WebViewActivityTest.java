/*
 * Calls the launcher's WebView hooks directly instead of going through page script. It covers the
 * chrome client's alert, confirm, title and geolocation callbacks, and URL overriding for
 * same-page, intent and market links. It also covers the source viewer bridge, the download
 * listener, and back key handling through backkey_bridge. Each test gets a fresh Page, and the
 * shared JsResult appends each answer to answers so dialog clicks can be checked. click presses a
 * button on the latest AlertDialog and idles the main looper so the listener's effects can be
 * seen.
 */
package com.fentenex.friendm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.web.WebViewActivity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	private final Page page = new Page();
	private final WebChromeClient chrome = page.shadow().getWebChromeClient();
	private final List<Boolean> answers = new ArrayList<>();
	/**
	 * The receiver runs when the result is confirmed or cancelled and records getResult, which is
	 * true after a confirm.
	 */
	private final JsResult result = new JsResult(r -> answers.add(r.getResult()));

	private AlertDialog click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// getButton is null until the dialog is shown, so this relies on the code under test
		// having shown it already.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void alertAndConfirmBecomeNativeDialogs() {
		assertTrue(chrome.onJsAlert(page.webView, "file:///a", "hello", result));
		assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Boolean.TRUE, answers.get(0));

		// A null receiver is enough here because the shadow records the cancel itself.
		JsResult confirm = new JsResult(null);
		assertTrue(chrome.onJsConfirm(page.webView, "file:///a", "sure?", confirm));
		assertFalse(shadowOf(confirm).wasCancelled());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(shadowOf(confirm).wasCancelled());
	}

	@Test
	public void linksStayOrGoToTheAppOrTheMarket() {
		// An ordinary https link returns true and is loaded into the same WebView.
		assertTrue(page.activity.shouldOverrideUrlLoading(page.webView, "https://localhost/next.html"));
		assertEquals("https://localhost/next.html", page.shadow().getLastLoadedUrl());

		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// checkActivities(true) makes startActivity throw when nothing resolves the intent. With
		// no scanner app and no market yet, nothing starts, but the method still returns true.
		app.checkActivities(true);
		assertTrue(page.activity.shouldOverrideUrlLoading(page.webView,
				"intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
		assertEquals(null, app.getNextStartedActivity());
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.scanner"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.market";
		info.activityInfo.name = "Market";
		shadowOf(page.activity.getPackageManager()).addResolveInfoForIntent(market, info);

		assertTrue(page.activity.shouldOverrideUrlLoading(page.webView,
				"intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
		assertEquals(market.getData(), app.getNextStartedActivity().getData());
	}

	@Test
	public void sourceViewerShowsThePageSourceFromTheBridgeThread() throws Exception {
		WebViewActivity.SourceViewerBridge viewer = page.activity.new SourceViewerBridge();
		// viewSource runs on a plain thread, as bridge calls do. Its UI work must be posted to the
		// main looper, which the idle below then runs.
		Thread bridgeThread = new Thread(() -> viewer.viewSource("<p>source</p>"));
		bridgeThread.start();
		bridgeThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		// The overlay is expected to be the WebView's last child: a ScrollView wrapping one
		// TextView that holds the raw source.
		ScrollView overlay = (ScrollView) page.webView.getChildAt(page.webView.getChildCount() - 1);
		assertEquals("<p>source</p>", ((TextView) overlay.getChildAt(0)).getText().toString());
	}

	@Test
	public void downloadLinkGoesToTheDownloadManager() {
		// The arguments are URL, user agent, content disposition, MIME type and length 1024. The
		// request at index 0 must carry the same URL.
		page.shadow().getDownloadListener().onDownloadStart("https://localhost/files/report.pdf", "agent",
				"attachment", "application/pdf", 1024);
		DownloadManager manager = (DownloadManager) page.activity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(manager).getRequest(0);
		assertEquals(Uri.parse("https://localhost/files/report.pdf"), shadowOf(request).getUri());
	}

	@Test
	public void backKeyAsksThePageThenGoesBack() throws Exception {
		// The back key does not navigate directly. It asks the page whether backPressed is a
		// function, and the answer comes back through hasBackJavascript.
		page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("backkey_bridge.hasBackJavascript(typeof backPressed == 'function' , 'backPressed');",
				page.shadow().getLastEvaluatedJavascript());

		// An answer of true makes the activity call the page's handler with backPressed();.
		assertEquals("backPressed();", page.bridge("backkey_bridge", "hasBackJavascript", true, "backPressed"));

		page.shadow().setCanGoBack(true);
		// An answer of false with history makes the WebView go back exactly once.
		page.bridge("backkey_bridge", "hasBackJavascript", false, "backPressed");
		assertEquals(1, page.shadow().getGoBackInvocations());

		page.shadow().setCanGoBack(false);
		// An answer of false with no history finishes the activity.
		page.bridge("backkey_bridge", "hasBackJavascript", false, "backPressed");
		assertTrue(page.activity.isFinishing());
	}

	@Test
	public void titleKeyboardModeAndGeolocationPrompt() {
		chrome.onReceivedTitle(page.webView, "Page title");
		assertEquals("Page title", page.activity.getTitle());

		page.shadow().getWebViewClient().onPageStarted(page.webView, "https://localhost/login.html", null);
		// After onPageStarted for this URL, the adjust part of softInputMode must be adjustPan.
		// The mask keeps the other soft-input bits out of the comparison.
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
				page.activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);

		List<String> granted = new ArrayList<>();
		chrome.onGeolocationPermissionsShowPrompt("https://localhost",
				(origin, allow, retain) -> granted.add(origin + " " + allow + " " + retain));
		click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("[https://localhost true false]", granted.toString());
	}
}
