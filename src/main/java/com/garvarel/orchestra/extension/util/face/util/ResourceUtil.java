/*
 * Looks up a resource id by name at run time in this app's own package, for example type
 * "drawable" and name "icon".
 */
package com.garvarel.orchestra.extension.util.face.util;

import android.content.Context;

public class ResourceUtil {

	/**
	 * The id of the app's resource of that type and name, or 0.
	 */
	public static int getResID(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
