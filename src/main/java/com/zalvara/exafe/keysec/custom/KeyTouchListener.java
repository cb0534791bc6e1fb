/*
 * Drives the character keypad from raw touch events on its keys, acting on ACTION_UP apart from an
 * enlarged preview shown on ACTION_DOWN. Image keys handle SHIFT, DELETE and RESET; label keys
 * handle ENTER, CANCEL, SPECIAL and the character keys. Mode keys change the keypad's
 * charKeypadType and call onReset to rebuild it. After image-key and character-key events, the
 * static enterButton is enabled and coloured by comparing CustomKeypadControl.length with
 * minLength.
 */
package com.zalvara.exafe.keysec.custom;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.keysec.custom.util.CustomKeypadControl;
import com.zalvara.exafe.enc.util.securityUtil;
import com.zalvara.exafe.keysec.key.ImageKey;
import com.zalvara.exafe.keysec.key.KeyView;
import com.zalvara.exafe.keysec.key.LabelKey;
import com.zalvara.exafe.keysec.security.SoundPlayer;

final class KeyTouchListener implements View.OnTouchListener {
	
	private CustomCharKeypad keypad;

	KeyTouchListener(CustomCharKeypad keypad) {
		this.keypad = keypad;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
       // ImageKey views go here; every other view must be a KeyView, or the cast in the other
       // branch fails.
       if (view instanceof ImageKey) {
    	   // Image Key
       	   ImageKey k = (ImageKey)view;
       	   // SHIFT does nothing in SPECIAL mode, not even the enter-button update; any other image
       	   // key, or SHIFT in another mode, goes on.
       	   if (!"SHIFT".equals(k.getLabel()) ||
       	           !exafeKeysecConfig.CharKeypadType.SPECIAL.equals(keypad.charKeypadType)) {
	           // SHIFT swaps ENG_LOWER and ENG_UPPER on release and rebuilds; in any other mode
	           // that reaches here, only the sound plays.
	           if ("SHIFT".equals(k.getLabel())) {
	       	        switch (event.getAction()) {
	       	            case MotionEvent.ACTION_UP:
	       	                if (exafeKeysecConfig.CharKeypadType.ENG_LOWER.equals(keypad.charKeypadType)) {
	       	                    keypad.charKeypadType = exafeKeysecConfig.CharKeypadType.ENG_UPPER;
	       	                    keypad.onReset();
	       	                } else if (exafeKeysecConfig.CharKeypadType.ENG_UPPER.equals(keypad.charKeypadType)) {
	       	                    keypad.charKeypadType = exafeKeysecConfig.CharKeypadType.ENG_LOWER;
	       	                    keypad.onReset();
	       	                }
	       	                SoundPlayer.playSound();
	       	                break;
	       	        }
	           } else if ("DELETE".equals(k.getLabel())) {
	       	        // DELETE removes one entry and RESET rebuilds, both on release; an image key
	       	        // with any other label only reaches the enter-button update.
	       	        switch (event.getAction()) {
	       	            case MotionEvent.ACTION_UP:
	       	                keypad.onBackspace();
	       	                SoundPlayer.playSound();
	       	            	break;
	       	        }
	           } else if ("RESET".equals(k.getLabel())) {
	       	        switch (event.getAction()) {
	       	            case MotionEvent.ACTION_UP:
	       	            	keypad.onReset();
	       	            	SoundPlayer.playSound();
	       	            	break;
	       	        }
	       	   }
	           
	           // After an image-key event, the enter button follows whether the count reaches minLength;
	           // the second colour set overwrites the first.
	           if (CustomKeypadControl.length >= keypad.minLength) {
	               ((LabelKey)CustomCharKeypad.enterButton.getView()).getTextView().setTextColor(
	               Color.parseColor(exafeKeysecConfig.MIDDLE_BTN_ENABLE_TITLE_COLOR));
	               CustomCharKeypad.enterButton.getView().setEnabled(true);
	               ((LabelKey)CustomCharKeypad.enterButton.getView()).getTextView().setTextColor(
	               Color.parseColor(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_ENTER_BTN_ENABLE_TITLE_COLOR));
	               CustomCharKeypad.enterButton.getView().setEnabled(true);
	           } else {
	               ((LabelKey)CustomCharKeypad.enterButton.getView()).getTextView().setTextColor(
	               Color.parseColor(exafeKeysecConfig.MIDDLE_BTN_DISABLE_TITLE_COLOR));
	               // Below minLength the button is disabled, e.g. minLength 4 with 3 entered.
	               CustomCharKeypad.enterButton.getView().setEnabled(false);
	               ((LabelKey)CustomCharKeypad.enterButton.getView()).getTextView().setTextColor(
	               Color.parseColor(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_ENTER_BTN_DISABLE_TITLE_COLOR));
	               CustomCharKeypad.enterButton.getView().setEnabled(false);
	           }
         }
       } else {
    	   // Key View
    	   LabelKey labelKey;
           KeyView keyview = (KeyView)view;
           // The count of keys typed before this event; the maxLength checks below use it without
           // the key being pressed.
           int typed = CustomKeypadControl.length;
            
           // ENTER and CANCEL act on release and skip the enter-button update, which only
           // character keys reach in this branch.
           if ("ENTER".equals(keyview.getLabel())) {
               switch (event.getAction()) {
                   case MotionEvent.ACTION_UP:
                       keypad.onConfirm();
                       SoundPlayer.playSound();
                       break;
               }
           } else if ("CANCEL".equals(keyview.getLabel())) {
               if (event.getAction() == MotionEvent.ACTION_UP) {
                   keypad.onCancel();
                   SoundPlayer.playSound();
               }
           } else if ("SPECIAL".equals(keyview.getLabel())) {
               // SPECIAL toggles SPECIAL and ENG_LOWER; from ENG_UPPER it also goes to SPECIAL,
               // and leaving SPECIAL always lands on ENG_LOWER, not the earlier case.
               switch (event.getAction()) {
                   case MotionEvent.ACTION_UP:
                       if (exafeKeysecConfig.CharKeypadType.SPECIAL.equals(keypad.charKeypadType)) {
                           keypad.charKeypadType = exafeKeysecConfig.CharKeypadType.ENG_LOWER;
                           keypad.onReset();
                       } else if (exafeKeysecConfig.CharKeypadType.ENG_LOWER.equals(keypad.charKeypadType) ||
           			           exafeKeysecConfig.CharKeypadType.ENG_UPPER.equals(keypad.charKeypadType)) {
                           keypad.charKeypadType = exafeKeysecConfig.CharKeypadType.SPECIAL;
                           keypad.onReset();
                       }
                       SoundPlayer.playSound();
                       break;
               }
           } else {
       		    // Character keys: a press shows the key's owner LabelKey as an enlarged preview in
       		    // the keypad's frameLayout, a release hides it and enters the label, and a cancel
       		    // hides it.
       		    int[] arrayOfInt = new int[2];
       	        int width, height, x;
       	        FrameLayout.LayoutParams params;
               switch (event.getAction()) {
                   case MotionEvent.ACTION_DOWN:
                	   // No preview once typed reaches maxLength, e.g. maxLength 8 with 8 already
                	   // typed.
                	   if (typed < keypad.maxLength) {
		                   keyview.getView().getLocationInWindow(arrayOfInt);
		  	  	           width = keyview.getView().getWidth();
		  	  	           height = keyview.getView().getHeight();
		  	  	           // Portrait example: a 100 by 120 px key at window x 300 gives a 200 by
		  	  	           // 240 preview starting at 300 - 50 = 250, centred over the key (250 to
		  	  	           // 450 against 300 to 400).
		  	  	           x = arrayOfInt[0] - (int)(width * 2 / 4);
		  	  	           labelKey = keyview.getOwner();
		  	  		       if (labelKey != null) {
		  	  		    	   if (Tool_App.isLandscape()) {
		  	  		    		   params = new FrameLayout.LayoutParams(width * 2, height * 3);
		  	  		    	   } else {
		  	  		    		   params = new FrameLayout.LayoutParams(width * 2, height * 2);
		  	  		    	   }
		  	  		    	   // Top margin is the key's window y minus the preview height plus 15
		  	  		    	   // dp, e.g. 1200 - 240 + 15 dp, so the preview's bottom falls 15 dp
		  	  		    	   // below the key's top.
		  	  		    	   params.setMargins(x, arrayOfInt[1] - params.height + securityUtil.dpToPx(keypad.context, 15), 0, 0);
		  	  		    	   keypad.frameLayout.addView(labelKey, params);
		  	  		       }
		  	  		   }
                	   
  	  		           break;
  	  		           
                   case MotionEvent.ACTION_UP:
  	  			       // Removal uses the same typed check as the press, pairing it with the
  	  			       // preview added on DOWN; onKeyInput is called whatever typed is.
  	  			       if (typed < keypad.maxLength) {
		  	  			   labelKey = keyview.getOwner();
				 	  		if (labelKey != null) {
				 	  		    keypad.frameLayout.removeView(labelKey);
				 	  		}
  	  			       }
  	  			       
  	  			       String input = keyview.getLabel();
                       keypad.onKeyInput(input);
                       SoundPlayer.playSound();
	  			       break;
                   // A cancelled gesture removes the preview without entering anything.
                   case MotionEvent.ACTION_CANCEL:
                       keypad.frameLayout.removeView(keyview.getOwner());
                       break;
               }
          
               // Unlike typed, this reads the count again after the switch, so a change made by
               // onKeyInput on release is seen here.
               if (CustomKeypadControl.length >= keypad.minLength) {
                   ((LabelKey)CustomCharKeypad.enterButton.getView()).getTextView().setTextColor(
                   Color.parseColor(exafeKeysecConfig.MIDDLE_BTN_ENABLE_TITLE_COLOR));
                   CustomCharKeypad.enterButton.getView().setEnabled(true);
                   ((LabelKey)CustomCharKeypad.enterButton.getView()).getTextView().setTextColor(
                   Color.parseColor(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_ENTER_BTN_ENABLE_TITLE_COLOR));
                   CustomCharKeypad.enterButton.getView().setEnabled(true);
               } else {
                   ((LabelKey)CustomCharKeypad.enterButton.getView()).getTextView().setTextColor(
                   Color.parseColor(exafeKeysecConfig.MIDDLE_BTN_DISABLE_TITLE_COLOR));
                   CustomCharKeypad.enterButton.getView().setEnabled(false);
                   ((LabelKey)CustomCharKeypad.enterButton.getView()).getTextView().setTextColor(
                   Color.parseColor(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_ENTER_BTN_DISABLE_TITLE_COLOR));
                   CustomCharKeypad.enterButton.getView().setEnabled(false);
               }
           }
       }
       // Returning false leaves the event unconsumed, so the view's own touch and click handling
       // still runs.
       return false;
   }
	
}
