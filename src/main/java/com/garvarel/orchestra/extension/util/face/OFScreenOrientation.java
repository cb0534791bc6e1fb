/*
 * Sets the requested orientation of the hosting OrchestraWeb activity, either from a named mode or
 * around the loading screen. setOrientation maps auto, portrait and landscape to sensor, portrait
 * and landscape, and anything else to unspecified. setRequestedOrientation frees rotation when
 * called with true; with false it pins landscape if the system configuration is landscape, or
 * otherwise clears the request and turns system auto-rotate off.
 */
package com.garvarel.orchestra.extension.util.face;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;

import com.garvarel.orchestra.core.base.OrchestraWeb;
import com.garvarel.orchestra.core.extension.OrchestraXItem;

/**
 * OFScreenOrientation
 * <p/>
 * <pre>
 * 화면 방향 관련 function
 * </pre>
 */
public class OFScreenOrientation extends OrchestraXItem {


	/**
	 * Orientation 변경
	 *
	 * @param orientation auto:자동, portrait:세로고정, landscape:가로고정
	 * @return boolean
	 */
	public boolean setOrientation(String orientation) {
		// Any unrecognised or null value falls through to unspecified; false comes back only when
		// the context isn't an OrchestraWeb or the call throws.
		boolean bRet = true;

		try {
			if ("auto".equals(orientation)) {
				((OrchestraWeb) context).setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else if ("portrait".equals(orientation)) {
				((OrchestraWeb) context).setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if ("landscape".equals(orientation)) {
				((OrchestraWeb) context).setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else
				((OrchestraWeb) context).setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} catch (Exception e) {
			bRet = false;
			e.printStackTrace();
		}

		return bRet;
	}


	/**
	 * 로딩 표시 여부에 따라 화면 회전 설정을 바꾼다
	 *
	 * @param activity
	 * @param bLock
	 */
	public void setRequestedOrientation(Context activity, boolean bLock) {
		try {
			// Reads the system-wide configuration, not the activity's own, and leaves the current
			// request at -1 if it can't be read.
			int origConfigOrientation = Resources.getSystem().getConfiguration().orientation;
			int oldRequestOrientation = -1;

			try {
				oldRequestOrientation = ((OrchestraWeb) activity).getRequestedOrientation();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (bLock) {
				Log.d(OFScreenOrientation.class.getSimpleName(), "::::: showLoaing >>> getRequestedOrientation() : [" + ((OrchestraWeb) activity).getRequestedOrientation() + "]");

				// -1 is SCREEN_ORIENTATION_UNSPECIFIED, so a specific request is replaced by
				// sensor rotation; with no request the system auto-rotate setting is turned on
				// instead, which needs permission to write system settings and otherwise throws
				// into the outer catch.
				if (oldRequestOrientation > -1) {
					((OrchestraWeb) activity).setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);// 자유 회전으로 변경
				} else {
					Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
				}
			} else {
				Log.d(OFScreenOrientation.class.getSimpleName(), "::::: hideLoading >>> getRequestedOrientation() : [" + oldRequestOrientation + "]");

				// When hiding, a landscape configuration pins landscape; otherwise the request is
				// cleared and system auto-rotate is switched off.
				if (origConfigOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					((OrchestraWeb) activity).setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					try {
						((OrchestraWeb) activity).setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					} catch (Exception e) {
						e.printStackTrace();
					}

					Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
