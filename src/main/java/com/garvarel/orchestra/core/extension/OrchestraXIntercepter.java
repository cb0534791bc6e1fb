package com.garvarel.orchestra.core.extension;

import android.web.i;
import android.app.Activity;
import android.b.a_2;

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
		i.a().addObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {

		i.a_2 event = (i.a_2) data;

		switch (event) {
		case onCreate:
			this.onCreate(event.a());
			break;

		case onDestroy:
			this.onDestroy(event.a());
			break;

		case onStart:
			this.onStart(event.a());
			break;
		case onRestart:
			this.onRestart(event.a());
			break;

		case onStop:
			this.onStop(event.a());
			break;
		case onResume:
			this.onResume(event.a());
			break;
		case onPause:
			this.onPause(event.a());
			break;
		default:
			a_2.d("!undefined message");
			break;
		}

	}

}
