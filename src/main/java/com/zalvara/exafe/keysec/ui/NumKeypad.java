/*
 * Shows a full-screen numeric keypad activity whose ten-plus-two key grid is rebuilt with two
 * blank keys inserted at random positions, above a title bar, a description, a read-only input
 * field and CANCEL/ENTER buttons. onCreate reads its settings from the launching intent, builds
 * the view tree in code, calls buildKeypad to fill bottomLayout and then adjustLayout to fit the
 * middle section to the current orientation. onConfigurationChanged reruns adjustLayout and
 * resizes the three sections with the same heights onCreate uses. Touch and long-click handling is
 * delegated to NumKeypadTouchListener and NumKeypadLongClickListener. Static fields expose the
 * current activity, input field and ENTER key, and restartTimer keeps one pending
 * NumKeypadMaskTask per keypad.
 */
package com.zalvara.exafe.keysec.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.common.exception.handler.ErrorHandler;
import com.zalvara.exafe.common.manager.Manager_Bitmap;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.enc.common.license.LicenseManager;
import com.zalvara.exafe.enc.util.securityUtil;
import com.zalvara.exafe.keysec.key.BlankKey;
import com.zalvara.exafe.keysec.key.BlankKeyBuilder;
import com.zalvara.exafe.keysec.key.ImageKeyBuilder;
import com.zalvara.exafe.keysec.key.KeyType;
import com.zalvara.exafe.keysec.key.KeyView;
import com.zalvara.exafe.keysec.key.LabelKeyBuilder;
import com.zalvara.exafe.keysec.key.TaggedEditText;
import com.zalvara.exafe.keysec.security.SoundPlayer;
import com.zalvara.exafe.keysec.ui.widget.DrawableSide;
import com.zalvara.exafe.keysec.ui.widget.FontTextView;

import java.util.ArrayList;
import java.util.Timer;

public class NumKeypad extends Activity {
	/**
	 * Set in onCreate and read by onBackPressed and onDestroy to clear the secure flag; being
	 * static, it holds whichever instance ran onCreate last.
	 */
	private static Activity currentActivity = null;

	private LinearLayout contentLayout;
	private LinearLayout titleBar;
	private LinearLayout middleLayout;
	private LinearLayout bottomLayout;
	private LinearLayout inputContainer;
	private LinearLayout buttonRow;

	/**
	 * Static and package-visible together with enterButton, so both hold the views of the most
	 * recently created keypad rather than belonging to one instance.
	 */
	static TaggedEditText inputField = null;
	static KeyView enterButton = null;
	
	/**
	 * Recreated on every buildKeypad call; only the key views inside them are kept and reused.
	 */
	private LinearLayout firstRow ;
	private LinearLayout secondRow ;
	private LinearLayout thirdRow ;
	private LinearLayout bottomRow ;
    
	//Views
	private FrameLayout rootLayout = null;
	/**
	 * Fully transparent layer that sits over contentLayout inside rootLayout.
	 */
	private FrameLayout overlayLayout = null;
	private FontTextView subTitleView;
	
	//Key
	private ArrayList numberKeys = null;
	/**
	 * Together with numberKeys, these lists hold KeyView objects across buildKeypad calls, so a
	 * rebuild reuses the same key views instead of creating new ones.
	 */
	private ArrayList blankKeys = null;
	/**
	 * Index 0 is the RESET key and index 1 the DELETE key; bottomRow adds them in that order.
	 */
	private ArrayList optionKeys = null;
	
	//Key Event Handler
	private View.OnTouchListener touchListener = new NumKeypadTouchListener(this);
	private OnLongClickListener longClickListener = new NumKeypadLongClickListener();
    
	/**
	 * Gives a grid key weight 1 with MATCH_PARENT sizes, so keys split their row evenly, and a
	 * 1.25dp margin per side, which makes a 2.5dp gap between neighbours.
	 */
	private void applyKeyLayout(View keyLayout) {
		LayoutParams btnParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
		int padding = Tool_App.dpToPx(1.25f);
		btnParam.setMargins(padding, padding, padding, padding);
		keyLayout.setLayoutParams(btnParam);
        
        // Blank keys get no listeners, so their grid positions do not react to touches or long
        // presses.
        if ( !(keyLayout instanceof BlankKey) ) {
            keyLayout.setOnTouchListener(this.touchListener);
            keyLayout.setOnLongClickListener(this.longClickListener);
        }
	}

