/*
 * A RelativeLayout built on the application context; its protected constructor limits creation to
 * this package.
 */
package com.zalvara.exafe.keysec.key;

import android.widget.RelativeLayout;

import com.zalvara.exafe.common.core.Tool_App;

/*
 * a container for keys
 */
public final class KeyContainer extends RelativeLayout {

	protected KeyContainer() {
		super(Tool_App.getAppContext());
	}
}
