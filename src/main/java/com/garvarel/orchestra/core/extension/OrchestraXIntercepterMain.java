/*
 * Narrows the lifecycle hooks to events whose activity is a WebViewActivity; events from any other
 * activity are dropped before dispatch.
 */
package com.garvarel.orchestra.core.extension;

import android.web.LifecycleNotifier;
import android.web.WebViewActivity;

import java.util.Observable;

public abstract class OrchestraXIntercepterMain extends OrchestraXIntercepter {

	@Override
	public void update(Observable observable, Object data) {
		LifecycleNotifier.LifecycleEvent event = (LifecycleNotifier.LifecycleEvent) data;
		if (!(event.getActivity() instanceof WebViewActivity)) {
			return;
		}
		super.update(observable, data);
	}

}
