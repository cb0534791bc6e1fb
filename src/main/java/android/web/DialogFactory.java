/*
 * Builds AlertDialogs from loosely typed arguments and converts those arguments into the types the
 * builder needs. Texts may be CharSequences, string resource ids or any object, icons Drawables or
 * drawable ids, and click actions listeners, Runnables or Intents. BaseActivity resolves texts and
 * passes everything else through createDialog, so these conversions decide what each argument may
 * be.
 */
package android.web;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * AlertDialog 생성 및 값 변환 유틸리티
 *
 */
public class DialogFactory {
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static AlertDialog.Builder createBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static Dialog createDialog(Context context, Object title, Object icon, Object message, View view, Object positiveText, Object onPositiveClick, Object neutralText, Object onNeutralClick, Object negativeText, Object onNegativeClick, boolean isCancelable) {
		
		final AlertDialog.Builder builder = createBuilder(context);
		
		if(title != null) {
			builder.setTitle(toText(context, title));
		}

		if(message != null) {
			builder.setMessage(toText(context, message));
		}

		if (icon != null) {
			builder.setIcon(toDrawable(context, icon));
		}

		if (view != null) {
			builder.setView(view);
		}

		// A button is added only when its text is non-null; a click object of an unsupported type
		// becomes a null listener, and the button then just closes the dialog.
		if (positiveText != null) {
			builder.setPositiveButton(toText(context, positiveText), toClickListener(onPositiveClick));
		}

		if (negativeText != null) {
			builder.setNegativeButton(toText(context, negativeText), toClickListener(onNegativeClick));
		}

		if (neutralText != null) {
			builder.setNeutralButton(toText(context, neutralText), toClickListener(onNeutralClick));
		}

		AlertDialog alertdialog = builder.create();
		// A touch outside never closes the dialog; isCancelable only governs Back.
		alertdialog.setCanceledOnTouchOutside(false);
		alertdialog.setCancelable(isCancelable);
		
		return alertdialog;
	}
	
	public static DialogInterface.OnClickListener toClickListener(final Object listener) {
		
		DialogInterface.OnClickListener click = null;
		
		if(listener == null) {
    		click = null;
    	} else if(listener instanceof DialogInterface.OnClickListener) {
    		click = (DialogInterface.OnClickListener) listener;
    	} else if(listener instanceof Runnable) {
    		click = new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				((Runnable)listener).run();
    			}
    		};
    	} else if(listener instanceof Intent) {
    		click = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The Intent is started from the dialog's own context, so an activity context
					// needs no new-task flag.
					final Dialog dlg = (Dialog) dialog;
					dlg.getContext().startActivity((Intent)listener);
				}
			};
    	} else {
    		click = null;
    	}
		
		return click;
	}
	
	private static Drawable toDrawable(Context context, Object resourceId) {

		if(resourceId == null) {
			return null;
		} else if(resourceId instanceof Drawable) {
			return (Drawable) resourceId;
		}

		// Anything that is neither null nor a Drawable must be an Integer drawable id, otherwise
		// the cast throws ClassCastException; getDrawable with a Theme needs API 21.
		return context.getResources().getDrawable(((Integer) resourceId).intValue(), context.getTheme());
	}
	
	public static CharSequence toText(Context context, Object text) {
		if(text == null) {
    		return null;
    	} else if(text instanceof CharSequence) {
    		return (CharSequence) text;
    	} else if(text instanceof Integer) {
    		return context.getString((Integer) text);
    	} else {
    		return text.toString();
    	}
	}
	
	public static void setClickListener(View v, View.OnClickListener click) {
		// v must be non-null; passing null for click removes any existing click listener.
		v.setOnClickListener(click);
	}

}
