/*
 * Runnable that calls OFLoading's screenOrientation with its context and true, the show branch
 * that frees rotation.
 */
package com.garvarel.orchestra.extension.util.face;

class ShowOrientationTask implements Runnable {
	final OFLoading loading;

	ShowOrientationTask(OFLoading loading) { this.loading = loading; }

	@Override
	public void run() {
		loading.screenOrientation.setRequestedOrientation(loading.context, true);
	}
}
