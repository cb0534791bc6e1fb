/*
 * Tests push and local notification delivery end to end under Robolectric. GCM intents are
 * broadcast to the app's own package, the resulting service start is checked and run as an
 * IntentService, and the page's last evaluated script is parsed as an onNotification call. A
 * second test registers a Handler to collect the messages GCMIntentService sends for registration
 * results. A third checks that notification settings written through one OrchestraNotification are
 * read back by a new instance. The Page field creates the launcher for each test, so the
 * notification script has a WebView to land in.
 */
package com.fentenex.friendm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garvarel.orchestra.core.base.OrchestraNotification;
import com.garvarel.orchestra.extension.util.face.core.GCMIntentService;
import com.garvarel.orchestra.extension.util.face.core.LocalNotificaionReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * GCM broadcasts as the device delivers them, local notifications, and the onNotification script
 * that reaches the running page.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final Page page = new Page();

	/** The GCM broadcast reaches the receiver, which starts the service; the service handles it. */
	private void gcm(Intent broadcast) {
		// Setting the package limits the implicit broadcast to this app's receivers. The idle lets
		// the receiver run and start the service before that service is fetched.
		app.sendBroadcast(broadcast.setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		// Each call takes exactly one started service, so each gcm call uses up one start. If the
		// receiver started none, getComponent is called on null and throws NullPointerException.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		// handleIntent runs the service's work synchronously on the test thread. The following
		// idle delivers anything it posted to the main looper, such as the script sent to the
		// page.
		Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private JSONObject notification(String type) throws Exception {
		String script = page.shadow().getLastEvaluatedJavascript();
		assertTrue(script, script.startsWith("onNotification(\"" + type + "\","));
		// The JSON is whatever follows the first comma, up to the last ')':
		// onNotification("PUSH",{...}) yields {...}. The prefix assertion makes sure that first
		// comma is the one after the type.
		return new JSONObject(script.substring(script.indexOf(',') + 1, script.lastIndexOf(')')));
	}

	@Test
	public void pushMessageReachesThePage() throws Exception {
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "News").putExtra("message", "Hello"));
		JSONObject message = notification("PUSH");
		assertEquals("News", message.getString("title"));
		assertEquals("Hello", message.getString("contents"));
		assertEquals("PUSH", message.getJSONObject("commonInfo").getString("type"));
		assertEquals("Hello", message.getJSONObject("originalInfo").getString("message"));
	}

	@Test
	public void registrationAndErrorReachTheirHandler() {
		List<String> received = new ArrayList<>();
		GCMIntentService.registerHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Records what and obj. In the expected list, a registration id and an error both
				// arrive with what 1, and an unregistration arrives with what 0 and no object.
				received.add(msg.what + " " + msg.obj);
			}
		});
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "com.fentenex.friendm"));
		assertEquals("[1 reg-1, 1 SERVICE_NOT_AVAILABLE, 0 null]", received.toString());
	}

	@Test
	public void localNotificationAndSettings() throws Exception {
		// An explicit intent to LocalNotificaionReceiver. The title and message in its data JSON
		// come back as title and contents.
		app.sendBroadcast(new Intent(app, LocalNotificaionReceiver.class).putExtra("data", "{\"title\":\"Alarm\",\"message\":\"Wake up\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject message = notification("LOCAL");
		assertEquals("Alarm", message.getString("title"));
		assertEquals("Wake up", message.getString("contents"));

		// Values set through the getInstance object must be read by a separately constructed one.
		// The sum check below is 0 only when all three non-negative flags read 0.
		OrchestraNotification settings = OrchestraNotification.getInstance(app);
		assertEquals(1, settings.getAlertEnabled(app));
		settings.setAlertEnabled(app, 0);
		settings.setBadgeEnabled(app, 0);
		settings.setSoundEnabled(app, 0);
		settings.setBadgeNumber(app, 3);
		OrchestraNotification fresh = new OrchestraNotification();
		assertEquals(0, fresh.getAlertEnabled(app) + fresh.getBadgeEnabled(app) + fresh.getSoundEnabled(app));
		assertEquals(3, fresh.getBadgeNumber(app));
	}
}
