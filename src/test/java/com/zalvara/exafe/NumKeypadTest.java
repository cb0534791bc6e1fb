/*
 * Runs the NumKeypad activity under Robolectric with the extras a caller passes, then works its
 * keys through Keys. grid reads the digit layout back as labels. This lets tests check that the
 * ten digits keep their order while two blank cells sit among them and move on RESET. Other tests
 * cover the masked input, the Enter and delete keys, the window flags and the results of CANCEL
 * and back. They also cover two helpers the keypad uses: Manager_Bitmap's cache and FontTextView's
 * side drawables.
 */
package com.zalvara.exafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zalvara.exafe.common.manager.Manager_Bitmap;
import com.zalvara.exafe.keysec.key.BlankKey;
import com.zalvara.exafe.keysec.key.KeyView;
import com.zalvara.exafe.keysec.key.TaggedEditText;
import com.zalvara.exafe.keysec.ui.NumKeypad;
import com.zalvara.exafe.keysec.ui.widget.DrawableSide;
import com.zalvara.exafe.keysec.ui.widget.FontTextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NumKeypadTest {

	static Intent extras(Class<?> screen) {
		// Minimum 4 and maximum 6 digits; the typing test relies on 5 digits and then 4 digits
		// both lying inside that range.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("KEYPAD_TITLE", "PIN")
				.putExtra("KEYPAD_DESC", "Enter your PIN").putExtra("KEYPAD_MIN", 4).putExtra("KEYPAD_MAX", 6)
				.putExtra("KEYPAD_MODE_FLAG", 1);
	}

	/** Labels of the 3x4 grid, row by row, with "_" for a blank key. */
	private static List<String> grid(NumKeypad keypad) {
		List<String> cells = new ArrayList<>();
		// The key's parent is its row, and the row's parent holds the rows. Only the first three
		// rows are read, with four cells each according to the assertions below.
		ViewGroup rows = (ViewGroup) Keys.key(keypad, "1").getParent().getParent();
		for (int r = 0; r < 3; r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				View cell = row.getChildAt(c);
				// Row children are cast straight to KeyView unless they are BlankKey, so any other
				// view there would throw.
				cells.add(cell instanceof BlankKey ? "_" : ((KeyView) cell).getLabel());
			}
		}
		return cells;
	}

	@Test
	public void typesMaskedDigitsAndKeepsEnterClosedBehindTheLicence() {
		NumKeypad keypad = Robolectric.buildActivity(NumKeypad.class, extras(NumKeypad.class)).setup().get();
		// The keypad window is marked FLAG_SECURE, which keeps its content out of screenshots.
		assertTrue((keypad.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
		// Setup alone leaves a dialog titled 1301 showing, and Enter is tested below with it still
		// up.
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1301", shadowOf(licence).getTitle());

		List<String> cells = grid(keypad);
		assertEquals(12, cells.size());
		assertEquals(2, cells.stream().filter("_"::equals).count());
		// With the blanks removed, the digits read in order, 1 to 9 and then 0, so only the
		// blanks' places can vary.
		assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9, 0]", cells.stream().filter(c -> !c.equals("_")).toList().toString());

		TaggedEditText input = Keys.all(keypad, TaggedEditText.class).get(0);
		for (String digit : new String[] {"1", "2", "3", "4", "5"}) {
			Keys.tap(keypad, digit);
		}
		assertEquals("*****", input.getText().toString());
		// The text view shows one mask per digit, while getInputText keeps the digits themselves.
		assertEquals("12345", input.getInputText());
		Keys.tap(keypad, "DELETE");
		assertEquals("1234", input.getInputText());
		assertEquals("****", input.getText().toString());
		// Four digits meet KEYPAD_MIN, so Enter is enabled.
		assertTrue(Keys.key(keypad, "ENTER").isEnabled());

		Keys.tap(keypad, "ENTER");
		// With the 1301 dialog up, Enter neither finishes the activity nor clears the digits.
		assertFalse(keypad.isFinishing());
		assertEquals("1234", input.getInputText());

		// A long press on DELETE empties both the digits and the masked text.
		Keys.key(keypad, "DELETE").performLongClick();
		assertEquals("", input.getInputText());
		assertEquals("", input.getText().toString());
	}

	@Test
	public void cancelledTouchFreesTheWindowAndHelpersKeepNamesAndSides() {
		NumKeypad keypad = Robolectric.buildActivity(NumKeypad.class, extras(NumKeypad.class)).setup().get();
		keypad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// A cancel after a down must leave FLAG_NOT_TOUCHABLE off, so the window takes touches
		// again.
		keypad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertEquals(0, keypad.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		Drawable blank = Manager_Bitmap.getCachedDrawable("keysec_blank");
		// Different names give different cached bitmaps.
		assertNotSame(((BitmapDrawable) blank).getBitmap(), ((BitmapDrawable) Manager_Bitmap.getCachedDrawable("keysec_title_icon")).getBitmap());

		FontTextView label = new FontTextView(keypad);
		label.setDrawableAt(DrawableSide.Right, blank, 0);
		// getCompoundDrawables orders left, top, right, bottom, so index 3 is the bottom. Setting
		// the right side leaves it null, and setting the bottom stores the very drawable passed.
		assertNull(label.getCompoundDrawables()[3]);
		label.setDrawableAt(DrawableSide.Bottom, blank, 0);
		assertSame(blank, label.getCompoundDrawables()[3]);
	}

	@Test
	public void resetReshufflesTheBlanks() {
		NumKeypad keypad = Robolectric.buildActivity(NumKeypad.class, extras(NumKeypad.class)).setup().get();
		List<String> first = grid(keypad);
		boolean moved = false;
		// A shuffle can land on the same layout, so RESET is tried up to 20 times. Each try must
		// still leave exactly two blanks.
		for (int n = 0; n < 20 && !moved; n++) {
			Keys.tap(keypad, "RESET");
			List<String> next = grid(keypad);
			assertEquals(2, next.stream().filter("_"::equals).count());
			moved = !next.equals(first);
		}
		assertTrue(moved);
	}

	@Test
	public void cancelAndBackReturnTheirCodes() {
		NumKeypad keypad = Robolectric.buildActivity(NumKeypad.class, extras(NumKeypad.class)).setup().get();
		Keys.tap(keypad, "CANCEL");
		// CANCEL finishes the activity with RESULT_CANCELED.
		assertTrue(keypad.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(keypad).getResultCode());

		// A new activity is built because the first is already finishing; back then gives the
		// result code 9999.
		keypad = Robolectric.buildActivity(NumKeypad.class, extras(NumKeypad.class)).setup().get();
		keypad.onBackPressed();
		assertEquals(9999, shadowOf(keypad).getResultCode());
	}
}
