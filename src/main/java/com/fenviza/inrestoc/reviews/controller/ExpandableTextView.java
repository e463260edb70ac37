package com.fenviza.inrestoc.reviews.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView that shows the first lines of its text and the whole text after a tap. A tap again
 * folds it back; a new text starts folded.
 */
public class ExpandableTextView extends TextView {

    private static final int COLLAPSED_MAX_LINES = 3;

    private boolean mExpanded;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMaxLines(COLLAPSED_MAX_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mExpanded = !mExpanded;
                setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_MAX_LINES);
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Rows are recycled, so a text bound to this view again starts folded.
        if (mExpanded) {
            mExpanded = false;
            setMaxLines(COLLAPSED_MAX_LINES);
        }
    }
}
