/*
 * Activity base whose whole screen is one dialog, built in onCreate from the protected fields.
 * Subclasses fill in the text, view and listener fields, which must hold their values by the time
 * super.onCreate returns. Dismissing the dialog finishes the activity, so the activity lives
 * exactly as long as its dialog.
 */
package android.web;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.view.View;

public abstract class DialogActivity extends BaseActivity {

	/**
	 * Each text field is an Object so it can hold whatever DialogFactory.createDialog accepts;
	 * null leaves that part of the dialog out.
	 */
	protected View         contentView;
	protected Object       title;
	protected Object       message;
	protected Object       positiveText;
	protected Object       neutralText;
	protected Object       negativeText;
	protected Object       cancelText;
	protected OnClickListener positiveListener;
	protected OnClickListener neutralListener;
	protected OnClickListener cancelListener;

	protected boolean       cancelable = true;

	protected Dialog         dialog;

	/**
	 * Ties the activity's lifetime to the dialog: however the dialog closes, the activity finishes
	 * with it.
	 */
	protected OnDismissListener dismissListener = new OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			finish();
		}
	};

	@Override
	protected void initViews() {
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs after super.onCreate so the fields set during the base class's setup are already in
		// place. The negative button's text is paired with cancelListener.
		dialog = DialogFactory.createDialog(context, title, null, message, contentView, positiveText, positiveListener, neutralText, neutralListener, negativeText,
				cancelListener, cancelable);
		
		// Takes this dialog out of the inherited dialogs collection, so it is handled only through
		// the dismiss listener set next.
		dialogs.remove(dialog);
		dialog.setOnDismissListener(dismissListener);

		// Showing a dialog for an activity that is already finishing would attach a window to a
		// closing activity, so it is skipped then.
		if ( !isFinishing() ) {
			dialog.show();
		}
	}
}
