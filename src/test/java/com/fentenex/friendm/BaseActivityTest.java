/*
 * Exercises MainActivity's dialog, list, progress, toast and lifecycle helpers under Robolectric.
 * Each test gets its activity from a new Page. Callbacks record strings in the shared events list,
 * and the assertions compare that list's order. Button clicks go through click, which drains the
 * main looper so that posted handlers run before the next assertion.
 */
package com.fentenex.friendm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.web.LifecycleNotifier;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/**
	 * Callbacks append here in the order they fire. The list is a fresh instance per test because
	 * JUnit creates a new test object for each method.
	 */
	private final List<String> events = new ArrayList<>();

	private static void click(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		// Idling the main looper runs whatever the click posted, such as the Runnable or a started
		// activity, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showDialogTakesTextsAndClicksInEachForm() {
		MainActivity activity = new Page().activity;

		// This form takes a title, a message string resource, one button label and a Runnable to
		// run when that button is clicked.
		Dialog dialog = activity.showDialog("title", R.string.app_name, "ok", (Runnable) () -> events.add("run"));
		assertEquals("title", shadowOf(dialog).getTitle());
		assertEquals("friendm", shadowOf((AlertDialog) dialog).getMessage());
		click(dialog, AlertDialog.BUTTON_POSITIVE);

		Intent next = new Intent("com.fentenex.friendm.NEXT");
		// This form takes a message, a positive label and listener, a negative label as a
		// resource, and an Intent. The listener receives BUTTON_POSITIVE, which is -1, hence
		// "listener -1" below.
		dialog = activity.showDialog("message", "yes", (DialogInterface.OnClickListener) (d, which) -> events.add("listener " + which),
				R.string.app_name, next);
		assertEquals("friendm", ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("[run, listener -1]", events.toString());

		// With no positive listener, the negative button labelled "go" starts the given Intent.
		// The assertion reads it back as the next started activity.
		dialog = activity.showDialog("message", "yes", null, "go", next);
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(next.getAction(), shadowOf(activity).getNextStartedActivity().getAction());

		assertTrue(activity.showTDialog(new TextView(activity)).isShowing());

		activity.finish();
		// Once the activity is finishing, both helpers return null instead of showing a dialog.
		assertNull(activity.showDialog("late", "ok", null));
		assertNull(activity.showTDialog(new TextView(activity)));
	}

	@Test
	public void listIndicatorProgressAndToast() {
		MainActivity activity = new Page().activity;

		activity.showList(new CharSequence[] {"a", "b"}, (d, which) -> events.add("row " + which));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("[row 1]", events.toString());

		activity.showIndicator("wait");
		ProgressDialog indicator = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(indicator.isShowing());
		activity.hideIndicator();
		assertFalse(indicator.isShowing());

		// Repeated showProgress calls update the same dialog rather than opening a new one. A
		// value of 100 dismisses it.
		activity.showProgress(10);
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
		activity.showProgress(40);
		assertEquals(40, progress.getProgress());
		assertTrue(progress.isShowing());
		activity.showProgress(100);
		assertFalse(progress.isShowing());

		// The first form formats its arguments like String.format. The second looks up a string
		// resource.
		activity.toast("%d items", 3);
		assertEquals("3 items", ShadowToast.getTextOfLatestToast());
		activity.toast(R.string.app_name);
		assertEquals("friendm", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitClosesEveryScreenAndLifecycleReachesObservers() {
		// Keeps only the text before the first comma of each lifecycle event's toString, which
		// here is the callback name.
		Observer observer = (o, event) -> events.add(event.toString().split(",")[0]);
		LifecycleNotifier.getInstance().addObserver(observer);
		try {
			Page first = new Page();
			Page second = new Page();
			// Each Page brings its activity up to resumed, so the two create, start and resume
			// sequences appear in order.
			assertEquals("[onCreate, onStart, onResume, onCreate, onStart, onResume]", events.toString());

			// exit, called on one activity, finishes every open screen, including the first.
			second.activity.exit();
			assertTrue(first.activity.isFinishing());
			assertTrue(second.activity.isFinishing());
			first.controller.pause();
			assertEquals("onPause", events.get(events.size() - 1));
		} finally {
			// LifecycleNotifier is reached through getInstance and outlives the test, so the
			// observer is removed even when an assertion fails.
			LifecycleNotifier.getInstance().deleteObserver(observer);
		}
	}
}
