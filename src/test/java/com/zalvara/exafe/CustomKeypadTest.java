/*
 * Drives CustomNumKeypad and CustomCharKeypad the way a host would: show fills in the context, the
 * length bounds and a listener, and the tests then press keys that Keys finds on the host's
 * activity. Every listener call is stored as value and count joined into one string, so each test
 * checks the whole sequence of reports in one assertion. The number keypad is pressed with
 * performClick and performLongClick, and the character keypad with raw touch-down and touch-up
 * events.
 */
package com.zalvara.exafe;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.fentenex.friendm.Page;
import com.zalvara.exafe.keysec.custom.CustomCharKeypad;
import com.zalvara.exafe.keysec.custom.CustomNumKeypad;
import com.zalvara.exafe.keysec.custom.util.CustomKeypad_Parent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The custom keypads on a host screen (the launcher), which does the host's part: it sets the
 * keypad up and reads what its listener reports.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomKeypadTest {

	private final Page host = new Page();
	/**
	 * Each listener call lands here as the value followed by the count, so "*" with 3 gives "*3".
	 * The list is shared by every keypad a test shows.
	 */
	private final List<String> reported = new ArrayList<>();

	/**
	 * Wires a keypad to the host and returns it, so a caller can still change a field, as the
	 * maxLength of 40 below does. The bounds 2 and 3 are what the length error in the first test
	 * runs into.
	 */
	private <T extends CustomKeypad_Parent> T show(T keypad) {
		keypad.context = host.activity;
		keypad.minLength = 2;
		keypad.maxLength = 3;
		keypad.listener = (value, count) -> reported.add(value + count);
		// Called once the fields are set; the keys are then looked up on host.activity.
		keypad.validateLicense();
		return keypad;
	}

	@Test
	public void numKeypadReportsToItsListener() {
		show(new CustomNumKeypad());
		Keys.key(host.activity, "1").performClick();
		Keys.key(host.activity, "2").performClick();
		Keys.key(host.activity, "3").performClick();
		// A fourth digit is past maxLength 3, so it reports "Input length Error" with the count
		// still at 3 instead of "*4".
		Keys.key(host.activity, "4").performClick();
		// DELETE reports an empty value with the new count, giving "2", and ENTER then reports
		// "OK2".
		Keys.key(host.activity, "DELETE").performClick();
		Keys.key(host.activity, "ENTER").performClick();
		// A fresh keypad on the same host starts its count at zero again. Of the long DELETE and
		// RESET after its one digit, only one adds a report, the "0", before CANCEL reports
		// "CANCEL0".
		show(new CustomNumKeypad());
		Keys.key(host.activity, "9").performClick();
		Keys.key(host.activity, "DELETE").performLongClick();
		Keys.key(host.activity, "RESET").performClick();
		Keys.key(host.activity, "CANCEL").performClick();
		assertEquals("[*1, *2, *3, Input length Error3, 2, OK2, *1, 0, CANCEL0]", reported.toString());
	}

	@Test
	public void numKeypadTakesMoreKeysThanOneMaskBlock() {
		// maxLength is raised after show returns, and all 33 presses must count, so the last
		// report is "*33" rather than a length error.
		show(new CustomNumKeypad()).maxLength = 40;
		for (int n = 0; n < 33; n++) {
			Keys.key(host.activity, "7").performClick();
		}
		assertEquals("*33", reported.get(reported.size() - 1));
	}

	@Test
	public void charKeypadReportsToItsListener() {
		show(new CustomCharKeypad());
		Keys.tap(host.activity, "a");
		// SHIFT reports nothing. After it, the key labelled "B" is the shown one, since Keys only
		// matches shown views.
		Keys.tap(host.activity, "SHIFT");
		Keys.tap(host.activity, "B");
		Keys.tap(host.activity, "ENTER");
		// Keys still answer after ENTER: DELETE drops the count from 2 to 1.
		Keys.tap(host.activity, "DELETE");
		// CANCEL is touched event by event instead of with tap, and the key is looked up again
		// before the up event. It reports a count of 0 even though one character was left.
		Keys.touch(Keys.key(host.activity, "CANCEL"), MotionEvent.ACTION_DOWN);
		Keys.touch(Keys.key(host.activity, "CANCEL"), MotionEvent.ACTION_UP);
		assertEquals("[*1, *2, OK2, 1, CANCEL0]", reported.toString());
	}
}
