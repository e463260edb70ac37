/*
 * Keeps a moving-highlight indicator alive only while the view can be seen. mStep moves the
 * highlight by one dot, redraws, and posts itself again every STEP_MILLIS. updateAnimation starts
 * that chain when the view is attached and shown, and stops it otherwise; it runs on attach and on
 * every visibility change. Detaching always stops it. mAnimating makes sure only one chain is ever
 * queued. onMeasure and onDraw both lay the dots out in cells four radii wide.
 */
package com.fenviza.inrestoc.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one highlighted at a time, the highlight moving along while the view is shown.
 */
public class DotsProgressBar extends View {

    private static final long STEP_MILLIS = 300;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDotsCount = 3;
    private int mActiveDot = 0;
    private float mRadius;
    private boolean mAnimating = false;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            // Wraps past the last dot: with 3 dots the index goes 0, 1, 2, 0. setDotsCount keeps
            // the count at 1 or more, so the modulo never divides by zero.
            mActiveDot = (mActiveDot + 1) % mDotsCount;
            invalidate();
            // Reschedules itself, so the highlight keeps moving until stopAnimation removes the
            // callback.
            postDelayed(this, STEP_MILLIS);
        }
    };

    public DotsProgressBar(Context context) {
        super(context);
        init();
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DotsProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A 5 dp radius in pixels; at density 2 this is 10 px.
        mRadius = 5 * getResources().getDisplayMetrics().density;
        mPaint.setColor(0xFFBDBDBD);
        mActivePaint.setColor(0xFF616161);
    }

    public void setDotsCount(int count) {
        // A zero or negative count becomes 1. Resetting the active dot keeps it inside the new
        // range.
        mDotsCount = count > 0 ? count : 1;
        mActiveDot = 0;
        // The measured width depends on the count, so the view needs a new layout pass as well as
        // a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For 3 dots of radius 10 the width is 3*10*4 = 120 px plus padding. resolveSize lets the
        // parent's limits take precedence.
        int width = (int) (mDotsCount * mRadius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = mRadius * 4;
        // Centres the row and gives the middle of the first cell. With a width of 200 and step 40:
        // (200-120)/2+20 = 60, so the dots sit at 60, 100 and 140.
        float startX = (getWidth() - mDotsCount * step) / 2 + step / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < mDotsCount; i++) {
            canvas.drawCircle(startX + i * step, y, mRadius, i == mActiveDot ? mActivePaint : mPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        // isShown also checks ancestors, and onVisibilityChanged also fires when an ancestor
        // changes, so hiding a parent pauses the dots too.
        if (isAttachedToWindow() && isShown()) {
            // Attach and visibility callbacks can both arrive while the view is shown; without
            // this guard each would queue its own chain and the dots would move faster.
            if (!mAnimating) {
                mAnimating = true;
                postDelayed(mStep, STEP_MILLIS);
            }
        } else {
            stopAnimation();
        }
    }

    private void stopAnimation() {
        mAnimating = false;
        // Drops the queued step, so no tick runs after detach or hide.
        removeCallbacks(mStep);
    }
}
