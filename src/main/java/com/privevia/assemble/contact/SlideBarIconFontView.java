/*
 * A vertical index bar whose entries come from setIndexs. Its wrapped height is measured from the
 * entries' text sizes, but drawing and hit-testing split the real inner height evenly, so each
 * entry gets the same cell. onTouchEvent turns the finger's y into a cell index and stores it in
 * current, which onDraw highlights. Lifting or cancelling the touch clears current again.
 * setIndexs resets current and asks for a new layout and a redraw.
 */
package com.privevia.assemble.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The side index bar: its entries stacked top to bottom in equal cells. Touching or sliding over
 * it reports the entry under the finger each time it changes (onFlip), and the end of the touch
 * (onFlipEnd).
 */
public class SlideBarIconFontView extends View {

    /**
     * The text size is in pixels, as Paint.setTextSize takes it.
     */
    public static class SlideBarIndex {
        private String text;
        private float textSize;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public float getTextSize() {
            return textSize;
        }

        public void setTextSize(float textSize) {
            this.textSize = textSize;
        }
    }

    public interface FlipListener {
        void onFlip(int position, String text, Typeface tf, float size);

        void onFlipEnd();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<SlideBarIndex> indexs = new ArrayList<>();
    private FlipListener flipListener;
    /**
     * The entry under the finger, -1 when untouched.
     */
    private int current = -1;

    public SlideBarIconFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexs(List<SlideBarIndex> indexs) {
        this.indexs = indexs == null ? new ArrayList<SlideBarIndex>() : indexs;
        // The old index may point past the new list, so the highlight is cleared.
        current = -1;
        // The measured height depends on the entries, so a new layout is needed as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setFlipListener(FlipListener flipListener) {
        this.flipListener = flipListener;
    }

    /**
     * Wrapped height: each entry gets one and a half times its text size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float height = getPaddingTop() + getPaddingBottom();
        for (SlideBarIndex index : indexs) {
            // E.g. 27 entries of size 20 give 810 px plus padding; resolveSize then limits this to
            // an AT_MOST size or takes an EXACTLY size as is.
            height += index.getTextSize() * 1.5f;
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) height, heightMeasureSpec));
    }

    private float cellHeight() {
        // E.g. 540 px of inner height over 27 entries gives 20 px cells. The division is by zero
        // with no entries, which onTouchEvent avoids by returning early and onDraw by not looping.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) indexs.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < indexs.size(); i++) {
            SlideBarIndex index = indexs.get(i);
            paint.setTextSize(index.getTextSize());
            // Only the touched entry is highlighted; -1 matches none.
            paint.setColor(i == current ? Color.parseColor("#11AEFF") : Color.parseColor("#666666"));
            float centerY = getPaddingTop() + cellHeight() * (i + 0.5f);
            // ascent is negative, so subtracting half of ascent plus descent centres the glyphs on
            // centerY; the x is the middle because the paint is centre-aligned.
            canvas.drawText(index.getText(), getWidth() / 2f, centerY - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty bar takes no touches, so they pass to views behind it.
        if (indexs.isEmpty()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            current = -1;
            invalidate();
            if (flipListener != null) {
                flipListener.onFlipEnd();
            }
            return true;
        }
        // The cast truncates; e.g. y 45 with top padding 5 and 20 px cells gives entry 2. A finger
        // above or below the bar is clamped to the first or last entry.
        int position = (int) ((event.getY() - getPaddingTop()) / cellHeight());
        position = Math.max(0, Math.min(indexs.size() - 1, position));
        // Moving within one cell reports nothing; the first touch always reports, since current
        // starts at -1.
        if (position != current) {
            current = position;
            invalidate();
            SlideBarIndex index = indexs.get(position);
            if (flipListener != null) {
                // The typeface is whatever this paint holds; this class never sets one.
                flipListener.onFlip(position, index.getText(), paint.getTypeface(), index.getTextSize());
            }
        }
        // Claiming every event keeps the move and up events coming to this view.
        return true;
    }
}
