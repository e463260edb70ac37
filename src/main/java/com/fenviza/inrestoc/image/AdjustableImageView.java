package com.fenviza.inrestoc.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that, when adjustViewBounds is set and exactly one dimension
 * is fixed, sizes the other dimension to keep the drawable's aspect ratio.
 *
 */
public class AdjustableImageView extends NetworkImageView {

    boolean adjustViewBounds;

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds)
    {
        this.adjustViewBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }

    /**
     * Scales the free dimension from the drawable's intrinsic size when the other one is exact.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Drawable d = getDrawable();

        if(d == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if(adjustViewBounds)
        {
            int dwidth = d.getIntrinsicWidth();
            int dheight = d.getIntrinsicHeight();

            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);

            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);

            if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY){
                int scaledWidth = heightSize * dwidth / dheight;
                if (isInScrollingContainer())
                    setMeasuredDimension(scaledWidth, heightSize);
                else
                    setMeasuredDimension(Math.min(scaledWidth, widthSize),Math.min(heightSize, heightSize));
            } else if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY && dwidth != 0){
                int scaledHeight = widthSize * dheight / dwidth;
                if (isInScrollingContainer())
                    setMeasuredDimension(widthSize, scaledHeight);
                else
                    setMeasuredDimension(Math.min(widthSize, widthSize), Math.min(scaledHeight, heightSize));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        }
        else //Behaves "normally"
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Check if the view, or a parent, has delegated touch handling to a {@link ViewGroup#shouldDelayChildPressedState() scrolling parent}.
     *
     * @return true if this view or a parent such as horizontal or vertical ScrollView has delegated touch handling.
     */
    public boolean isInScrollingContainer() {
        for (ViewParent p = getParent(); p != null && p instanceof ViewGroup; p = p.getParent()) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }
        }
        return false;
    }
}
