/*
 * Draws the image first and then overlays the content description. The text size is the smaller of
 * 18 sp and 60% of the view height. It shrinks further when the text is wider than the padded
 * width, and it is drawn at half opacity while the view is disabled.
 */
package com.fenviza.inrestoc.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * An image button whose placeholder art has no word of its own: draws its contentDescription
 * centred over the image, in white, shrunk to fit the view.
 */
public class LabelledImageView extends AppCompatImageView {

    private static final float MAX_TEXT_SP = 18;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelledImageView(Context context) {
        super(context);
        init();
    }

    public LabelledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LabelledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint.setColor(Color.WHITE);
        mPaint.setFakeBoldText(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence label = getContentDescription();
        // With no description the view draws as a plain image.
        if (label == null || label.length() == 0) {
            return;
        }
        String text = label.toString();
        float size = Math.min(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SP,
                getResources().getDisplayMetrics()), getHeight() * 0.6f);
        mPaint.setTextSize(size);
        // Usable width is the width inside the padding, less half the text size as a margin.
        float room = getWidth() - getPaddingLeft() - getPaddingRight() - size / 2;
        float width = mPaint.measureText(text);
        // Scales linearly: at size 40, room 100 and text width 160, the new size is 40*100/160 =
        // 25. The room > 0 check keeps the size from becoming zero or negative on very narrow
        // views.
        if (width > room && room > 0) {
            mPaint.setTextSize(size * room / width);
        }
        mPaint.setAlpha(isEnabled() ? 255 : 128);
        // ascent is negative, so this moves the baseline until the glyphs' vertical middle sits on
        // the view's centre.
        float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, mPaint);
    }
}
