/*
 * TextView that draws with a bundled font and offers helpers to place one compound drawable and to
 * turn on fake bold. The font is loaded from assets once and shared by every instance through a
 * static field.
 */
package com.zalvara.exafe.keysec.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.zalvara.exafe.common.core.Tool_App;

public final class FontTextView extends TextView {
  private static Typeface typeface;

  public FontTextView(Context context) {
    super(context);
    applyFont(0);
  }

  /**
   * Only type 0 applies the font; any other value leaves the default typeface.
   */
  private void applyFont(int type) {
    switch (type) {
      case 0:
        if (FontTextView.typeface == null) {
          FontTextView.typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/nanumgothic.ttf.mp3");
        }
        setTypeface(FontTextView.typeface);
        break;

      default:
        break;
    }
  }

  private void setDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
    setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
  }

  /**
   * Each call sets the drawable on one side and clears the other three; padding is passed through
   * Tool_App.dpToPx before use.
   */
  public final void setDrawableAt(DrawableSide side, Drawable drawable, int padding) {
    switch (side) {
      case Left:
        setDrawables(drawable, null, null, null);
        break;

      case Top:
        setDrawables(null, drawable, null, null);
        break;

      case Right:
        setDrawables(null, null, drawable, null);
        break;

      case Bottom:
        setDrawables(null, null, null, drawable);
        break;

      default:
        break;
    }
    setCompoundDrawablePadding(Tool_App.dpToPx(padding));
  }

  // The keypads call this on every key label and title to draw it bold.
  public final void setFakeBold() {
    // The OR keeps the existing paint flags.
    setPaintFlags(getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
  }
}
