/*
 * Base for extension helpers that react to activity lifecycle events. initialize registers the
 * instance with the shared LifecycleNotifier. Each notification carries a LifecycleEvent whose
 * kind picks which empty hook runs, and that hook receives the event's activity. Subclasses
 * override only the hooks they need, and no hook fires before initialize is called.
 */
package com.garvarel.orchestra.core.extension;

import android.web.LifecycleNotifier;
import android.app.Activity;
import android.logging.Logger;

import java.util.Observable;
import java.util.Observer;

public abstract class OrchestraXIntercepter implements Observer {

	protected void onCreate(Activity mainActivity) {
	}

	protected void onDestroy(Activity mainActivity) {
	}

	protected void onStart(Activity mainActivity) {
	}

	protected void onRestart(Activity mainActivity) {
	}

	protected void onStop(Activity mainActivity) {
	}

	protected void onResume(Activity mainActivity) {
	}

	protected void onPause(Activity mainActivity) {
	}

	public void initialize() {
		LifecycleNotifier.getInstance().addObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {

		// The notifier's data must be a LifecycleEvent; any other object makes this cast throw.
		LifecycleNotifier.LifecycleEvent event = (LifecycleNotifier.LifecycleEvent) data;

		switch (event) {
		case onCreate:
			this.onCreate(event.getActivity());
			break;

		case onDestroy:
			this.onDestroy(event.getActivity());
			break;

		case onStart:
			this.onStart(event.getActivity());
			break;
		case onRestart:
			this.onRestart(event.getActivity());
			break;

		case onStop:
			this.onStop(event.getActivity());
			break;
		case onResume:
			this.onResume(event.getActivity());
			break;
		case onPause:
			this.onPause(event.getActivity());
			break;
		default:
			Logger.error("!undefined message");
			break;
		}

	}

}
