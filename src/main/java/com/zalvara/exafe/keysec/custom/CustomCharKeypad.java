/*
 * Builds and shows a character keypad of five key rows inside a PopupWindow at the bottom of the
 * host Activity's window. init must run first: it picks a height ratio by orientation and computes
 * the row area, button and popup sizes that show, onReset and refreshKeyStates read. onReset
 * creates the popup on its first call, chooses label arrays and cached row lists by
 * charKeypadType, places blank keys into rows 1 to 4 at positions from securityUtil, and rebuilds
 * every row layout inside one container. The finished row lists are stored back per keypad type,
 * so a later reset of the same type finds them.
 */
package com.zalvara.exafe.keysec.custom;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.enc.util.securityUtil;
import com.zalvara.exafe.keysec.custom.util.CustomKeypadControl;
import com.zalvara.exafe.keysec.custom.util.CustomKeypad_Parent;
import com.zalvara.exafe.keysec.key.BlankKey;
import com.zalvara.exafe.keysec.key.BlankKeyBuilder;
import com.zalvara.exafe.keysec.key.DualLabelKeyBuilder;
import com.zalvara.exafe.keysec.key.ImageKeyBuilder;
import com.zalvara.exafe.keysec.key.KeyType;
import com.zalvara.exafe.keysec.key.KeyView;
import com.zalvara.exafe.keysec.key.LabelKey;
import com.zalvara.exafe.keysec.key.LabelKeyBuilder;
import com.zalvara.exafe.keysec.security.SoundPlayer;

import java.util.ArrayList;

public class CustomCharKeypad extends CustomKeypad_Parent {
  // ~ Instance fields
  // --------------------------------------------------------

  // Main View ------------------------------------------
  private LinearLayout keypadContainer; // 최상단 키패드 레이아웃

  /**
   * onReset recreates all five row layouts and adds them to keypadContainer top to bottom in this
   * field order.
   */
  private LinearLayout topRowLayout;
  private LinearLayout midRowLayout;
  private LinearLayout lowRowLayout;
  private LinearLayout bottomRowLayout;
  private LinearLayout actionRowLayout;

  /**
   * Holds frameLayout, sized keypadWidth by popupHeight and placed at popupY, all from
   * computeLayoutSizes.
   */
  private PopupWindow popupWindow;

  // Listeners ------------------------------------------
  private View.OnTouchListener touchListener;
  /**
   * Created in show before any key is built, because styleKey attaches this and touchListener to
   * each non-blank key as it is made.
   */
  private View.OnLongClickListener longClickListener;

  // Keypad Type ----------------------------------------
  exafeKeysecConfig.CharKeypadType charKeypadType;

  // Layout Sizes ----------------------------------------
  private int topAreaHeight;
  private int buttonWidth;
  private int buttonHeight;
  private int keyRowAreaHeight;
  /**
   * Row area plus popupExtra; because the container is bottom-aligned in frameLayout, the extra
   * strip is empty space above the rows.
   */
  private int popupHeight;
  private int popupExtra;
  private int remainingHeight;
  /**
   * keypadHeight minus popupHeight, so the popup's bottom edge sits at keypadHeight.
   */
  private int popupY;
  /**
   * Share of keypadHeight left above the key rows: init sets 0.35 in landscape and 0.52 in
   * portrait.
   */
  private float heightRatio;

  // Current ROWs ----------------------------------------
  private ArrayList currentRow1;
  /**
   * The currentRow lists point at the active type's rows. Row 5 holds the six bottom keys in the
   * fixed order SHIFT, DELETE, RESET, SPECIAL, SPACE, CANCEL, and onReset reads them back by index
   * 0 to 5.
   */
  private ArrayList currentRow2;
  private ArrayList currentRow3;
  private ArrayList currentRow4;
  private ArrayList currentRow5;

  // Current Blank ROWs ----------------------------------------
  private ArrayList topBlanks;
  /**
   * Blank keys for rows 2 to 4. They are kept apart from the character keys and merged in by
   * securityUtil.insertItemsAt; onReset sets them to null for each of the three types.
   */
  private ArrayList midBlanks1;
  private ArrayList midBlanks2;
  private ArrayList midBlanks3;

