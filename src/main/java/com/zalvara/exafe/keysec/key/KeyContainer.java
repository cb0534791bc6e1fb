package com.zalvara.exafe.keysec.key;

import android.widget.RelativeLayout;

/*
 * a container for keys
 */
public final class KeyContainer extends RelativeLayout {

	/**
	 * Only code in this package can create a container.
	 */
	protected KeyContainer() {
		super(null);
	}
}