	/**
	 * Unlike grid keys, CANCEL and ENTER get a fixed 70x40dp size and no weight, so they keep
	 * their size whatever the row width.
	 */
	private void applyButtonLayout(KeyView keyView) {
		LinearLayout.LayoutParams btnParam = new LayoutParams(securityUtil.dpToPx(this, 70), securityUtil.dpToPx(this, 40));
		btnParam.setMargins(10, 5, 10, 5);
		keyView.getView().setLayoutParams(btnParam);
		keyView.getView().setPadding(0, 0, 0, 0);
		keyView.getView().setOnTouchListener(this.touchListener);
		keyView.getView().setOnLongClickListener(this.longClickListener);
	}

	static void showAlertDialog(NumKeypad keypad, String title, String message) {
		new AlertDialog.Builder(keypad).setTitle(title).setMessage(message).setPositiveButton("OK", new NumKeypadDialogListener()).create().show();
	}

	/**
	 * Fills bottomLayout with three rows of four keys plus a RESET/DELETE row. On the first call
	 * it creates the keys; on later calls it detaches the existing ones so they can go into fresh
	 * rows. Each call draws new random positions for the two blanks, so the key order changes per
	 * build. It needs bottomLayout to exist already, so it runs only after onCreate has created
	 * it.
	 */
	final void buildKeypad() {

        // 1) 초기화 or 재사용
		if (this.numberKeys == null || this.numberKeys.size() == 0 || this.blankKeys == null || this.blankKeys.size() == 0) {
			// Both lists are recreated if either is missing or empty, so number and blank keys are
			// always built as a matching set.
			this.numberKeys = new ArrayList();
			this.blankKeys = new ArrayList();
			// Runs two extra iterations past the number array: the first length indices make
			// labelled number keys and the last two make the blank keys.
			for (int i = 0; i < exafeKeysecConfig.NUM_KEYPAD_NUMBER_ARRAY.length + 2; i++) {
				if (i < exafeKeysecConfig.NUM_KEYPAD_NUMBER_ARRAY.length)	{
					KeyView numberKey = new LabelKeyBuilder(KeyType.Num_Char).setText(exafeKeysecConfig.NUM_KEYPAD_NUMBER_ARRAY[i]).setTextSize(exafeKeysecConfig.NUM_KEYPAD_TXT_SIZE, exafeKeysecConfig.NUM_KEYPAD_TXT_SIZE).setColor(exafeKeysecConfig.NUM_KEYPAD_TXT_COLOR).build();				
					applyKeyLayout(numberKey.getView());
					this.numberKeys.add(numberKey);
				} else {
					KeyView numBlankKey = new BlankKeyBuilder(KeyType.Num_Blank).build();
					applyKeyLayout(numBlankKey.getView());
					this.blankKeys.add(numBlankKey);
				}
			}
		} else {
			// Reuse path: every kept key is detached before the rows below add it again.
			for (int i = 0; i < this.numberKeys.size(); i++) {
				((KeyView) this.numberKeys.get(i)).detach();
			}
			for (int i = 0; i < this.blankKeys.size(); i++) {
				((KeyView) this.blankKeys.get(i)).detach();
			}
		}//end if 1)
		
		// 2) 
		// blank 키 랜덤 추가
		ArrayList insertIndexes = securityUtil.randomDistinctIndices(2, 12);
	
		// The rows read indices 0 through 11, so the merged list must hold at least twelve keys;
		// with two blanks that means NUM_KEYPAD_NUMBER_ARRAY needs ten entries.
		ArrayList allkeys = securityUtil.insertItemsAt(this.numberKeys,	this.blankKeys, insertIndexes);
		
		
		// 3) 버튼 - 초기화 & 백스페이스
		if (this.optionKeys != null && this.optionKeys.size() != 0) {
            // The option keys follow the same create-once, detach-on-rebuild rule as the grid
            // keys.
            for (int i = 0; i < this.optionKeys.size(); i++) {
                ((KeyView) this.optionKeys.get(i)).detach();
            }    
        }
        else
        {
            // Creation order fixes RESET at index 0 and DELETE at index 1.
            optionKeys = new ArrayList();
            KeyView resetKey = new ImageKeyBuilder(KeyType.Num_Option).setText("RESET").setImageName(exafeKeysecConfig.BOTTOM_NUM_KEYPAD_RESET_BTN_BG_FILENAME).build();
            applyKeyLayout(resetKey.getView());
            optionKeys.add(resetKey);
            KeyView deleteKey = new ImageKeyBuilder(KeyType.Num_Option).setText("DELETE").setImageName(exafeKeysecConfig.BOTTOM_NUM_KEYPAD_DELETE_BTN_BG_FILENAME).build();
            applyKeyLayout(deleteKey.getView());
            optionKeys.add(deleteKey);
        }
		
		// 4) 레이아웃 설정
		this.firstRow  = new LinearLayout(this);
		// One params object with weight 1 is shared by all four rows, so they split bottomLayout's
		// height equally.
		LayoutParams rowLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
		this.firstRow.setLayoutParams(rowLp);
		this.firstRow.setGravity(Gravity.CENTER);
		this.firstRow.setOrientation(LinearLayout.HORIZONTAL);
		// The merged list fills the grid row by row, so a blank inserted at index 5 lands as the
		// second key of secondRow.
		this.firstRow.addView(((KeyView)allkeys.get(0)).getView());
		this.firstRow.addView(((KeyView)allkeys.get(1)).getView());
		this.firstRow.addView(((KeyView)allkeys.get(2)).getView());
		this.firstRow.addView(((KeyView)allkeys.get(3)).getView());
		
		this.secondRow  = new LinearLayout(this);
		this.secondRow.setLayoutParams(rowLp);
		this.secondRow.setGravity(Gravity.CENTER);
		this.secondRow.setOrientation(LinearLayout.HORIZONTAL);
		this.secondRow.addView(((KeyView)allkeys.get(4)).getView());
		this.secondRow.addView(((KeyView)allkeys.get(5)).getView());
		this.secondRow.addView(((KeyView)allkeys.get(6)).getView());
		this.secondRow.addView(((KeyView)allkeys.get(7)).getView());
		
		this.thirdRow = new LinearLayout(this);
		this.thirdRow.setLayoutParams(rowLp);
		this.thirdRow.setGravity(Gravity.CENTER);
		this.thirdRow.setOrientation(LinearLayout.HORIZONTAL);
		this.thirdRow.addView(((KeyView)allkeys.get(8)).getView());
		this.thirdRow.addView(((KeyView)allkeys.get(9)).getView());
		this.thirdRow.addView(((KeyView)allkeys.get(10)).getView());
		this.thirdRow.addView(((KeyView)allkeys.get(11)).getView());
		
		this.bottomRow = new LinearLayout(this);
		this.bottomRow.setLayoutParams(rowLp);
		this.bottomRow.setGravity(Gravity.CENTER);
		this.bottomRow.setOrientation(LinearLayout.HORIZONTAL);
		this.bottomRow.addView(((KeyView)this.optionKeys.get(0)).getView());
		this.bottomRow.addView(((KeyView)this.optionKeys.get(1)).getView());
        
        // Old rows are removed first so a rebuild replaces the grid instead of stacking a second
        // one below it.
        this.bottomLayout.removeAllViews();
		this.bottomLayout.addView(this.firstRow);
		this.bottomLayout.addView(this.secondRow);
		this.bottomLayout.addView(this.thirdRow);
		this.bottomLayout.addView(this.bottomRow);
	}
	
	
	  /**
	   * Switches the middle section between a horizontal landscape arrangement and a vertical
	   * portrait one, and resizes the description text to fit. It replaces inputContainer's layout
	   * params outright, so it needs inputContainer to be attached and descriptionText to be
	   * non-null.
	   */
	  private void adjustLayout() {
		  LayoutParams inputP = ((LayoutParams)this.inputContainer.getLayoutParams());
		  int cm_margin = exafeKeysecConfig.COMMON_MARGIN;
		  
		  // In landscape the input field takes weight 1 beside the description and buttons, with
		  // side margins in place of top and bottom ones.
		  if (Tool_App.isLandscape()) {
			  this.middleLayout.setOrientation(LinearLayout.HORIZONTAL);
			  this.middleLayout.setGravity(Gravity.CENTER);
			  inputP = new LayoutParams(LayoutParams.WRAP_CONTENT, securityUtil.dpToPx(this, 40), 1.0f);
			  inputP.setMargins(cm_margin, 0, cm_margin, 0);
			  this.inputContainer.setLayoutParams(inputP);
			  
			  // Text shrinks by 2 per character beyond seven: a 12-character description gives
			  // (12-7)*2 = 10 less than MID_TXT_SIZE, but never below MID_TXT_MIN_SIZE.
			  int descLen = this.descriptionText.length();
			  if (descLen > 7) {
				  descLen = descLen - 7;
				  float newsize = Math.max(exafeKeysecConfig.MID_TXT_SIZE - (descLen * 2), exafeKeysecConfig.MID_TXT_MIN_SIZE);
				  subTitleView.setTextSize(newsize);
				  }
			  
			  else
		        subTitleView.setTextSize(exafeKeysecConfig.MID_TXT_SIZE);
		    
		  }
		  else 
		  {
			  // Portrait stacks description, input and buttons, with the input spanning the full
			  // width at 40dp high.
			  this.middleLayout.setOrientation(LinearLayout.VERTICAL);
			  this.middleLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			  inputP = new LayoutParams(LayoutParams.MATCH_PARENT, securityUtil.dpToPx(this, 40));
			  inputP.setMargins(0, cm_margin, 0, cm_margin);
			  this.inputContainer.setLayoutParams(inputP);
		    
		    subTitleView.setTextSize(exafeKeysecConfig.MID_TXT_SIZE);
		  }
	  }