  // ROWs - Lower ---------------------------------------
  private ArrayList lowerRow1; // 첫번째 줄
  /**
   * Per-type caches: onReset loads these into the currentRow lists at its start and copies the
   * results back at its end.
   */
  private ArrayList lowerRow2; // 두번째 줄
  private ArrayList lowerRow3; // 세번째 줄
  private ArrayList lowerRow4; // 네번째 줄
  private ArrayList lowerRow5; // 하단 버튼 줄 SHIFT/DELETE/RESET/SPECIAL/SPACE/CANCEL

  // ROWes - Upper --------------------------- ------------
  private ArrayList upperRow1; // 첫번째 줄
  private ArrayList upperRow2; // 두번째 줄
  private ArrayList upperRow3; // 세번째 줄
  private ArrayList upperRow4; // 네번째 줄
  private ArrayList upperRow5; // 하단 버튼 줄 SHIFT/DELETE/RESET/SPECIAL/SPACE/CANCEL

  // ROWes - Special ------------------------------------
  private ArrayList specialRow1; // 특수 첫번째 줄
  private ArrayList specialRow2; // 특수 두번째 줄
  private ArrayList specialRow3; // 특수 세번째 줄
  private ArrayList specialRow4; // 특수 네번째 줄
  private ArrayList specialRow5; // 하단 버튼 줄 SHIFT/DELETE/RESET/SPECIAL/SPACE/CANCEL

  // ==========================================================
  // Keys & Keypad
  // ==========================================================
  // ENTER Button
  static KeyView enterButton;

  /**
   * Assigned only when row 5 is built, not when a cached row 5 is reused; the same holds for
   * specialButton.
   */
  private KeyView spaceButton;
  /**
   * Popup content root. It holds keypadContainer at its bottom with height keyRowAreaHeight.
   */
  FrameLayout frameLayout;
  private KeyView specialButton;

  /**
   * Set key layout parameters: width, height, margins, weight. 
   * Assign touch + long click listeners unless it's a BlankKey.
   */
  private void styleKey(View key, int weight) 
  {
    // Width 0 plus a weight makes each key's width its weight share of the row. In the action row,
    // weights 4, 4, 6, 4 and 4 give SPACE 6/22 of the width.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);

    // The same 0.75 dp margin, converted to pixels, on all four sides.
    int margin = Tool_App.dpToPx(0.75f);
    lp.setMargins(margin, margin, margin, margin);

    key.setLayoutParams(lp);
    // Blank keys get no listeners, so touching them produces no input.
    if (!(key instanceof BlankKey))
    {
      key.setOnTouchListener(touchListener);
      key.setOnLongClickListener(longClickListener);
    }
  }

  /**
   * Precompute dimensions used by the char keypad layout logic
   * (key row area, button size and popup window size/position).
   */
  private void computeLayoutSizes()
  {
    // Example, portrait with keypadHeight 1000: ratio 0.52 gives topAreaHeight 520 and
    // keyRowAreaHeight 480.
    topAreaHeight = (int) (this.keypadHeight * this.heightRatio);

    keyRowAreaHeight = this.keypadHeight - topAreaHeight;

    // The row area is split by 6 and then reduced by the integer part of Tool_App.pxToDp(5); for
    // 480 the first step gives 80.
    buttonHeight = keyRowAreaHeight / 6;
    buttonHeight = buttonHeight - (int) Tool_App.pxToDp(5);
    
    remainingHeight = keyRowAreaHeight - buttonHeight;
    buttonWidth = buttonHeight;

    // 가로/세로에 따른 팝업 여유 높이
    if (Tool_App.isLandscape()) {
      // Landscape reserves 1.4 button heights above the rows and portrait half a button height, so
      // buttonHeight 80 in portrait gives popupExtra 40.
      popupExtra = (int) (buttonHeight * 1.4f);
    } else {
      popupExtra = buttonHeight / 2;
    }

    // Continuing the example, ignoring the pxToDp deduction: popupHeight 520 and popupY 480, so
    // the popup spans from 480 down to keypadHeight.
    popupHeight = keyRowAreaHeight + popupExtra;
    popupY = this.keypadHeight - popupHeight;
  }

