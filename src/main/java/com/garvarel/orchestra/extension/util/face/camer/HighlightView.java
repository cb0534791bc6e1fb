/*
 * Overlay view that draws one rectangle as a 5-pixel anti-aliased outline, yellow until
 * setRectColor changes it. setViewSize fixes the rectangle's width and height from its four edges.
 * setMoveBy then places a rectangle of that size at a new top-left corner, and the getters report
 * the current edges and the stored size.
 */
package com.garvarel.orchestra.extension.util.face.camer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HighlightView extends View {

    private RectF defaultRect   = new RectF();
    private RectF highlightRect = new RectF();
    private int   viewHeight;
    private int   viewWidth;
    private Paint paint         = new Paint();

    public HighlightView(Context context) {
        super(context);

        initView();
    }

    public HighlightView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initView();
    }

    private void initView() {
        resetRect();
        initPaint();
    }

    private void resetRect() {
        // This assignment makes highlightRect and defaultRect one object, so setViewSize and
        // setMoveBy also change defaultRect. getRectSize hands out this same live object.
        this.highlightRect = this.defaultRect;
    }

    private void initPaint() {
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(5.0f);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Color.YELLOW);
    }

    public float getBottomSize() {
        return this.highlightRect.bottom;
    }

    public float getLeftSize() {
        return this.highlightRect.left;
    }

    public RectF getRectSize() {
        return this.highlightRect;
    }

    public float getRightSize() {
        return this.highlightRect.right;
    }

    public float getTopSize() {
        return this.highlightRect.top;
    }

    public int getViewHeight() {
        return this.viewHeight;
    }

    public int getViewWidth() {
        return this.viewWidth;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(this.highlightRect, this.paint);
    }

    /**
     * (dx, dy) becomes the rectangle's top-left corner, and the size comes from the last
     * setViewSize. For example, after setViewSize(10, 20, 110, 70) the size is 100x50, and
     * setMoveBy(30, 40) gives the rectangle (30, 40, 130, 90).
     */
    public void setMoveBy(float dx, float dy) {
        this.highlightRect.set(dx, dy, this.viewWidth + dx, this.viewHeight + dy);
    }

    public void setRectColor(int color) {
        this.paint.setColor(color);
    }

    /**
     * The width and height are truncated to int, while the rectangle keeps the exact float edges.
     */
    public void setViewSize(float left, float top, float right, float bottom) {
        this.viewWidth = (int) (right - left);
        this.viewHeight = (int) (bottom - top);
        this.highlightRect.set(left, top, right, bottom);
    }

}
