/*
 * Draws a key with two bold labels, the top text pinned to the top-left corner and the bottom text
 * to the bottom-right, each inset 4 dp. The texts and the owning LabelKey come from the builder,
 * and getLabel reports only the top text. Text sizes depend on the orientation and are reapplied
 * by refresh, so calling refresh after an orientation change resizes both labels.
 */
package com.zalvara.exafe.keysec.key;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.enc.util.securityUtil;
import com.zalvara.exafe.keysec.ui.widget.FontTextView;

/*
 * a dual label key shows a top label and a bottom label
 */
public final class DualLabelKey extends AbstractKey {

	private String topText;

	private String bottomText;
	
	private LabelKey parent;
	
	private FontTextView topLabel;
	
	private FontTextView bottomLabel;
	
	DualLabelKey(DualLabelKeyBuilder builder) {
		super(builder.style);
		
		//initialization
    	topText = builder.text;
    	bottomText = builder.bottomText;
    	parent = builder.key;
		// Both labels are added with these params first, and the alignment rules and margins are
		// added later by reading the params back from the views.
		LayoutParams topParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParams botParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		//top label
		int topRuler = RelativeLayout.ALIGN_PARENT_TOP;
		int leftRuler = RelativeLayout.ALIGN_PARENT_LEFT;		
		topLabel = new FontTextView(Tool_App.getAppContext());
		topLabel.setFakeBold();
		topLabel.setTextColor(Color.parseColor(exafeKeysecConfig.CHARKEYPAD_MID_CHAR_TOP_COLOR));
		topLabel.setText(topText);		
		addView(topLabel, topParams);
			
		//bottom label
		int bottomRuler = RelativeLayout.ALIGN_PARENT_BOTTOM;
		int rightRuler = RelativeLayout.ALIGN_PARENT_RIGHT;
		bottomLabel = new FontTextView(Tool_App.getAppContext());
		bottomLabel.setFakeBold();
		bottomLabel.setTextColor(Color.parseColor(exafeKeysecConfig.CHARKEYPAD_MID_CHAR_BOT_COLOR));
		bottomLabel.setText(bottomText);
		addView(bottomLabel, botParams);
			
		//set design positioning to the key labels
		if (topLabel != null && bottomLabel != null) {
			LayoutParams topTextView_params = (LayoutParams) topLabel.getLayoutParams();
			LayoutParams botTextView_params = (LayoutParams) bottomLabel.getLayoutParams();
			// Converting 4 dp to pixels with the app context lets the corner inset scale with
			// screen density.
			int margins = securityUtil.dpToPx(Tool_App.getAppContext(), 4);
			
			topTextView_params.addRule(topRuler, RelativeLayout.TRUE);
			topTextView_params.addRule(leftRuler, RelativeLayout.TRUE);
			topTextView_params.setMargins(margins, margins, 0, 0);
			botTextView_params.addRule(bottomRuler, RelativeLayout.TRUE);
			botTextView_params.addRule(rightRuler, RelativeLayout.TRUE);
			botTextView_params.setMargins(0, 0, margins, margins);
			bottomLabel.setLayoutParams(topTextView_params);
			bottomLabel.setLayoutParams(botTextView_params);
		}
		
		applyTextSizes();
	} 

	/**
	 * Sizes follow the orientation at call time: landscape gives 18 for the top and 14 for the
	 * bottom, portrait gives 24 and 12. requestLayout makes the new sizes take effect in the next
	 * layout pass.
	 */
	private void applyTextSizes() {
		if (Tool_App.isLandscape()) {
			topLabel.setTextSize(18f);
			bottomLabel.setTextSize(14f);
		} else {
			topLabel.setTextSize(24f);
			bottomLabel.setTextSize(12f);
		}
		
		topLabel.requestLayout();
		bottomLabel.requestLayout();
	}

	@Override
	public void refresh() {
		applyTextSizes();
	}

	@Override
	public View getView() {
		return DualLabelKey.this;
	}

	@Override
	public String getLabel() {
		// Only the top text counts as the key's label; the bottom text is for display only.
		return topText;
	}

	@Override
	public LabelKey getOwner() {
		// The LabelKey given through setKey on the builder, or null if none was set.
		return parent;
	}

	@Override
	public void detach() {
		removeView(DualLabelKey.this);
	}
}