  /**
   * Refresh all keys (and their owner keys) and update the popup window.
   */
  private void refreshKeyStates()
  {
    // Refreshes each key of rows 1 to 4 and, when getOwner returns non-null, that owner too. Row 5
    // keys and ENTER are not visited.
    for (Object row : currentRow1)
    {
      KeyView k = ((KeyView) row);
      
      k.refresh();
      k = k.getOwner();

        if (k != null) {
          k.refresh();
        }
    }

    for (Object row : currentRow2)
    {
      KeyView k = ((KeyView) row);

      k.refresh();
      k = k.getOwner();

      if (k != null) {
        k.refresh();
      }
    }

    for (Object row : currentRow3)
    {
      KeyView k = ((KeyView) row);

      k.refresh();
      k = k.getOwner();

      if (k != null) {
        k.refresh();
      }
    }

    for (Object row : currentRow4)
    {
      KeyView k = ((KeyView) row);

      k.refresh();
      k = k.getOwner();

      if (k != null) {
        k.refresh();
      }
    }

    // Reapplies the computed position and size. popupWindow must already exist, and the only shown
    // caller is the end of onReset, after show.
    popupWindow.update(0, popupY, keypadWidth, popupHeight);
  }

  @Override
  public void init()
  {
    // heightRatio decides how much of keypadHeight stays above the key rows, and
    // computeLayoutSizes depends on it being set first.
    if (Tool_App.isLandscape())
    {
      // 가로
      this.heightRatio = 0.35f;
    }
    else
    {
      // 세로
      this.heightRatio = 0.52f;
    }

    computeLayoutSizes();
  }

