package com.garvarel.orchestra.core.extension;

import android.web.g;
import android.web.i;

import java.util.Observable;

public abstract class OrchestraXIntercepterMain extends OrchestraXIntercepter {

	@Override
	public void update(Observable observable, Object data) {
		i.a_2 event = (i.a_2) data;
		if (!(event.a() instanceof g)) {
			return;
		}
		super.update(observable, data);
	}

}
