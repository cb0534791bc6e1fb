/*
 * Finds KeyView keys by label among the views a user could see, and fires touches at them. all
 * walks the activity's decor view first and then every other window that Robolectric's window
 * manager holds, so keys in popups or dialogs are found too. key takes the first match from that
 * walk. touch and tap idle the main looper after each event, so any work the key posts has run
 * before the caller checks anything.
 */
package com.zalvara.exafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalvara.exafe.keysec.key.KeyView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's part in the keypad tests: finds keys on the screen and its windows, and touches them.
 */
public class Keys {

	/** Views of the type in the activity and in the windows it opened, depth first. */
	public static <T> List<T> all(Activity activity, Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), type, found);
		// The decor view is in the window manager's list too; skipping it keeps the activity's
		// keys from being found twice.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
			if (window != activity.getWindow().getDecorView()) {
				collect(window, type, found);
			}
		}
		return found;
	}

	private static <T> void collect(View view, Class<T> type, List<T> found) {
		// Hidden views, and views under a hidden parent, fail isShown, so only keys on screen
		// match.
		if (type.isInstance(view) && view.isShown()) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
				collect(((ViewGroup) view).getChildAt(n), type, found);
			}
		}
	}

	public static View key(Activity activity, String label) {
		for (KeyView key : all(activity, KeyView.class)) {
			if (label.equals(key.getLabel())) {
				return key.getView();
			}
		}
		// Fails the calling test with the missing label instead of returning null.
		throw new AssertionError("no key " + label);
	}

	public static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// A single event at (1, 1), with both down time and event time set to now and no meta
		// state.
		MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses and lets go of the key. */
	public static void tap(Activity activity, String label) {
		View key = key(activity, label);
		// Both events go to the same view, found once, even if the down event changes the screen.
		touch(key, MotionEvent.ACTION_DOWN);
		touch(key, MotionEvent.ACTION_UP);
	}
}
