/*
 * Checks UpdateActivity's VERSION and UPDATE modes by the toast each one produces. run clears
 * toasts, starts the screen with a TYPE extra, and idles until a toast appears or about three
 * seconds pass. It then presses the exit button, requires the screen to finish, and returns the
 * latest toast text.
 */
package com.fentenex.friendm.vguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fentenex.friendm.R;

import kr.co.zenvenix.vguard2.VGuard;
import kr.co.zenvenix.vguard2.VGuardTest;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.VGuardServers;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() throws Exception {
		VGuardTest.stop();
	}

	/** Starts the screen with its TYPE and waits for what the update task tells the user. */
	private String run(String type) throws Exception {
		ShadowToast.reset();
		UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, new Intent(app, UpdateActivity.class).putExtra("TYPE", type)).setup().get();
		// 300 rounds of 10 ms allow about three seconds. If no toast appears in that time, run
		// still continues and returns the latest toast text, which is null.
		for (int n = 0; n < 300 && ShadowToast.shownToastCount() == 0; n++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		screen.findViewById(R.id.exit_button).performClick();
		assertTrue(screen.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void versionCheckAgainstThePatternServer() throws Exception {
		VGuardTest.start(app);
		// The server reports this pattern version and there is no local version file yet, so newer
		// patterns are reported.
		VGuardServers.start().patternVersion = "2.000.20190101.1";
		assertEquals("Newer patterns are available.", run("VERSION"));
		// Writing dexver.zip with the same version on its first line makes the local patterns
		// match the server's.
		VGuardTest.file(new File(app.getApplicationInfo().dataDir), "dexver.zip", "2.000.20190101.1\n0\n0");
		assertEquals("The patterns are up to date.", run("VERSION"));
	}

	@Test
	public void updateStaysBehindTheLicence() throws Exception {
		VGuardTest.start(app);
		assertEquals("No valid licence: the patterns cannot be updated.", run("UPDATE"));
		// The licence rule holds for the direct API as well: updateEngine returns ERROR_LICENSE.
		assertEquals(VGuard.ResultCode.ERROR_LICENSE, VGuard.getInstance().updateEngine(app));
	}
}
