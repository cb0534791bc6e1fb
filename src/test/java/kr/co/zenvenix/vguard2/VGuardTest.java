/*
 * Exercises the VGuard SDK against VGuardServers on the local machine. start resets the SDK's
 * static context, clears any engine refusal, grants READ_PHONE_STATE, fixes the device serial and
 * calls VGuard.initialize. The servers start once per process and are shared, while stop clears
 * the SDK's static instance after each test so the next initialize runs afresh. Scans are checked
 * with the EICAR string written into files. The report and log tests read what reached the
 * servers' report list and the app's data directory.
 */
package kr.co.zenvenix.vguard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import standin.VGuardServers;

/**
 * The SDK with the engine stand-in loaded and the servers' stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class VGuardTest {

	/**
	 * The standard EICAR antivirus test string, which scanners flag by design although it does
	 * nothing. The doubled backslash is Java escaping for a single one.
	 */
	public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

	final Application app = RuntimeEnvironment.getApplication();
	VGuardServers servers;

	/** Starts the servers and the SDK as the app does, with the phone state granted. */
	public static VGuard start(Application app) throws Exception {
		java.lang.reflect.Field appContext = DeviceUtils.class.getDeclaredField("appContext");
		appContext.setAccessible(true);
		appContext.set(null, null); // the SDK keeps the first app's context, and each test has its own app
		// The servers object is the same for the whole process, so a refusal left by an earlier
		// test is turned off here first.
		VGuardServers.start().engineCheckRefuses = false;
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The key in decryptKeyFlagsAndInstalledApps is derived from this serial.
		ShadowBuild.setSerial("serial-1");
		return VGuard.initialize(app);
	}

	public static File file(File dir, String name, String content) throws IOException {
		File file = new File(dir, name);
		// FileWriter replaces any existing file of that name.
		try (FileWriter out = new FileWriter(file)) {
			out.write(content);
		}
		return file;
	}

	@Before
	public void setUp() throws Exception {
		servers = VGuardServers.start();
	}

	/** Forgets the running SDK, which the process keeps while each test has its own app. */
	public static void stop() throws Exception {
		java.lang.reflect.Field instance = VGuard.class.getDeclaredField("m_vGuard");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void tearDown() throws Exception {
		stop();
		// The servers outlive each test, so the refusal set in the first test must not carry over.
		servers.engineCheckRefuses = false;
	}

	@Test
	public void initializeLoadsTheEngineThatTheCheckAccepts() throws Exception {
		VGuard vguard = start(app);
		assertNotNull(vguard);
		assertTrue(vguard == VGuard.getInstance());
		File dataDir = new File(app.getApplicationInfo().dataDir);
		assertTrue(new File(dataDir, "libedex.so").length() > 0);
		assertTrue(new File(dataDir, "dexsky.dbx").exists());

		// Clears the running instance mid-test, so the initialize below starts anew instead of
		// keeping the accepted engine.
		tearDown();
		servers.engineCheckRefuses = true;
		try {
			// A refused engine check ends initialize with an IOException and leaves no instance
			// behind.
			VGuard.initialize(app);
			fail("initialized with a refused engine");
		} catch (IOException expected) {
		}
		assertNull(VGuard.getInstance());
	}

	@Test
	public void scansFindTheTestSignature() throws Exception {
		VGuard vguard = start(app);
		File dir = java.nio.file.Files.createTempDirectory(app.getCacheDir().toPath(), "scan").toFile();
		File bad = file(dir, "bad.apk", "header " + EICAR + " trailer");
		File clean = file(dir, "clean.txt", "nothing to see");
		// Mode 1 takes several paths joined by ";". Only the file holding the signature comes back
		// in the result.
		String result = vguard.scanObjects(1, bad.getPath() + ";" + clean.getPath());
		ArrayList<ScanItem> items = vguard.getScanList(result);
		assertEquals(1, items.size());
		assertEquals("bad.apk", items.get(0).getName());
		assertEquals(bad.getPath(), items.get(0).getPath());
		// The item carries the signature's name as its version, and "0" as its status.
		assertEquals("EICAR-Test-File", items.get(0).getVersion());
		assertEquals("0", items.get(0).getStatus());
		assertEquals("", vguard.scanObjects(1, clean.getPath()));
		// The same file scanned under mode 3 gives no result, while mode 4 with the folder finds
		// the one bad file inside it.
		assertEquals("", vguard.scanObjects(3, bad.getPath()));
		assertEquals(1, vguard.getScanList(vguard.scanObjects(4, dir.getPath())).size());
	}

	@Test
	public void backgroundScanReportsProgress() throws Exception {
		VGuard vguard = start(app);
		File apk = file(app.getCacheDir(), "installed.apk", EICAR);
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = "com.example.bad";
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.sourceDir = apk.getPath();
		// Installs a package whose sourceDir is an EICAR file, so the installed-app scan has one
		// finding.
		shadowOf(app.getPackageManager()).installPackage(info);

		// getEngineData with 0 lists the source paths of installed packages, including this one.
		assertTrue(vguard.getEngineData(app, 0).contains(apk.getPath()));
		int count = vguard.fetchScanFileCount(0);
		assertTrue(count >= 1);
		vguard.startThreadScan(0);
		// Right after startThreadScan, a direct scan of the apk answers empty. Once the background
		// scan is done, the same call finds the file.
		assertEquals("", vguard.scanObjects(1, apk.getPath()));
		String progress = "";
		// Polls up to 100 times at 20 ms intervals, about two seconds, until the status reads
		// done; with a count of 1 that is "SCAN,1,1".
		for (int n = 0; n < 100 && !progress.endsWith("," + count + "," + count); n++) {
			Thread.sleep(20);
			progress = vguard.getEngineStatus(0);
		}
		assertEquals("SCAN," + count + "," + count, progress);
		// Status 1 gives the background scan's findings in the form getScanList reads.
		ArrayList<ScanItem> items = vguard.getScanList(vguard.getEngineStatus(1));
		assertEquals(apk.getPath(), items.get(0).getPath());
		assertFalse(vguard.scanObjects(1, apk.getPath()).isEmpty());
	}

	@Test
	public void aFailedPatternDownloadAnswersFalseForTheRetry() throws Exception {
		start(app);
		// No such file is in the pattern folder, so update.jsp answers 404 and downloadFile gives
		// false.
		assertFalse(new PatternUpdater(app).downloadFile("dexnothing.zip", "key"));
	}

	@Test
	public void checkRooting() throws Exception {
		VGuard vguard = start(app);
		// Under Robolectric, all three rooting checks find nothing.
		assertFalse(vguard.checkRooting(0));
		assertFalse(vguard.checkRooting(1));
		assertFalse(vguard.checkRooting(2));
	}

	@Test
	public void reportsGoToTheLogServerAndTheLogFile() throws Exception {
		VGuard vguard = start(app);
		// Emptied so that the report sent below is at index 0.
		servers.reports.clear();
		ArrayList<ScanItem> items = new ArrayList<>();
		items.add(new ScanItem("bad.apk", "/sdcard/bad.apk", "EICAR-Test-File", "0"));
		vguard.sendReport("1", "found", items, "END,1,1");
		Map<String, String> report = servers.reports.get(0);
		// sendReport posts to /Server_New/Vlog. P1 joins the item's path and version with a comma,
		// MID is "new_" followed by the decrypt key, and PKG carries the last argument.
		assertEquals("/Server_New/Vlog", report.get("path"));
		assertEquals("/sdcard/bad.apk,EICAR-Test-File", report.get("P1"));
		assertEquals("new_" + vguard.getDecryptKey(), report.get("MID"));
		assertEquals("END,1,1", report.get("PKG"));

		// Type 0 appends to VLog.txt and type 1 to ELog.txt, both in the data directory.
		assertTrue(vguard.writeLog(0, "first line"));
		assertTrue(vguard.writeLog(1, "error line"));
		String log = new String(java.nio.file.Files.readAllBytes(new File(app.getApplicationInfo().dataDir, "VLog.txt").toPath()));
		// Each line is a yyyy-MM-dd date, a space, eight characters of digits and colons, a comma,
		// the text and a newline.
		assertTrue(log, log.matches("\\d{4}-\\d{2}-\\d{2} [\\d:]{8},first line\n"));
		assertTrue(new File(app.getApplicationInfo().dataDir, "ELog.txt").exists());
	}

	@Test
	public void decryptKeyFlagsAndInstalledApps() throws Exception {
		VGuard vguard = start(app);
		String key = vguard.getDecryptKey();
		// The key is recomputed from the serial: the name-based UUID of its bytes, written as 32
		// hex digits without dashes.
		String uuid = java.util.UUID.nameUUIDFromBytes("serial-1".getBytes()).toString().replace("-", "");
		StringBuilder folded = new StringBuilder();
		// Each of the first four 4-digit groups is XORed with the group 16 digits later, giving 16
		// hex digits; groups "1234" and "00ff" would give "12cb".
		for (int n = 0; n < 16; n += 4) {
			folded.append(String.format("%04x", Integer.parseInt(uuid.substring(n, n + 4), 16) ^ Integer.parseInt(uuid.substring(n + 16, n + 20), 16)));
		}
		assertEquals(folded.toString(), key);
		// A string that fails to decrypt comes back as "DECERROR".
		assertEquals("DECERROR", vguard.decryptString("0123ABCD"));

		String installed = vguard.getEngineData(app, 0);
		// Flags 0x11 give the same result as engine data 0, flags 0x09 the same as engine data 1,
		// and 0x02 gives nothing.
		assertEquals(installed, vguard.getSecurityFlags(0x11));
		assertEquals(vguard.getEngineData(app, 1), vguard.getSecurityFlags(0x09));
		assertEquals("", vguard.getSecurityFlags(0x02));

		assertTrue(vguard.isAppInstalled(app, app.getPackageName()));
		assertFalse(vguard.isAppInstalled(app, "com.example.absent"));
	}
}