	// Cancels any pending timer and schedules the timer task after one second
	static void restartTimer(NumKeypad keypad) {
		// Cancelling first means only the newest task can fire, so repeated calls keep pushing the
		// one-second delay forward.
		if (keypad.idleTimer != null) {
			keypad.idleTimer.cancel();
		}
		// A new Timer is made each time because a cancelled java.util.Timer cannot schedule tasks
		// again.
		keypad.idleTimer = new Timer();
		NumKeypadMaskTask task = new NumKeypadMaskTask(keypad);
		keypad.idleTimer.schedule(task, 1000L);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Sets FLAG_NOT_TOUCHABLE on the window when any finger goes down and clears it on any up
		// or cancel.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		    break;
		case MotionEvent.ACTION_POINTER_DOWN:
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		    break;  
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			break;
		default:
			break;
		} 
		// The event is always passed on to the superclass whatever its action, so views still
		// receive it.
		return super.dispatchTouchEvent(event);
	  }
	
	
	NumKeypadMaskHandler timerHandler = new NumKeypadMaskHandler();
	/**
	 * Replaced on each restartTimer call; null until the first one.
	 */
	Timer idleTimer = null;
	/**
	 * encEnabled and mode are both read from the launching intent in onCreate.
	 */
	boolean encEnabled = false;
	int mode = 0;
	
	private String titleText = "";
	private String descriptionText = "";
	
	/**
	 * Read from the intent and used for the input field's hint text.
	 */
	int minLength = 0;
	int maxLength = 0;
	
	@Override
	public void onBackPressed() {
		// The result code is set before super.onBackPressed finishes the activity, so the caller
		// receives 9999.
		this.setResult(9999);
		super.onBackPressed();
		
		securityUtil.clearSecureFlag(currentActivity);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reruns the orientation-dependent layout, then resets each section's height to the same
		// dp values onCreate uses.
		adjustLayout();
		
		int height = 0;
		if (Tool_App.isLandscape())
			height =  Tool_App.dpToPx(60.0f);
		else
			height = Tool_App.dpToPx(56.0f);

		// Editing the existing params keeps the weight and margins set in onCreate and changes
		// only width and height.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.titleBar.getLayoutParams();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = height;
		
		this.titleBar.setLayoutParams(params);
		this.titleBar.requestLayout();
		
		// Middle section is 63.5dp in landscape and 286dp in portrait.
		if (Tool_App.isLandscape())
			height = Tool_App.dpToPx(63.5f);
		else
			height = Tool_App.dpToPx(286.0f);

		params = (LinearLayout.LayoutParams)this.middleLayout.getLayoutParams();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = height;
		
		this.middleLayout.setLayoutParams(params);
		this.middleLayout.requestLayout();
		
		// Keypad section is 212.5dp in landscape and 274dp in portrait.
		if (Tool_App.isLandscape())
			height =  Tool_App.dpToPx(212.5f);
		else
			height =  Tool_App.dpToPx(274.0f);
		
		params = (LinearLayout.LayoutParams)this.bottomLayout.getLayoutParams();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = height;
		
		this.bottomLayout.setLayoutParams(params);
		this.bottomLayout.requestLayout();
		
		// adjustLayout already gave inputContainer new params; this asks for a new layout pass for
		// it as well.
		this.inputContainer.requestLayout();
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		
		try {
			// Any exception from the license check is caught here and onCreate carries on.
			securityUtil.verifyKeySecLicense();
		}
		catch (ExafeException e) {
			
		}
		
		// An invalid license raises error 1301; otherwise the license type is checked against the
		// mode.
		if (!LicenseManager.isValid()) {
			try {
				throw new ExafeException(this, 1301, ErrorHandler.getErrorMessage(1301));
			}
			catch (ExafeException e) {
				
			}
		}
		else {	
			try {
				// Type 0 always raises 2007, type 1 raises 2009 for modes 2 and 3, type 2 raises
				// 2009 only for mode 3. Each exception is caught in this block, so the keypad is
				// still built afterwards.
				if (LicenseManager.getLicenseType() == 0) {
					throw new ExafeException(this, 2007, ErrorHandler.getErrorMessage(2007));
				}
				else if (LicenseManager.getLicenseType() == 1) {
					if (this.mode == 2 || this.mode == 3) {
						throw new ExafeException(this, 2009, ErrorHandler.getErrorMessage(2009));
					}
				}
				else if (LicenseManager.getLicenseType() == 2) {
					if (this.mode == 3) {
						throw new ExafeException(this, 2009, ErrorHandler.getErrorMessage(2009));					
					}
				}
			}
			catch (ExafeException e) {
				
			}
		}
		
		// From here on, onBackPressed and onDestroy clear the secure flag on this instance.
		currentActivity = this;

		securityUtil.setSecureFlag(this);

		// Android requires window features to be requested before setContentView, which this
		// method calls near its end.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		// The launching intent must carry these extras, since getExtras() returns null when an
		// intent carries none.
		this.encEnabled = intent.getExtras().getBoolean("KEYPAD_ENC_FLAG");
		this.mode = intent.getExtras().getInt("KEYPAD_MODE_FLAG");
		
		this.titleText = intent.getExtras().getString("KEYPAD_TITLE");
		// In landscape its length is read for text sizing, so a missing description is not allowed
		// there.
		this.descriptionText = intent.getExtras().getString("KEYPAD_DESC");

		this.minLength = intent.getExtras().getInt("KEYPAD_MIN");
		this.maxLength = intent.getExtras().getInt("KEYPAD_MAX");

		this.rootLayout = new FrameLayout(this);
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.rootLayout.setLayoutParams(frameParams);
		this.rootLayout.setBackgroundColor(Color.parseColor(exafeKeysecConfig.ROOT_LAYOUT_BG_COLOR));
		
		this.contentLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		this.contentLayout.setLayoutParams(layoutParams);
		this.contentLayout.setGravity(Gravity.CENTER);
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);

		int height = 0;
        	
		// These per-orientation heights (title 60/56dp, middle 63.5/286dp, keypad 212.5/274dp)
		// must stay in step with onConfigurationChanged.
		if (Tool_App.isLandscape())
			height = Tool_App.dpToPx(60.0f);
		else
			height = Tool_App.dpToPx(56.0f);

		this.titleBar = new LinearLayout(this);
		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		this.titleBar.setOrientation(LinearLayout.VERTICAL);
		this.titleBar.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		this.titleBar.setLayoutParams(layoutParams);
		
		if (Tool_App.isLandscape())
			height = Tool_App.dpToPx(63.5f);
		else
			height = Tool_App.dpToPx(286.0f);

		this.middleLayout = new LinearLayout(this);
		// Middle and keypad sections both carry weight 1, so any spare vertical space is shared
		// between them.
		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 1.0f);
		layoutParams.setMargins(exafeKeysecConfig.COMMON_MARGIN, 0, exafeKeysecConfig.COMMON_MARGIN, 0);
		this.middleLayout.setLayoutParams(layoutParams);
		this.middleLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		if (Tool_App.isLandscape())
			height = Tool_App.dpToPx(212.5f);
       	else
       		height = Tool_App.dpToPx(274.0f);
        
		this.bottomLayout = new LinearLayout(this);
		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 1.0f);
		layoutParams.gravity = Gravity.BOTTOM;
		int padding = Tool_App.dpToPx(3.75f);
		// The 3.75dp padding plus each key's 1.25dp margin gives 5dp from the keypad edge to the
		// outer keys.
		this.bottomLayout.setPadding(padding, padding, padding, padding);
		this.bottomLayout.setLayoutParams(layoutParams);
		this.bottomLayout.setGravity(Gravity.CENTER);
		this.bottomLayout.setOrientation(LinearLayout.VERTICAL);
		this.bottomLayout.setBackgroundColor(Color.parseColor(exafeKeysecConfig.BOTTOM_LAYOUT_BG_COLOR));
		
		// Added after contentLayout in rootLayout, so it is drawn on top of everything.
		this.overlayLayout = new FrameLayout(this);
		frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		this.overlayLayout.setLayoutParams(frameParams);
		this.overlayLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
				
		FontTextView titleView = new FontTextView(this);
		titleView.setText(this.titleText);
		titleView.setFakeBold();
		titleView.setTextSize(exafeKeysecConfig.TITLE_TXT_SIZE);
		titleView.setTextColor(Color.parseColor(exafeKeysecConfig.TOP_TITLE_TXT_COLOR));
		titleView.setGravity(Gravity.CENTER_VERTICAL);
        
		// The icon is scaled to 21.5 by 24.75 before it is placed left of the title with a spacing
		// of 9.
		Drawable drawable = Manager_Bitmap.getDrawable(exafeKeysecConfig.TOP_TITLE_ICON);
		drawable = Manager_Bitmap.scaleDrawable(drawable,21.5f, 24.75f);
		titleView.setDrawableAt(DrawableSide.Left, drawable, 9);
        
		this.subTitleView = new FontTextView(this);
		this.subTitleView.setFakeBold();
		this.subTitleView.setText(this.descriptionText);
		
		// Applies the same seven-character shrinking rule as adjustLayout, so the first layout
		// matches later orientation changes.
		if (Tool_App.isLandscape()) {
		  int descLen = this.descriptionText.length();
		  if (descLen > 7) {
			  descLen = descLen - 7;
			  float newsize = Math.max(exafeKeysecConfig.MID_TXT_SIZE - (descLen * 2), exafeKeysecConfig.MID_TXT_MIN_SIZE);
			  this.subTitleView.setTextSize(newsize);
			  }
		  else
		    this.subTitleView.setTextSize(exafeKeysecConfig.MID_TXT_SIZE);
		} else {
		  this.subTitleView.setTextSize(exafeKeysecConfig.MID_TXT_SIZE);
		}

		this.subTitleView.setTextColor(Color.parseColor(exafeKeysecConfig.MIDDLE_TITLE_TXT_COLOR));

		this.inputContainer = new LinearLayout(this);
		Tool_App.setViewBackground(this.inputContainer, Tool_App.getOutlinedButtonDrawable());

	        // Assigns the static field, so it now refers to this keypad's input field.
	        this.inputField = new TaggedEditText(this);
    		layoutParams = new LinearLayout.LayoutParams(
    				ViewGroup.LayoutParams.MATCH_PARENT,
    				ViewGroup.LayoutParams.MATCH_PARENT);
    		
			layoutParams.setMargins(Tool_App.dpToPx(10.0f), 2,Tool_App.dpToPx(10.0f), 2);
    		this.inputField.setLayoutParams(layoutParams);
    		this.inputField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    		this.inputField.setPadding(2, 2, 2, 2);
			this.inputField.setBackgroundColor(Color.TRANSPARENT);
			this.inputField.setTextColor(Color.parseColor(exafeKeysecConfig.MIDDLE_INPUT_TXT_COLOR));
			this.inputField.setHintTextColor(Color.parseColor("#a0a0a0"));
			this.inputField.setTextSize(exafeKeysecConfig.MID_EDIT_TEXT_FONT_SIZE);
			
			// A hint built from minLength and maxLength is shown unless the configured hint type
			// is NONE.
			if(exafeKeysecConfig.mET_Hint_Type != exafeKeysecConfig.E_ET_Hint_Type.NONE) this.inputField.setHint(securityUtil.getHintMessage(minLength, maxLength));
    		
    		// Disabled so it cannot take focus or be edited directly.
    		this.inputField.setEnabled(false);
        
		this.buttonRow = new LinearLayout(this);
		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.buttonRow.setLayoutParams(layoutParams);
		this.buttonRow.setOrientation(LinearLayout.HORIZONTAL);

		Drawable lightGrayButtonDrawable = Tool_App.getNormalButtonDrawable();
		Drawable darkGrayButtonDrawable = Tool_App.getDarkButtonDrawable();

        // Starts enabled, with the normal background and enabled text color.
        KeyView cancelButton = new LabelKeyBuilder(KeyType.Custom).setText("CANCEL").setText2("\uCDE8\uC18C").setTextSize(exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE, exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE).setColor(exafeKeysecConfig.MIDDLE_BTN_ENABLE_TITLE_COLOR).setBackground(lightGrayButtonDrawable).build();
		applyButtonLayout(cancelButton);

        // Starts with the dark background and disabled text color, matching its disabled state set
        // just below.
        this.enterButton = new LabelKeyBuilder(KeyType.Custom).setText("ENTER").setText2("\uD655\uC778").setTextSize(exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE, exafeKeysecConfig.COMMON_CONFIRM_TXT_SIZE).setColor(exafeKeysecConfig.MIDDLE_BTN_DISABLE_TITLE_COLOR).setBackground(darkGrayButtonDrawable).build();
		applyButtonLayout(this.enterButton);		
		this.enterButton.getView().setEnabled(false);

	    // Runs only after bottomLayout exists, since buildKeypad clears and fills it.
	    buildKeypad();
        
		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(exafeKeysecConfig.COMMON_MARGIN, 0, 0, 0);
		this.titleBar.addView(titleView, layoutParams);
        
		this.middleLayout.addView(this.subTitleView);
        
		this.inputContainer.addView(this.inputField);
		this.middleLayout.addView(this.inputContainer);
		
		this.buttonRow.addView(cancelButton.getView());
		this.buttonRow.addView(this.enterButton.getView());
		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		this.middleLayout.addView(this.buttonRow, layoutParams);

		// Runs after inputContainer has been added to middleLayout, and replaces the layout params
		// that addView gave it.
		adjustLayout();

		this.contentLayout.addView(this.titleBar);
        
		View line = new View(Tool_App.getAppContext());
		// A half-dp divider drawn in TOP_TITLE_LINE_COLOR between the title bar and the middle
		// section.
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Tool_App.dpToPx(1.0f / 2.0f));
		line.setBackgroundColor(Color.parseColor(exafeKeysecConfig.TOP_TITLE_LINE_COLOR));
		this.contentLayout.addView(line, layoutParams);

		this.contentLayout.addView(this.middleLayout);
		this.contentLayout.addView(this.bottomLayout);
			
		this.rootLayout.addView(this.contentLayout);
			
		this.rootLayout.addView(this.overlayLayout);
			
		super.setContentView(this.rootLayout);
			
		// The sound player is obtained and initialised with this activity before its sound is
		// loaded.
		SoundPlayer.getInstance();SoundPlayer.init(this);
		SoundPlayer.loadSound();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clears the secure flag on whichever activity currentActivity holds at destruction time.
		securityUtil.clearSecureFlag(currentActivity);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
