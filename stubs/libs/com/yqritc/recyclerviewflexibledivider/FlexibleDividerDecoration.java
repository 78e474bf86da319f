package com.yqritc.recyclerviewflexibledivider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for {@code FlexibleDividerDecoration} (RecyclerView-FlexibleDivider library, not
 * served by any registry here): draws a solid divider of one colour and size after each item,
 * except after the last item (unless asked) and where the {@link VisibilityProvider} hides it.
 * Positions are those the RecyclerView reports for its children.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    public interface VisibilityProvider {
        boolean shouldHideDivider(int position, RecyclerView parent);
    }

    protected final Paint mPaint = new Paint();
    protected final int mSize;
    private final boolean mShowLastDivider;
    private final VisibilityProvider mVisibilityProvider;

    protected FlexibleDividerDecoration(int color, int size, boolean showLastDivider,
                                        VisibilityProvider visibilityProvider) {
        mPaint.setColor(color);
        mSize = size;
        mShowLastDivider = showLastDivider;
        mVisibilityProvider = visibilityProvider;
    }

    /** Where the divider of child goes. */
    protected abstract Rect getDividerBound(RecyclerView parent, View child);

    /** Room for a divider of the given size next to an item. */
    protected abstract void setItemOffsets(Rect outRect, int size);

    private boolean isHidden(int position, RecyclerView parent, RecyclerView.State state) {
        if (position == RecyclerView.NO_POSITION) return true;
        if (!mShowLastDivider && position >= state.getItemCount() - 1) return true;
        return mVisibilityProvider != null && mVisibilityProvider.shouldHideDivider(position, parent);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isHidden(parent.getChildAdapterPosition(child), parent, state)) {
                c.drawRect(getDividerBound(parent, child), mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isHidden(parent.getChildAdapterPosition(view), parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else {
            setItemOffsets(outRect, mSize);
        }
    }
}
