/*
 * Runs the realtime scanning flow with the test standing in for the system. The two service starts
 * from startRealtimeScan are replayed into one RealtimeScanningService controller, the scheduled
 * alarm is fired by hand, and a package-added broadcast is sent. Each of these yields a scan
 * intent that is fed back to the service. A detection shows up as a ScanActivity start, whose list
 * is then built and checked row by row. Installed packages point at files VGuardTest writes with
 * its EICAR content, and tearDown calls VGuardTest.stop after every test.
 */
package com.fentenex.friendm.vguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenex.friendm.R;

import kr.co.zenvenix.vguard2.VGuard;
import kr.co.zenvenix.vguard2.VGuardTest;

import java.io.File;

import standin.VGuardServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Realtime scanning as Android drives it: the service's alarm and the package broadcast each lead
 * to a scan, and a detection opens ScanActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeScanTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() throws Exception {
		VGuardTest.stop();
	}

	private String install(String packageName) throws Exception {
		// The APK path is returned so tests can match it in scan intents and results.
		// installPackage makes the package manager report the package with that sourceDir.
		File apk = VGuardTest.file(app.getCacheDir(), packageName + ".apk", VGuardTest.EICAR);
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		return apk.getPath();
	}

	/** Waits for the scan task, then returns the screen it opened. */
	private Intent scanScreen() throws Exception {
		// Polls up to 200 times with 10 ms sleeps, about two seconds, idling the main looper each
		// round because the scan task finishes asynchronously.
		for (int n = 0; n < 200; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no scan screen");
	}

	@Test
	public void alarmAndPackageBroadcastLeadToScansThatShowDetections() throws Exception {
		VGuard vguard = VGuardTest.start(app);
		String running = install("com.example.running");
		vguard.startRealtimeScan(app, RealtimeScanningService.class.getName());
		// Order matters: the first started service is the running-app start and the second is the
		// install start, matching the startIds used next.
		Intent runApp = shadowOf(app).getNextStartedService();
		Intent instApp = shadowOf(app).getNextStartedService();
		ServiceController<RealtimeScanningService> service = Robolectric.buildService(RealtimeScanningService.class, runApp).create();
		service.withIntent(runApp).startCommand(0, 1);
		service.withIntent(instApp).startCommand(0, 2);
		// Both starts together must leave m_ServiceRunning at 3, and the stop calls at the end
		// must bring it back to 0.
		assertEquals(3, VGuard.m_ServiceRunning);

		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm repeats every 30000 ms; sending its PendingIntent by hand replaces waiting for
		// it.
		assertEquals(30000, alarm.interval);
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent scan = shadowOf(app).getNextStartedService();
		assertEquals("BR_RUNAPP_SCAN", scan.getStringExtra("VGUARD"));
		// contains is used because APPPATH only has to include the installed path.
		assertTrue(scan.getStringExtra("APPPATH").contains(running));
		service.withIntent(scan).startCommand(0, 3);
		Intent detections = scanScreen();
		assertEquals(ScanActivity.class.getName(), detections.getComponent().getClassName());

		ScanActivity screen = Robolectric.buildActivity(ScanActivity.class, detections).setup().get();
		// The content view's first child is the list. Each row shows the file path, the detection
		// name and the package.
		ListView list = (ListView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals(running, ((TextView) row.findViewById(R.id.file_path)).getText().toString());
		assertEquals("EICAR-Test-File", ((TextView) row.findViewById(R.id.virus_name)).getText().toString());
		assertEquals("com.example.running", ((TextView) row.findViewById(R.id.package_name)).getText().toString());

		String added = install("com.example.added");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added")));
		// Idling delivers ACTION_PACKAGE_ADDED to the app's receiver. The receiver must start an
		// install scan whose APPPATH is exactly the new APK's path.
		shadowOf(Looper.getMainLooper()).idle();
		scan = shadowOf(app).getNextStartedService();
		assertEquals("BR_INSTAPP_SCAN", scan.getStringExtra("VGUARD"));
		assertEquals(added, scan.getStringExtra("APPPATH"));
		service.withIntent(scan).startCommand(0, 4);
		assertTrue(scanScreen().getStringExtra(ScanActivity.EXTRA_RESULT).contains(added));

		vguard.stopRealtimeScan(app, RealtimeScanningService.class.getName());
		// stopRealtimeScan again issues two service starts. Both must be fed in before the running
		// value reads 0 and the alarm is gone.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 5);
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 6);
		assertEquals(0, VGuard.m_ServiceRunning);
		assertEquals(null, alarms.peekNextScheduledAlarm());
	}

	@Test
	public void serviceOutlivesAnEngineThatWontStartAndAnIntentWithoutAction() throws Exception {
		// With engineCheckRefuses set, a start command must leave no VGuard instance and must not
		// crash the service.
		VGuardServers.start().engineCheckRefuses = true;
		ServiceController<RealtimeScanningService> service = Robolectric.buildService(RealtimeScanningService.class).create();
		service.withIntent(new Intent(app, RealtimeScanningService.class).putExtra("VGUARD", "START_INSTAPP_SCAN")).startCommand(0, 1);
		assertEquals(null, VGuard.getInstance());

		VGuardTest.start(app);
		// An intent without a VGUARD extra must be tolerated as well. Destroying the service
		// afterwards starts an activity carrying the AbnomalExit extra.
		service.withIntent(new Intent(app, RealtimeScanningService.class)).startCommand(0, 2);
		service.destroy();
		assertEquals("AbnomalExit", shadowOf(app).getNextStartedActivity().getStringExtra("AbnomalExit"));
	}
}
