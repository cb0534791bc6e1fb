/*
 * Launches one activity, chosen by system properties, the way the host would. It waits for the
 * activity's background work, then prints its visible view tree and writes a PNG of the window,
 * plus one of any dialog that is showing. Extras are parsed from a semicolon list before launch.
 * VGuardServers is started and every requested permission is granted first, so the screen starts
 * with them. save measures and lays out the root at 480 by 800 before drawing, and print walks the
 * hierarchy depth first.
 */
package com.fentenex.friendm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.zenvenix.vguard2.VGuard;

import standin.VGuardServers;

/**
 * The start: does the host's part for one screen. -Dactivity names it (the launcher by default),
 * -Dextras gives its extras as KEY=value;KEY=int:5. It prints what the screen holds and saves
 * target/NAME.png. The servers' stand-in runs, and the app holds the permissions it asks for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// asSubclass throws ClassCastException when the property names a class that is not an
		// Activity.
		Class<? extends Activity> screen = Class.forName(System.getProperty("activity", MainActivity.class.getName()))
				.asSubclass(Activity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// KEY=value becomes a string extra and KEY=int:5 an int extra of 5. Entries without '='
		// are skipped, including the empty default. Only the first '=' splits, so a=b=c gives key
		// a and value b=c.
		for (String extra : System.getProperty("extras", "").split(";")) {
			if (extra.contains("=")) {
				String key = extra.substring(0, extra.indexOf('='));
				String value = extra.substring(extra.indexOf('=') + 1);
				if (value.startsWith("int:")) {
					// A value like int:x makes Integer.parseInt throw NumberFormatException, which
					// fails the run.
					intent.putExtra(key, Integer.parseInt(value.substring(4)));
				} else {
					intent.putExtra(key, value);
				}
			}
		}
		VGuardServers.start();
		PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
		// Grants every permission the manifest requests before the screen starts, so its
		// permission checks see them as held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
		if (screen.getPackage().getName().endsWith(".vguard")) {
			// the scan screens come after the SDK has started, as the scanning service starts it
			VGuard.initialize(RuntimeEnvironment.getApplication());
		}
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		// lets the screen's background work finish
		for (int n = 0; n < 30; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// Only the latest toast is printed; earlier toasts are not.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
		}

		System.out.println("screen " + screen.getName() + " \"" + activity.getTitle() + "\"");
		// The window is measured with an exact height of 800, while the dialog gets AT_MOST 800 so
		// it keeps its own wrapped height.
		save(activity.getWindow().getDecorView(), View.MeasureSpec.EXACTLY, screen.getSimpleName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			save(dialog.getWindow().getDecorView(), View.MeasureSpec.AT_MOST, screen.getSimpleName() + "-dialog");
		}
	}

	/** Prints the views and saves target/NAME.png. */
	private static void save(View root, int heightMode, String name) throws Exception {
		print(root, "  ");
		// Width is always exactly 480; the height mode comes from the caller. The measured size
		// becomes the bitmap size, so a root measuring zero in either direction makes createBitmap
		// throw.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, heightMode));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or FileOutputStream throws.
		String file = "target/" + name + ".png";
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot " + file);
	}

	private static void print(View view, String indent) {
		// Views that are invisible or gone are skipped along with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		// View.NO_ID is -1, so views without an id print no id. An id that has no resource entry
		// falls back to the number.
		if (view.getId() > 0) {
			try {
				line += " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException noName) {
				line += " #" + view.getId();
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		if (view instanceof WebView) {
			// Prints the last URL loaded through the shadow, which is null if nothing was loaded.
			line += " " + shadowOf((WebView) view).getLastLoadedUrl();
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
				print(((ViewGroup) view).getChildAt(n), indent + "  ");
			}
		}
	}
}
