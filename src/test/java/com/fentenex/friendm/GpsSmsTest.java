/*
 * Exercises OFGPS and OFSMS against Robolectric's LocationManager and SmsManager shadows, a
 * registered SMS binder service and SMS rows in the content resolver. Location checks move from
 * both providers off (settings dialog), to a last known fix, to provider choice in singleton mode,
 * to a live update after which no listener remains. The SMS checks cover searching, sending before
 * and after the binder exists, and the compose screen. Incoming SMS is simulated by broadcasting
 * an SMS_RECEIVED intent whose PDU is built by pdu(). The notification must reach the page only
 * while the receiver is running.
 */
package com.fentenex.friendm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * OFGPS and OFSMS, with LocationManager, SmsManager and the SMS provider as the device.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsSmsTest {

	private final Page page = new Page();

	@Test
	public void gpsEnabledLocationAndSettings() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) page.activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With both the GPS and network providers off, checkGPSEnabled fails with resultCode 1.
		assertEquals(1, page.call("OFGPS", "checkGPSEnabled", "[{}]").getInt("resultCode"));

		page.execute("{\"extension\":\"OFGPS\",\"method\":\"getCurrentLocation\",\"params\":[{}]}");
		// With location off, getCurrentLocation shows a dialog. Its positive button opens the
		// location settings and tells the page it "moved to settings".
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page.activity).getNextStartedActivity().getAction());
		assertTrue(page.shadow().getLastEvaluatedJavascript().contains("moved to settings"));

		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5);
		fix.setLongitude(127.25);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		assertEquals(true, page.call("OFGPS", "checkGPSEnabled", "[{}]").get("result"));
		page.execute("{\"extension\":\"OFGPS\",\"method\":\"getCurrentLocation\",\"params\":[{}]}");
		JSONObject location = new JSONObject(BridgeTest.callback(page.shadow().getLastEvaluatedJavascript(), "default_callback").getString("result"));
		assertEquals(37.5, location.getDouble("latitude"), 0);
		assertEquals(127.25, location.getDouble("longitude"), 0);
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

		String kept = "{\"extension\":\"OFGPS\",\"method\":\"getCurrentLocation\",\"params\":[{}],\"singleton\":true}";
		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(1);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		// Here execute returns the callback script itself. With the network provider on, its fix
		// (latitude 1) is chosen over the GPS fix.
		assertEquals(1, latitude(page.execute(kept)), 0);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With the network provider off again, the same request falls back to the GPS fix at 37.5.
		assertEquals(37.5, latitude(page.execute(kept)), 0);

		// Without any last known fix, the request waits for a live update. The simulated fix at
		// 35.25 answers it, and the listener is then removed.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		page.execute("{\"extension\":\"OFGPS\",\"method\":\"getCurrentLocation\",\"params\":[{}]}");
		fix.setLatitude(35.25);
		shadowOf(manager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(35.25, latitude(page.shadow().getLastEvaluatedJavascript()), 0);
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

		page.call("OFGPS", "goToGPSSettings", "[{}]");
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page.activity).getNextStartedActivity().getAction());
	}

	private static double latitude(String script) throws Exception {
		return new JSONObject(BridgeTest.callback(script, "default_callback").getString("result")).getDouble("latitude");
	}

	@Test
	public void searchSendAndComposeSms() throws Exception {
		DeviceProvider.install();
		String[][] inbox = {{"01012345678", "1766000000000", "hello there"}, {"01099998888", "1766000000000", "other"}};
		for (String[] sms : inbox) {
			ContentValues values = new ContentValues();
			values.put("address", sms[0]);
			values.put("date", sms[1]);
			values.put("subject", "");
			values.put("body", sms[2]);
			page.activity.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		}
		// The dashes in the query are ignored when matching, so "010-1234-5678" finds the row
		// stored as "01012345678".
		JSONArray found = page.call("OFSMS", "search", "[{\"phonenum\":\"010-1234-5678\"}]").getJSONArray("result");
		assertEquals(1, found.length());
		assertEquals("hello there", found.getJSONObject(0).getString("bodyCol"));
		// With no phonenum, every inbox row is returned.
		assertEquals(2, page.call("OFSMS", "search", "[{}]").getJSONArray("result").length());

		// without the device's SMS service the send fails and says so
		assertEquals(9, page.call("OFSMS", "send", "[{\"message\":\"hi\",\"phonenum\":[\"010-1111-2222\"]}]").getInt("resultCode"));

		// the device's SMS service, which SmsManager asks for its subscription
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public int getPreferredSmsSubscription() {
				return 1;
			}

			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
		assertEquals(true, page.call("OFSMS", "send", "[{\"message\":\"hi\",\"phonenum\":[\"010-1111-2222\"]}]").get("result"));
		// The dashes are stripped from the number before sending, so "010-1111-2222" is sent to
		// "01011112222".
		assertEquals("01011112222", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		// A send without phonenum is refused with the plain message "no phonenum".
		assertEquals("no phonenum", page.call("OFSMS", "send", "[{\"message\":\"hi\"}]").getString("errorMessage"));

		page.execute("{\"extension\":\"OFSMS\",\"method\":\"sendSMSUI\",\"params\":[{\"message\":\"hi\",\"phonenum\":[\"010-1\",\"010-2\"]}]}");
		ShadowActivity.IntentForResult compose = shadowOf(page.activity).getNextStartedActivityForResult();
		// Each number has its dashes removed, and the numbers are joined with ';' in an sms: URI,
		// so "010-1" and "010-2" become "sms:0101;0102".
		assertEquals("sms:0101;0102", compose.intent.getDataString());
		assertEquals("hi", compose.intent.getStringExtra("sms_body"));
		// RESULT_OK from the compose screen is reported to the page as result true.
		shadowOf(page.activity).receiveResult(compose.intent, Activity.RESULT_OK, null);
		assertTrue(page.shadow().getLastEvaluatedJavascript().contains("\"result\":true"));
	}

	/** An SMS-DELIVER PDU in the GSM 7-bit alphabet (plain ASCII letters and digits). */
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(4);
		// The sender length is counted in digits, not in bytes.
		out.write(from.length());
		out.write(0x81);
		// Packs two digits per byte with the first digit in the low nibble and pads an odd count
		// with 0xF. For "01012345678" the first byte is 0x10 and the lone last digit '8' becomes
		// 0xF8.
		for (int n = 0; n < from.length(); n += 2) {
			int high = n + 1 < from.length() ? from.charAt(n + 1) - '0' : 0xF;
			out.write(high << 4 | (from.charAt(n) - '0'));
		}
		out.write(0);
		out.write(0);
		out.write(new byte[] {0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00}, 0, 7);
		// The user-data length is the character count, one per 7-bit character.
		out.write(text.length());
		int bits = 0;
		int acc = 0;
		// Packs each character's low 7 bits end to end, least significant bit first. For "Hi", 'H'
		// (0x48) and 'i' (0x69 << 7) combine to 0x34C8, so the loop writes 0xC8 and keeps 0x34
		// with 6 bits pending.
		for (char c : text.toCharArray()) {
			acc |= (c & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				out.write(acc & 0xFF);
				acc >>= 8;
				bits -= 8;
			}
		}
		// Any leftover bits are written as a final partial byte, for example the 0x34 left over
		// from "Hi".
		if (bits > 0) {
			out.write(acc);
		}
		return out.toByteArray();
	}

	static Intent smsReceived(String from, String text) {
		// The PDU goes in the "pdus" array with the format marked "3gpp", as in a real
		// SMS_RECEIVED broadcast.
		return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[] {pdu(from, text)})
				.putExtra("format", "3gpp");
	}

	@Test
	public void incomingSmsReachesThePageWhileTheReceiverRuns() throws Exception {
		// The receiver is started twice before any message arrives; the checks that follow still
		// expect the SMS notification to reach the page.
		page.call("OFSMS", "startSMSReceiver", "[\"imsi\"]");
		page.call("OFSMS", "startSMSReceiver", "[\"imsi\"]");
		RuntimeEnvironment.getApplication().sendBroadcast(smsReceived("01012345678", "Hi there"));
		shadowOf(Looper.getMainLooper()).idle();
		String script = page.shadow().getLastEvaluatedJavascript();
		assertTrue(script, script.startsWith("onNotification(\"SMS\","));
		// The message JSON lies between the first comma, which follows "SMS", and the last closing
		// parenthesis.
		JSONObject message = new JSONObject(script.substring(script.indexOf(',') + 1, script.lastIndexOf(')')));
		assertEquals("01012345678", message.getString("title"));
		assertEquals("Hi there", message.getString("contents"));

		page.call("OFSMS", "stopSMSReceiver", "[\"imsi\"]");
		RuntimeEnvironment.getApplication().sendBroadcast(smsReceived("01012345678", "Later"));
		shadowOf(Looper.getMainLooper()).idle();
		// After the stop, the broadcast adds no notification, so the last script is still the
		// default_callback from the stop call itself.
		assertTrue(page.shadow().getLastEvaluatedJavascript().startsWith("default_callback("));
	}
}
