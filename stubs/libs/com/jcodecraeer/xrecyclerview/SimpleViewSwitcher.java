package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for XRecyclerView's {@code SimpleViewSwitcher} (XRecyclerView library, not served by
 * any registry here): a holder for one progress view, replaced by {@link #setView}.
 */
public class SimpleViewSwitcher extends FrameLayout {

    public SimpleViewSwitcher(Context context) {
        super(context);
    }

    public SimpleViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows view as the only child; it gets default layout params if it had none. */
    public void setView(View view) {
        removeAllViews();
        addView(view);
    }
}
