package com.fenviza.inrestoc.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

/**
 * ExpandableListView whose groups can open and close with their children sliding in and out.
 * While a group animates, its adapter shows one stand-in row that holds all the group's children
 * and whose height runs from 0 to their full height (or back). Adapters must extend
 * AnimatedExpandableListAdapter and give their children through getRealChildView and
 * getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 300;

    private AnimatedExpandableListAdapter mAdapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AnimatedExpandableListAdapter) {
            mAdapter = (AnimatedExpandableListAdapter) adapter;
            mAdapter.setParent(this);
        } else {
            mAdapter = null;
        }
    }

    /**
     * Opens the group, sliding its children in when the group row is on screen. Does nothing while
     * the group is still animating.
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        if (mAdapter == null) {
            return expandGroup(groupPos);
        }
        if (mAdapter.isAnimating(groupPos)) {
            return false;
        }
        if (!isGroupExpanded(groupPos) && isGroupOnScreen(groupPos)
                && mAdapter.getRealChildrenCount(groupPos) > 0) {
            mAdapter.startAnimation(groupPos, true);
        }
        return expandGroup(groupPos);
    }

    /**
     * Closes the group, sliding its children out when the group row is on screen. The group is
     * collapsed when the animation ends. Does nothing while the group is still animating.
     */
    public boolean collapseGroupWithAnimation(int groupPos) {
        if (mAdapter == null) {
            return collapseGroup(groupPos);
        }
        if (mAdapter.isAnimating(groupPos)) {
            return false;
        }
        if (isGroupExpanded(groupPos) && isGroupOnScreen(groupPos)
                && mAdapter.getRealChildrenCount(groupPos) > 0) {
            mAdapter.startAnimation(groupPos, false);
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return collapseGroup(groupPos);
    }

    private boolean isGroupOnScreen(int groupPos) {
        int flatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
        return flatPos >= getFirstVisiblePosition() && flatPos <= getLastVisiblePosition();
    }

    /**
     * Adapter for AnimatedExpandableListView. Its getChildView, getChildrenCount, getChildType and
     * getChildTypeCount stand in for the real ones while a group animates, so subclasses give
     * their children through the getReal* methods instead.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /** Groups that are animating; the value is true while opening, false while closing. */
        private final SparseBooleanArray mAnimating = new SparseBooleanArray();
        /** The stand-in row of each animating group. */
        private final SparseArray<View> mRows = new SparseArray<>();
        private AnimatedExpandableListView mParent;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        public int getRealChildType(int groupPosition, int childPosition) {
            return 0;
        }

        public int getRealChildTypeCount() {
            return 1;
        }

        private void setParent(AnimatedExpandableListView parent) {
            mParent = parent;
        }

        private boolean isAnimating(int groupPosition) {
            return mAnimating.indexOfKey(groupPosition) >= 0;
        }

        private void startAnimation(int groupPosition, boolean expanding) {
            mAnimating.put(groupPosition, expanding);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return isAnimating(groupPosition) ? 1 : getRealChildrenCount(groupPosition);
        }

        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            return isAnimating(groupPosition) ? getRealChildTypeCount()
                    : getRealChildType(groupPosition, childPosition);
        }

        @Override
        public final int getChildTypeCount() {
            // One more type for the stand-in row, so it is never handed to getRealChildView.
            return getRealChildTypeCount() + 1;
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            if (!isAnimating(groupPosition)) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }
            View row = mRows.get(groupPosition);
            if (row == null) {
                return buildAnimatedRow(groupPosition, parent);
            }
            // The list asks again on every data change, with its rows taken off; the running row
            // is handed back.
            if (row.getParent() == null) {
                return row;
            }
            // Asked while the row is shown, as when a wrap_content list measures its height: a
            // blank view of the row's current height stands in for it.
            View blank = new View(parent.getContext());
            blank.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    row.getLayoutParams().height));
            return blank;
        }

        /**
         * Lays all children of the group out in one column and runs its height between 0 and the
         * height they need.
         */
        private View buildAnimatedRow(final int groupPosition, ViewGroup parent) {
            final boolean expanding = mAnimating.get(groupPosition);
            final LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            mRows.put(groupPosition, row);
            int count = getRealChildrenCount(groupPosition);
            for (int i = 0; i < count; i++) {
                row.addView(getRealChildView(groupPosition, i, i == count - 1, null, row));
            }

            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            row.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int fullHeight = row.getMeasuredHeight();
            int start = expanding ? 0 : fullHeight;
            int end = expanding ? fullHeight : 0;
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, start));

            ValueAnimator animator = ValueAnimator.ofInt(start, end);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    row.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    row.requestLayout();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimating.delete(groupPosition);
                    mRows.remove(groupPosition);
                    if (!expanding && mParent != null) {
                        mParent.collapseGroup(groupPosition);
                    }
                    notifyDataSetChanged();
                }
            });
            animator.start();
            return row;
        }
    }
}
