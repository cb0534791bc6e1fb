/*
 * Checks two shared helpers in a Robolectric app. The first is that an ExafeException raises an
 * alert dialog carrying its code and ErrorHandler's text. The second is that Manager_Pref turns
 * the "Pref" shared preferences into typed values. Each test gets a fresh application, so the
 * preference file starts empty and the defaults show first.
 */
package com.zalvara.exafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fentenex.friendm.Page;
import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.common.exception.handler.ErrorHandler;
import com.zalvara.exafe.common.manager.Manager_Pref;
import com.zalvara.exafe.config.exafeKeysecConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExafeErrorTest {

	@Test
	public void exceptionShowsItsCodesMessage() {
		Page page = new Page();
		// Constructing the exception is enough to raise the dialog; nothing here calls show.
		ExafeException e = new ExafeException(page.activity, 1102, ErrorHandler.getErrorMessage(1102));
		// The dialog is posted to the main looper, so it only appears once the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1102", shadowOf(dialog).getTitle());
		assertEquals("암호화에 실패했습니다.", shadowOf(dialog).getMessage());
		// The exception's own message is the same text the dialog shows.
		assertEquals(e.getMessage(), shadowOf(dialog).getMessage());
	}

	@Test
	public void managerPrefReadsItsValues() {
		SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("Pref", Context.MODE_PRIVATE);
		assertEquals(exafeKeysecConfig.KeypadUIType.YELLOW, Manager_Pref.keypadUiPref.getValue());
		assertTrue(Manager_Pref.visiblePref.getValue());

		// commit writes at once, so the next getValue already sees "BLUE" and false.
		pref.edit().putString("keypadUiPref", "BLUE").putBoolean("visiblePref", false).commit();
		assertEquals(exafeKeysecConfig.KeypadUIType.BLUE, Manager_Pref.keypadUiPref.getValue());
		assertFalse(Manager_Pref.visiblePref.getValue());

		// A name that is not a KeypadUIType value falls back to YELLOW, and reading it removes the
		// stored key, as the last assertion checks.
		pref.edit().putString("keypadUiPref", "PURPLE").commit();
		assertEquals(exafeKeysecConfig.KeypadUIType.YELLOW, Manager_Pref.keypadUiPref.getValue());
		assertFalse(pref.contains("keypadUiPref"));
	}
}
