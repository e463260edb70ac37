package com.fenviza.inrestoc.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;

/**
 * Builds the state-dependent backgrounds and text colours of toggle-like buttons from one colour:
 * outlined in the colour normally, filled with it when pressed or activated, grey when disabled.
 */
public class ThemeUtils {

    private static final int DISABLED_COLOR = Color.LTGRAY;

    private Context mContext;

    public ThemeUtils(Context context) {
        mContext = context;
    }

    /**
     * A rounded rectangle for the view's background, with the given corner radius in pixels.
     */
    public Drawable getStateListDrawableForMediumRoundedRectangle(View view, int radiusPx, int color) {
        int strokePx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                view.getResources().getDisplayMetrics()));

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_enabled},
                roundedRectangle(radiusPx, Color.WHITE, DISABLED_COLOR, strokePx));
        states.addState(new int[]{android.R.attr.state_pressed},
                roundedRectangle(radiusPx, color, color, strokePx));
        states.addState(new int[]{android.R.attr.state_activated},
                roundedRectangle(radiusPx, color, color, strokePx));
        states.addState(new int[]{},
                roundedRectangle(radiusPx, Color.WHITE, color, strokePx));
        return states;
    }

    /**
     * Text colours matching getStateListDrawableForMediumRoundedRectangle: white on the filled
     * states, the colour itself otherwise.
     */
    public ColorStateList getTextPressedStatesList(View view, int color) {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_activated},
                new int[]{}
        };
        int[] colors = new int[]{DISABLED_COLOR, Color.WHITE, Color.WHITE, color};
        return new ColorStateList(states, colors);
    }

    private GradientDrawable roundedRectangle(int radiusPx, int fillColor, int strokeColor, int strokePx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radiusPx);
        drawable.setColor(fillColor);
        drawable.setStroke(strokePx, strokeColor);
        return drawable;
    }
}
