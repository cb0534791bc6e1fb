/*
 * Checks OrchestraUtil, OrchestraDirectoryManager and OS helpers: CSS colour parsing, percent to
 * pixels, screen size, device id, external storage checks and free space, and host and URL
 * building.
 */
package com.fentenex.friendm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.garvarel.orchestra.core.base.OrchestraDirectoryManager;
import com.garvarel.orchestra.core.base.OrchestraUtil;
import com.garvarel.orchestra.core.info.OS;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void cssColoursScreenAndDeviceId() {
		assertEquals(Color.argb(255, 255, 0, 0), OrchestraUtil.getCSSColor("#ff0000"));
		// In the eight-digit hex form the alpha comes last, so "80" gives alpha 0x80.
		assertEquals(Color.argb(0x80, 0x11, 0x22, 0x33), OrchestraUtil.getCSSColor("#11223380"));
		// The functional forms are written with braces. A fractional alpha of 0.5 gives 127 where
		// 127.5 would round to 128.
		assertEquals(Color.argb(255, 1, 2, 3), OrchestraUtil.getCSSColor("rgb{1,2,3}"));
		assertEquals(Color.argb(127, 1, 2, 3), OrchestraUtil.getCSSColor("rgba{1,2,3,0.5}"));
		// hsl{0,100,50} is pure red, and hsla with hue 120 is pure green with alpha 127.
		assertEquals(Color.argb(255, 255, 0, 0), OrchestraUtil.getCSSColor("hsl{0,100,50}"));
		assertEquals(Color.argb(127, 0, 255, 0), OrchestraUtil.getCSSColor("hsla{120,100,50,0.5}"));
		assertEquals(0, OrchestraUtil.getCSSColor(null));
		// 50 percent of 200 gives 100 pixels.
		assertEquals(100f, OrchestraUtil.pxFromPercent(50, 200), 0f);

		assertTrue(OrchestraUtil.getScreenSize(new Page().activity).x > 0);

		// The device id is only readable with READ_PHONE_STATE granted.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35209900176148");
		assertEquals("35209900176148", OrchestraUtil.getUDID(app));
	}

	@Test
	public void storageAndHost() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(OrchestraDirectoryManager.testSaveLocationExists());
		// The numbers register 100 blocks, 20 free and 10 available for this path. The expected
		// value of 40 uses the available count, with 4096-byte blocks, in KiB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
		assertEquals(10 * 4096 / 1024, OrchestraDirectoryManager.getFreeDiskSpace());
		File file = new File(Environment.getExternalStorageDirectory(), "a.txt");
		file.getParentFile().mkdirs();
		// testFileExists takes a name relative to external storage or an absolute path, as the two
		// later checks show.
		assertFalse(OrchestraDirectoryManager.testFileExists("a.txt"));
		assertTrue(file.createNewFile());
		assertTrue(OrchestraDirectoryManager.testFileExists("a.txt"));
		assertTrue(OrchestraDirectoryManager.testFileExists(file.getPath()));

		OS.setHost("https://localhost:8443/app/start.html?x=1");
		// setHost keeps only the scheme, host and port, dropping the path and query.
		assertEquals("https://localhost:8443", OS.getHost());
		assertEquals("https://localhost:8443/page.html", OS.getUrl("/page.html"));
		// getUrl prefixes paths starting with "/" with the host and returns full URLs unchanged.
		// The empty string gives null.
		assertEquals("http://other/", OS.getUrl("http://other/"));
		assertNull(OS.getUrl(""));
	}
}
