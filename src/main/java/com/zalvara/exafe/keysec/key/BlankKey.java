/*
 * A key view with no label that gets its padding and centred image only when the visibility
 * preference is on at construction. It reports an empty label and no owner, and its refresh does
 * nothing, so a later change of the preference leaves an existing key as it was built.
 */
package com.zalvara.exafe.keysec.key;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.common.manager.Manager_Bitmap;
import com.zalvara.exafe.common.manager.Manager_Pref;
import com.zalvara.exafe.config.exafeKeysecConfig;

/*
 * a key without a label, optionally showing the blank key image
 */
public final class BlankKey extends AbstractKey {
	
	BlankKey(BlankKeyBuilder builder) {
		super(builder.style);
		
		/*
		 * the blank key image is only shown when the pref is on
		 */
		if (Manager_Pref.visiblePref.getValue()) {
			
			// The 10 dp padding goes on the key itself, so the image that fills the key is inset
			// on every side.
			int padding = Tool_App.dpToPx(10f);
			setPadding(padding, padding, padding, padding);
			
			ImageView imageView = new ImageView(Tool_App.getAppContext());
			Bitmap image = Manager_Bitmap.decodeScaledBitmap(new StringBuilder(String.valueOf(exafeKeysecConfig.CUSTOM_BLANK_IMG)).append(".png").toString());
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			addView(imageView, params);
			imageView.setImageBitmap(image);
		}
	} 
	
	@Override
	public View getView() {
		return BlankKey.this;
	}

	@Override
	public void refresh() {
		
	}

	@Override
	public String getLabel() {
		return "";
	}

	@Override
	public LabelKey getOwner() {
		return null;
	}

	@Override
	public void detach() {
		// AbstractKey overrides removeView to remove the given view from its own parent, so this
		// takes the key out of whatever container holds it; the key must already have a parent.
		removeView(BlankKey.this);
	}
}
