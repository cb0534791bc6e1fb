/*
 * Searches a view tree recursively for the first view of a given class, and subclasses match as
 * well because the test is isInstance.
 */
package android.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewFinder {

	/**
	 * Depth first, the view itself first: the first view of the type, or null.
	 */
	public static <T extends View> T findChild(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited in index order, and each child's whole subtree is searched
			// before the next child.
			for (int n = 0; n < group.getChildCount(); n++) {
				T found = findChild(group.getChildAt(n), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
