/*
 * Tests the CharKeypad activity through its key views with the Keys helper. It covers typing
 * across the shift and special layouts, masking, delete, reset and long-press clear. It also
 * covers the preview shown while a key is held, ENTER enabling at a minimum length, cancel, and
 * description text size in landscape. The activity starts with the extras NumKeypadTest builds for
 * it, and input lands in the first TaggedEditText found.
 */
package com.zalvara.exafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zalvara.exafe.keysec.key.DualLabelKey;
import com.zalvara.exafe.keysec.key.KeyView;
import com.zalvara.exafe.keysec.key.LabelKey;
import com.zalvara.exafe.keysec.key.TaggedEditText;
import com.zalvara.exafe.keysec.ui.CharKeypad;
import com.zalvara.exafe.keysec.ui.widget.FontTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CharKeypadTest {

	private final CharKeypad keypad = Robolectric.buildActivity(CharKeypad.class, NumKeypadTest.extras(CharKeypad.class)).setup().get();
	private final TaggedEditText input = Keys.all(keypad, TaggedEditText.class).get(0);

	private int previews() {
		// A preview is a LabelKey whose parent is a FrameLayout, so the count shows whether a
		// preview is up.
		return (int) Keys.all(keypad, LabelKey.class).stream().filter(k -> k.getParent() instanceof android.widget.FrameLayout).count();
	}

	/** Whether each ENTER key (the middle one and the keypad's own) is enabled. */
	private String enterKeys() {
		// Lists the enabled state of every ENTER key in layout order; the tests expect both keys
		// to change together.
		return Keys.all(keypad, KeyView.class).stream().filter(k -> "ENTER".equals(k.getLabel())).map(k -> k.getView().isEnabled()).toList().toString();
	}

	@Test
	public void layoutsTypingAndEditing() {
		assertEquals("1301", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		DualLabelKey q = (DualLabelKey) Keys.key(keypad, "q");
		assertTrue(q.isShown());
		Keys.tap(keypad, "q");
		Keys.tap(keypad, "SHIFT");
		// After SHIFT, the upper-case key is tapped by its label W. The first SPECIAL switches to
		// the symbol layout and the second switches back.
		Keys.tap(keypad, "W");
		Keys.tap(keypad, "SPECIAL");
		Keys.tap(keypad, "!");
		Keys.tap(keypad, " ");
		Keys.tap(keypad, "SPECIAL");
		Keys.tap(keypad, "a");
		assertEquals("qW! a", input.getInputText());
		// Every typed character, space included, shows as one asterisk, giving five for qW! a.
		assertEquals("*****", input.getText().toString());

		Keys.tap(keypad, "DELETE");
		assertEquals("qW! ", input.getInputText());
		Keys.tap(keypad, "RESET");
		// RESET leaves the text unchanged here, while a long press on DELETE clears all of it.
		assertEquals("qW! ", input.getInputText());
		Keys.key(keypad, "DELETE").performLongClick();
		assertEquals("", input.getInputText());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeKeepsALongDescriptionReadable() {
		FontTextView description = Keys.all(keypad, FontTextView.class).stream().filter(v -> "Enter your PIN".contentEquals(v.getText())).findFirst().get();
		// Dividing the pixel size by scaledDensity gives the size in sp, which must be 10 within
		// 0.01.
		assertEquals(10f, description.getTextSize() / description.getResources().getDisplayMetrics().scaledDensity, 0.01f);
	}

	@Test
	public void previewFollowsTheTouchAndEnterWaitsForMinLength() {
		View w = Keys.key(keypad, "w");
		Keys.touch(w, MotionEvent.ACTION_DOWN);
		assertEquals(1, previews());
		Keys.touch(w, MotionEvent.ACTION_CANCEL);
		assertEquals(0, previews());
		Keys.touch(w, MotionEvent.ACTION_DOWN);
		Keys.touch(w, MotionEvent.ACTION_UP);
		assertEquals(0, previews());
		// A down followed by a cancel on the window itself must leave FLAG_NOT_TOUCHABLE clear, so
		// the keypad keeps taking touches.
		keypad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		keypad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertEquals(0, keypad.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		Keys.tap(keypad, "e");
		// With one character ENTER stays off; after three characters both ENTER keys are on.
		assertEquals("[false, false]", enterKeys());
		Keys.tap(keypad, "r");
		Keys.tap(keypad, "t");
		assertEquals("[true, true]", enterKeys());
		Keys.tap(keypad, "ENTER");
		// ENTER alone does not finish the activity; CANCEL does, with RESULT_CANCELED.
		assertFalse(keypad.isFinishing());

		Keys.tap(keypad, "CANCEL");
		assertTrue(keypad.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(keypad).getResultCode());
	}
}
