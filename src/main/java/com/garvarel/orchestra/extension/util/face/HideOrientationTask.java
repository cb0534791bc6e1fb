/*
 * Runnable that calls OFLoading's screenOrientation with its context and false, the hide branch of
 * setRequestedOrientation.
 */
package com.garvarel.orchestra.extension.util.face;

class HideOrientationTask implements Runnable {
	final OFLoading loading;
	HideOrientationTask(OFLoading loading) { this.loading = loading; }

	@Override
	public void run() {
		loading.screenOrientation.setRequestedOrientation(loading.context, false);
	}
}
