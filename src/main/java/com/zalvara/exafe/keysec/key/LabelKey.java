/*
 * Builds a single-text key whose look depends on its KeyType. Popup keys pin the text near the top
 * with a margin that depends on the orientation, and other types centre it. The display text,
 * colour and size come from the builder, and so does the background, for Custom keys only;
 * per-type defaults apply when a value is blank or zero. refresh repeats the size step and the
 * popup-margin step so both follow orientation changes.
 */
package com.zalvara.exafe.keysec.key;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.enc.util.securityUtil;
import com.zalvara.exafe.keysec.ui.widget.FontTextView;

/*
 * A label key only holds a String, represented visually
 */
public final class LabelKey extends AbstractKey {
	
	//key label
	private String label;
	
	/**
	 * Kept here as well as being applied by the superclass, because both the constructor and
	 * refresh branch on it.
	 */
	private KeyType style;
	
	private float textSize;
	
	private float landscapeTextSize;
	
	private LabelKey parent;
	
	private Drawable background;
	
	private String text;
	
	private String textColorName;
	
	/**
	 * Zero means no resource background; any other value is passed on as a resource id.
	 */
	private int backgroundResId;
	
	private FontTextView textView;
	
	LabelKey(LabelKeyBuilder builder) {
		super(builder.style);
		
		//initialization
		label = builder.text;
		style = builder.style;
		parent = builder.key;
		textSize = builder.textSize;
		landscapeTextSize = builder.landscapeTextSize;
		background = builder.background;
		text = builder.text2;
		textColorName = builder.colorName;
		backgroundResId = builder.backgroundRes;
		textView = new FontTextView(Tool_App.getAppContext());		
		textView.setFakeBold();
		textView.setGravity(Gravity.CENTER);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// Font padding is turned off for popups so the 20 dp landscape or 10 dp portrait top
		// margin is less offset by the font's extra top spacing.
		if (style == KeyType.Popup) {
			textView.setIncludeFontPadding(false);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			
			if (Tool_App.isLandscape()) {
				layoutParams.setMargins(0, Tool_App.dpToPx(20f), 0, 0);
			} else {
				layoutParams.setMargins(0, Tool_App.dpToPx(10f), 0, 0);
			}
		} else {
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		}
		
		//set this key's background if it's a custom key and if there is one specified
		if (style == KeyType.Custom && background != null) {
			Tool_App.setViewBackground(LabelKey.this, background);
		}
		
		// Checked after the drawable, so when both are given the resource background is applied
		// last.
		if (style == KeyType.Custom && backgroundResId != 0) {
			Tool_App.setViewBackgroundRes(LabelKey.this, backgroundResId);
		}
		
		//show the display text if one is given, otherwise the label
		if (securityUtil.isNotBlank(text)) {
			textView.setText(text);
		} else {
			textView.setText(label);
		}
		
		//set the key's text color
		if (securityUtil.isNotBlank(textColorName)) {
			textView.setTextColor(Color.parseColor(textColorName));
		} else if (style == KeyType.Top) {
			textView.setTextColor(Color.parseColor(exafeKeysecConfig.CHARKEYPAD_TOP_TXT_COLOR));
		} else if (style == KeyType.MidChar) {
			textView.setTextColor(Color.parseColor(exafeKeysecConfig.CHARKEYPAD_MID_SPECIAL_CHAR_COLOR));
		} else if (style == KeyType.Bot_Option) {
			textView.setTextColor(Color.parseColor(exafeKeysecConfig.CHARKEYPAD_BOT_CUSTOM_CHAR_COLOR));
		} else if (style == KeyType.Popup) {
			textView.setTextColor(Color.parseColor(exafeKeysecConfig.POPUP_TXT_COLOR));
		}
		
		//set the key's text size
		applyTextSize();
		
		//set parameters and add text view to the parent view
		addView(textView, layoutParams);
	}
	
	/**
	 * Defaults apply only when both sizes are zero, which are the builder's initial values: popups
	 * get 52 in landscape and 48 in portrait, other keys 16 and 28. If either size is set, both
	 * are used as given, so setTextSize(20, 0) gives 20 in portrait and 0 in landscape.
	 */
	private void applyTextSize() {
		if (textSize == 0f && landscapeTextSize == 0f) {
			if (style == KeyType.Popup) {
				if (Tool_App.isLandscape()) {
					textView.setTextSize(52);
				} else {
					textView.setTextSize(48);
				}
			} else {
				if (Tool_App.isLandscape()) {
					textView.setTextSize(16);
				} else {
					textView.setTextSize(28);
				}
			}
		} else {
			if (Tool_App.isLandscape()) {
				textView.setTextSize(landscapeTextSize);
			} else {
				textView.setTextSize(textSize);
			}
		}
		
		textView.requestLayout();
	} 
	
	public FontTextView getTextView() {
		return textView;
	}

	@Override
	public void refresh() {
		//check if we need to reset the size of the text dynamically
		if (LabelKey.this.style != KeyType.Custom) {
			applyTextSize();
		}
		
		if (LabelKey.this.style == KeyType.Popup) {
			LayoutParams layoutParams = null;
			
			if (textView != null) {
				layoutParams = (LayoutParams) textView.getLayoutParams();
			}
			
			// The existing params are read back and only the top margin changes, so the alignment
			// rules set in the constructor are kept.
			if (layoutParams != null) {
				if (Tool_App.isLandscape()) {
					layoutParams.setMargins(0, Tool_App.dpToPx(20f), 0, 0);
				} else {
					layoutParams.setMargins(0, Tool_App.dpToPx(10f), 0, 0);
				}
				
				textView.setLayoutParams(layoutParams);
				requestLayout();
			}
		}
	}

	@Override
	public View getView() {
		return LabelKey.this;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public LabelKey getOwner() {
		return parent;
	}

	@Override
	public void detach() {
		removeView(LabelKey.this);
	}
}