  /**
   * Shows the keypad on the host's screen (context is its Activity): the key rows at the bottom of
   * a window whose top part leaves room for the key previews.
   */
  private void show()
  {
    // Both listeners receive this keypad. They must exist before onReset builds keys.
    touchListener = new KeyTouchListener(this);
    longClickListener = new DeleteLongClickListener(this);
    // Every show starts in the lowercase English layout.
    charKeypadType = exafeKeysecConfig.CharKeypadType.ENG_LOWER;

    keypadContainer = new LinearLayout(context);
    keypadContainer.setOrientation(LinearLayout.VERTICAL);
    frameLayout = new FrameLayout(context);
    // The container is bottom-aligned and keyRowAreaHeight tall, which leaves popupExtra pixels of
    // empty frame above it.
    frameLayout.addView(keypadContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, keyRowAreaHeight, Gravity.BOTTOM));
    popupWindow = new PopupWindow(frameLayout, keypadWidth, popupHeight);
    // context must be an Activity. The popup is placed at x 0, y popupY within the decor view's
    // window.
    popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, popupY);

    // The returned instance is not kept. init has to precede loadSound, because loadSound reads
    // the context that init stores.
    SoundPlayer.getInstance();
    SoundPlayer.init(Tool_App.getAppContext());
    SoundPlayer.loadSound();
  }

  @Override
  public void onReset()
  {
    // keypadContainer is null until show creates it, so the popup is built on the first reset and
    // reused by later ones.
    if (keypadContainer == null)
    {
      CustomKeypadControl.reset();
      show();
    }

    // The label arrays stay null unless charKeypadType is one of the three handled types, and
    // their lengths are read below. The _KO arrays supply bottom labels and are used only for the
    // two English types.
    String[] strRow1 = null; // 1열

    String[] strRow2 = null; // 2열
    String[] strBottom1_Row2 = null; // 한글인 경우 bottom Text 지정

    String[] strRow3 = null; // 3열
    String[] strBottom1_Row3 = null;

    String[] strRow4 = null; // 4열
    String[] strBottom1_Row4 = null;

    // Blank Key 개수
    int blankCount1 = 0;
    // Every handled type sets all four blank counts; for example, SPECIAL puts five blanks in row
    // 4.
    int blankCount2 = 0;
    int blankCount3 = 0;
    int blankCount4 = 0;

    if (charKeypadType == exafeKeysecConfig.CharKeypadType.ENG_LOWER)
    {
      // Loads this type's cached lists. Row 5 is reused below whenever it is non-empty.
      currentRow1 = lowerRow1;
      currentRow2 = lowerRow2;
      currentRow3 = lowerRow3;
      currentRow4 = lowerRow4;
      currentRow5 = lowerRow5;

      topBlanks = null;
      midBlanks1 = null;
      midBlanks2 = null;
      midBlanks3 = null;

      strRow1 = exafeKeysecConfig.CHAR_KEYPAD_NUMBER_ARRAY;

      blankCount1 = 1;

      strRow2 = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER1_ARRAY;
      strBottom1_Row2 = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER1_ARRAY_KO;
      blankCount2 = 1;

      strRow3 = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER2_ARRAY;
      strBottom1_Row3 = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER2_ARRAY_KO;
      blankCount3 = 2;

      strRow4 = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER3_ARRAY;
      strBottom1_Row4 = exafeKeysecConfig.CHAR_KEYPAD_ENG_LOWER3_ARRAY_KO;
      blankCount4 = 1;
    }
    else if (charKeypadType == exafeKeysecConfig.CharKeypadType.ENG_UPPER)
    {
      currentRow1 = upperRow1;
      currentRow2 = upperRow2;
      currentRow3 = upperRow3;
      currentRow4 = upperRow4;
      currentRow5 = upperRow5;

      topBlanks = null;
      midBlanks1 = null;
      midBlanks2 = null;
      midBlanks3 = null;

      strRow1 = exafeKeysecConfig.CHAR_KEYPAD_NUMBER_ARRAY;
      blankCount1 = 1;

      strRow2 = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER1_ARRAY;
      strBottom1_Row2 = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER1_ARRAY_KO;
      blankCount2 = 1;

      strRow3 = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER2_ARRAY;
      strBottom1_Row3 = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER2_ARRAY_KO;
      blankCount3 = 2;

      strRow4 = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER3_ARRAY;
      strBottom1_Row4 = exafeKeysecConfig.CHAR_KEYPAD_ENG_UPPER3_ARRAY_KO;
      blankCount4 = 1;
    }
    else if (charKeypadType == exafeKeysecConfig.CharKeypadType.SPECIAL)
    {
      currentRow1 = specialRow1;
      currentRow2 = specialRow2;
      currentRow3 = specialRow3;
      currentRow4 = specialRow4;
      currentRow5 = specialRow5;

      topBlanks = null;
      midBlanks1 = null;
      midBlanks2 = null;
      midBlanks3 = null;

      strRow1 = exafeKeysecConfig.CHAR_KEYPAD_SPECIAL1_ARRAY;
      blankCount1 = 1;

      strRow2 = exafeKeysecConfig.CHAR_KEYPAD_SPECIAL2_ARRAY;
      blankCount2 = 1;

      strRow3 = exafeKeysecConfig.CHAR_KEYPAD_SPECIAL3_ARRAY;
      blankCount3 = 2;

      strRow4 = exafeKeysecConfig.CHAR_KEYPAD_SPECIAL4_ARRAY;
      // The symbol layout gives row 4 five blanks, where the English layouts give one, and sets no
      // bottom labels.
      blankCount4 = 5;
    }

    // Drawables for buttons
    Drawable btnSubDrawable = Tool_App.getSecondaryButtonDrawable();
    Drawable btnMidDrawable = Tool_App.getAccentButtonDrawable();

    // Build Bottom Row(Row 5) -------------------------------
    if (currentRow5 == null || currentRow5.size() == 0)
    {
      // Built only when the active type has no cached row 5. The add order fixes the indexes 0 to
      // 5 that the row assembly below reads.
      currentRow5 = new ArrayList();

      // SHIFT ----------------------------------------------------------------
      KeyView keyShift = new ImageKeyBuilder(KeyType.MidChar).setText("SHIFT").setImageName(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_SHIFT_BTN).build();
      styleKey(keyShift.getView(), 2);
      currentRow5.add(keyShift);

      // INVISIBLE, unlike GONE, keeps SHIFT's weight-2 slot, so row 4's keys keep the same widths
      // on the symbol layout.
      if (charKeypadType == exafeKeysecConfig.CharKeypadType.SPECIAL)
      {
        // 특수문자의 경우에는 SHIFT 사용이 불가능하다.
        keyShift.getView().setVisibility(View.INVISIBLE);
      }
      else
      {
        keyShift.getView().setVisibility(View.VISIBLE);
      }

      // DELETE ---------------------------------------------------------------
      KeyView keyDelete = new ImageKeyBuilder(KeyType.MidChar).setText("DELETE").setImageName(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_DELETE_BTN).build();
      styleKey(keyDelete.getView(), 4);
      currentRow5.add(keyDelete);

      // RESET ---------------------------------------------------------------
      KeyView keyReset = new ImageKeyBuilder(KeyType.Bot_Option).setText("RESET").setImageName(exafeKeysecConfig.BOTTOM_CHAR_KEYPAD_RESET_BTN).build();
      styleKey(keyReset.getView(), 4);
      currentRow5.add(keyReset);

      // SPECIAL ---------------------------------------------------------------
      String specialKeyValue = "기호";

    
      // The second label of SPECIAL differs on the symbol layout. Because row 5 is cached per
      // type, each type's SPECIAL key keeps the label it was built with.
      if (charKeypadType == exafeKeysecConfig.CharKeypadType.SPECIAL)
      {
        specialKeyValue = "영문";
      }
      specialButton = new LabelKeyBuilder(KeyType.Bot_Option).setText("SPECIAL").setText2(specialKeyValue).setTextSize(16f, 16f).build();
      styleKey(specialButton.getView(), 4);
      currentRow5.add(specialButton);

      // SPACE ---------------------------------------------------------------
      spaceButton = new LabelKeyBuilder(KeyType.MidChar).setText(" ").setTextSize(16f, 16f).setColor(exafeKeysecConfig.CHARKEYPAD_SPACE_COLOR).setText2("space").build();
      styleKey(spaceButton.getView(), 6);
      currentRow5.add(spaceButton);

      // CANCEL --------------------------------------------------------------
      KeyView keyCancel = new LabelKeyBuilder(KeyType.Custom).setBackground(btnSubDrawable).setText("CANCEL").setText2("취소").setTextSize(16f, 16f).build();
      styleKey(keyCancel.getView(), 4);
      currentRow5.add(keyCancel);
    }
    else
    {
      // Cached keys are still children of earlier layouts, and a View that has a parent cannot be
      // added to another, so each key is detached first.
      for (int i = 0; i < currentRow5.size(); i++)
      {
        ((KeyView) currentRow5.get(i)).detach();
      }
    }

    // ================================================================================
    // Top Layout ----------------------------------------------------------------
    topRowLayout = new LinearLayout(context);

    // One params object for all five rows: full width, height -1 (MATCH_PARENT) and weight 1,
    // giving each row equal weight.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, -1, 1f);
    topRowLayout.setLayoutParams(lp);
    topRowLayout.setGravity(Gravity.CENTER);
    topRowLayout.setOrientation(LinearLayout.HORIZONTAL);

    // Base View Reset
    if (currentRow1 == null || currentRow1.size() == 0 || topBlanks == null || topBlanks.size() == 0)
    {
      currentRow1 = new ArrayList();
      topBlanks = new ArrayList();

      // Slots are labels plus blanks. With 10 labels and blankCount1 1, i from 0 to 9 builds
      // character keys and i 10 builds the single blank.
      for (int i = 0; i < (strRow1.length + blankCount1); i++)
      {
        if (i < strRow1.length)
        {
          // Each character key carries a separate Popup-type key with the same label, passed in
          // through setKey.
          KeyView popupKey = new LabelKeyBuilder(KeyType.Popup).setText(strRow1[i]).build();

          KeyView keyView = new LabelKeyBuilder(KeyType.Top).setText(strRow1[i]).setKey((LabelKey) popupKey.getView()).build();
          styleKey(keyView.getView(), 2);

          currentRow1.add(keyView);
        }
        else
        {
          KeyView keyBlank = new BlankKeyBuilder(KeyType.Top_Blank).build();
          styleKey(keyBlank.getView(), 2);

          topBlanks.add(keyBlank);
        }
      }
    }
    else
    {
      // Same detach step as for row 5, applied to both the character keys and the blanks.
      for (int i = 0; i < currentRow1.size(); i++)
      {
        ((KeyView) currentRow1.get(i)).detach();
      }

      for (int i = 0; i < topBlanks.size(); i++)
      {
        ((KeyView) topBlanks.get(i)).detach();
      }
    }

    // Blank 지정
    ArrayList listIndex = securityUtil.randomDistinctIndices(blankCount1, strRow1.length + blankCount1);
    // randomDistinctIndices receives the blank count and the row's total slot count. insertItemsAt
    // combines the character keys and blanks at those indices, and both calls run again on every
    // reset.
    ArrayList newArray = securityUtil.insertItemsAt(currentRow1, topBlanks, listIndex);

    // Only the merged list newArray is added to the row layout.
    for (int i = 0; i < newArray.size(); i++)
    {
      KeyView keyView = ((KeyView) newArray.get(i));
      topRowLayout.addView(keyView.getView());
    }

    // Mid Layout ----------------------------------------------------------------
    midRowLayout = new LinearLayout(context);

    midRowLayout.setLayoutParams(lp);
    midRowLayout.setGravity(Gravity.CENTER);
    midRowLayout.setOrientation(LinearLayout.HORIZONTAL);

    if (currentRow2 == null || currentRow2.size() == 0 || midBlanks1 == null || midBlanks1.size() == 0)
    {
      currentRow2 = new ArrayList();
      midBlanks1 = new ArrayList();

      for (int i = 0; i < (strRow2.length + blankCount2); i++)
      {
        if (i < strRow2.length)
        {
          KeyView popupKey = new LabelKeyBuilder(KeyType.Popup).setText(strRow2[i]).build();

          KeyView keyView = null;

          // The English rows use a dual-label key whose bottom label is the _KO entry at the same
          // index, so each _KO array must be at least as long as its label array.
          if (charKeypadType == exafeKeysecConfig.CharKeypadType.ENG_LOWER || charKeypadType == exafeKeysecConfig.CharKeypadType.ENG_UPPER)
          {
            keyView = new DualLabelKeyBuilder(KeyType.MidChar).setText(strRow2[i]).setBottomText(strBottom1_Row2[i]).setKey((LabelKey) popupKey.getView()).build();
          }
          else
          {
            // Symbol rows have no bottom labels and use a single-label key.
            keyView = new LabelKeyBuilder(KeyType.MidChar).setText(strRow2[i]).setKey((LabelKey) popupKey.getView()).build();
          }
          styleKey(keyView.getView(), 2);

          currentRow2.add(keyView);
        }
        else
        {
          KeyView keyBlank = new BlankKeyBuilder(KeyType.Mid_Blank).build();
          styleKey(keyBlank.getView(), 2);

          midBlanks1.add(keyBlank);
        }
      }
    }
    else
    {
      for (int i = 0; i < currentRow2.size(); i++)
      {
        ((KeyView) currentRow2.get(i)).detach();
      }

      for (int i = 0; i < midBlanks1.size(); i++)
      {
        ((KeyView) midBlanks1.get(i)).detach();
      }
    }

    // Blank 지정
    listIndex = securityUtil.randomDistinctIndices(blankCount2, strRow2.length + blankCount2);
    // Row 2 blank placement, done the same way as for row 1.
    newArray = securityUtil.insertItemsAt(currentRow2, midBlanks1, listIndex);

    for (int i = 0; i < newArray.size(); i++)
    {
      KeyView keyView = ((KeyView) newArray.get(i));
      midRowLayout.addView(keyView.getView());
    }

    // Low Layout ----------------------------------------------------------------
    lowRowLayout = new LinearLayout(context);

    lowRowLayout.setLayoutParams(lp);
    lowRowLayout.setGravity(Gravity.CENTER);
    lowRowLayout.setOrientation(LinearLayout.HORIZONTAL);

    if (currentRow3 == null || currentRow3.size() == 0 || midBlanks2 == null || midBlanks2.size() == 0)
    {
      currentRow3 = new ArrayList();
      midBlanks2 = new ArrayList();

      for (int i = 0; i < (strRow3.length + blankCount3); i++)
      {
        if (i < strRow3.length)
        {
          KeyView popupKey = new LabelKeyBuilder(KeyType.Popup).setText(strRow3[i]).build();

          KeyView keyView = null;

          if (charKeypadType == exafeKeysecConfig.CharKeypadType.ENG_LOWER || charKeypadType == exafeKeysecConfig.CharKeypadType.ENG_UPPER)
          {
            keyView = new DualLabelKeyBuilder(KeyType.MidChar).setText(strRow3[i]).setBottomText(strBottom1_Row3[i]).setKey((LabelKey) popupKey.getView()).build();
          }
          else
          {
            keyView = new LabelKeyBuilder(KeyType.MidChar).setText(strRow3[i]).setKey((LabelKey) popupKey.getView()).build();
          }
          styleKey(keyView.getView(), 2);

          currentRow3.add(keyView);
        }
        else
        {
          KeyView keyBlank = new BlankKeyBuilder(KeyType.Mid_Blank).build();
          styleKey(keyBlank.getView(), 2);

          midBlanks2.add(keyBlank);
        }
      }
    }
    else
    {
      for (int i = 0; i < currentRow3.size(); i++)
      {
        ((KeyView) currentRow3.get(i)).detach();
      }

      for (int i = 0; i < midBlanks2.size(); i++)
      {
        ((KeyView) midBlanks2.get(i)).detach();
      }
    }

    // Blank 지정
    listIndex = securityUtil.randomDistinctIndices(blankCount3, strRow3.length + blankCount3);
    // Row 3 blank placement, done the same way as for row 1.
    newArray = securityUtil.insertItemsAt(currentRow3, midBlanks2, listIndex);

    for (int i = 0; i < newArray.size(); i++)
    {
      KeyView keyView = ((KeyView) newArray.get(i));
      lowRowLayout.addView(keyView.getView());
    }

    // Low 2 Layout ----------------------------------------------------------------
    bottomRowLayout = new LinearLayout(context);

    bottomRowLayout.setLayoutParams(lp);
    bottomRowLayout.setGravity(Gravity.CENTER);
    bottomRowLayout.setOrientation(LinearLayout.HORIZONTAL);

    if (currentRow4 == null || currentRow4.size() == 0 || midBlanks3 == null || midBlanks3.size() == 0)
    {
      currentRow4 = new ArrayList();
      midBlanks3 = new ArrayList();

      for (int i = 0; i < (strRow4.length + blankCount4); i++)
      {
        if (i < strRow4.length)
        {
          KeyView popupKey = new LabelKeyBuilder(KeyType.Popup).setText(strRow4[i]).build();

          KeyView keyView = null;

          if (charKeypadType == exafeKeysecConfig.CharKeypadType.ENG_LOWER || charKeypadType == exafeKeysecConfig.CharKeypadType.ENG_UPPER)
          {
            keyView = new DualLabelKeyBuilder(KeyType.MidChar).setText(strRow4[i]).setBottomText(strBottom1_Row4[i]).setKey((LabelKey) popupKey.getView()).build();
          }
          else
          {
            keyView = new LabelKeyBuilder(KeyType.MidChar).setText(strRow4[i]).setKey((LabelKey) popupKey.getView()).build();
          }
          styleKey(keyView.getView(), 2);

          currentRow4.add(keyView);
        }
        else
        {
          KeyView keyBlank = new BlankKeyBuilder(KeyType.Mid_Blank).build();
          styleKey(keyBlank.getView(), 2);

          midBlanks3.add(keyBlank);
        }
      }
    }
    else
    {
      for (int i = 0; i < currentRow4.size(); i++)
      {
        ((KeyView) currentRow4.get(i)).detach();
      }

      for (int i = 0; i < midBlanks3.size(); i++)
      {
        ((KeyView) midBlanks3.get(i)).detach();
      }
    }

    // Blank 지정
    listIndex = securityUtil.randomDistinctIndices(blankCount4, strRow4.length + blankCount4);
    // Row 4 blank placement. SHIFT and DELETE are then added around the merged keys.
    newArray = securityUtil.insertItemsAt(currentRow4, midBlanks3, listIndex);

    // 제일 처음의 SHIFT를 가져온다.
    KeyView keyShift = (KeyView) currentRow5.get(0);
    // SHIFT (weight 2) goes to the left of row 4's keys and DELETE (weight 4) to the right, so
    // they share the row width with the character keys and blanks.
    bottomRowLayout.addView(keyShift.getView());

    for (int i = 0; i < newArray.size(); i++)
    {
      KeyView keyView = ((KeyView) newArray.get(i));
      bottomRowLayout.addView(keyView.getView());
    }

    KeyView keyDelete = (KeyView) currentRow5.get(1);
    bottomRowLayout.addView(keyDelete.getView());

    // ---------------------------------------------------------------------------
    actionRowLayout = new LinearLayout(context);

    actionRowLayout.setLayoutParams(lp);
    actionRowLayout.setGravity(Gravity.CENTER);
    actionRowLayout.setOrientation(LinearLayout.HORIZONTAL);

    // Reset 버튼 추출
    KeyView keyReset = (KeyView) currentRow5.get(2);
    // Row 5 indexes 2 to 5 fill the action row in order: RESET, SPECIAL, SPACE, CANCEL.
    actionRowLayout.addView(keyReset.getView());

    // Special 버튼 추출
    KeyView keySpecial = (KeyView) currentRow5.get(3);
    actionRowLayout.addView(keySpecial.getView());

    // Space 버튼 추출
    KeyView keySpace = (KeyView) currentRow5.get(4);
    actionRowLayout.addView(keySpace.getView());

    // Cancel 버튼 추출
    KeyView keyCancel = (KeyView) currentRow5.get(5);
    actionRowLayout.addView(keyCancel.getView());

    // Enter Button
    enterButton = new LabelKeyBuilder(KeyType.Custom).setText("ENTER").setColor(exafeKeysecConfig.MIDDLE_BTN_DISABLE_TITLE_COLOR).setText2("확인").setBackground(btnMidDrawable).setTextSize(16f, 16f).build();

    // ENTER is rebuilt into the static field on every reset and ends the action row with weight 4.
    styleKey(enterButton.getView(), 4);

    // Starts disabled, with the disabled title color, after every reset.
    enterButton.getView().setEnabled(false);
    actionRowLayout.addView(enterButton.getView());

    // Clears the previous rows before the five new layouts are added in top-to-bottom order.
    keypadContainer.removeAllViews();

    // ADD VIEW
    keypadContainer.addView(topRowLayout);
    keypadContainer.addView(midRowLayout);
    keypadContainer.addView(lowRowLayout);
    keypadContainer.addView(bottomRowLayout);
    keypadContainer.addView(actionRowLayout);

    // 결과를 각 객체에 담아서 RESET시 사용
    if (charKeypadType == exafeKeysecConfig.CharKeypadType.ENG_LOWER)
    {
      // Storing the lists under the active type lets the next reset of that type load them,
      // including its row 5 keys.
      lowerRow1 = currentRow1;
      lowerRow2 = currentRow2;
      lowerRow3 = currentRow3;
      lowerRow4 = currentRow4;
      lowerRow5 = currentRow5;
    }
    else if (charKeypadType == exafeKeysecConfig.CharKeypadType.ENG_UPPER)
    {
      upperRow1 = currentRow1;
      upperRow2 = currentRow2;
      upperRow3 = currentRow3;
      upperRow4 = currentRow4;
      upperRow5 = currentRow5;
    }
    else if (charKeypadType == exafeKeysecConfig.CharKeypadType.SPECIAL)
    {
      specialRow1 = currentRow1;
      specialRow2 = currentRow2;
      specialRow3 = currentRow3;
      specialRow4 = currentRow4;
      specialRow5 = currentRow5;
    }
    // Runs last, so each key is already in its layout when it is refreshed and the popup is
    // resized.
    refreshKeyStates();
  }
}
