/*
 * Dialog button listener whose onClick ignores both the dialog and the pressed button.
 */
package com.zalvara.exafe.keysec.ui;

import android.content.DialogInterface;

final class CharKeypadDialogListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
	}
}
