package hollowsoft.slidingdrawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for hollowsoft's {@code SlidingDrawer} (SlidingDrawer library, not served by any
 * registry here): a vertical layout whose handle child stays visible and whose content child is
 * shown only while the drawer is open. The children are named, as for the platform's
 * SlidingDrawer, by {@code android:handle} and {@code android:content}; without them the first
 * child is the handle and the second the content. It starts closed; a tap on the handle toggles it.
 */
public class SlidingDrawer extends LinearLayout {

    /** The same listener, as a member type of the drawer. */
    public interface OnDrawerOpenListener extends hollowsoft.slidingdrawer.OnDrawerOpenListener {
    }

    /** The same listener, as a member type of the drawer. */
    public interface OnDrawerCloseListener extends hollowsoft.slidingdrawer.OnDrawerCloseListener {
    }

    private final int mHandleId;
    private final int mContentId;
    private View mHandle;
    private View mContent;
    private boolean mExpanded;
    private hollowsoft.slidingdrawer.OnDrawerOpenListener mOpenListener;
    private hollowsoft.slidingdrawer.OnDrawerCloseListener mCloseListener;

    public SlidingDrawer(Context context) {
        this(context, null);
    }

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.content, android.R.attr.handle});
        mContentId = a.getResourceId(0, View.NO_ID);
        mHandleId = a.getResourceId(1, View.NO_ID);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHandle = mHandleId != View.NO_ID ? findViewById(mHandleId) : getChildAt(0);
        mContent = mContentId != View.NO_ID ? findViewById(mContentId) : getChildAt(1);
        if (mHandle != null) {
            mHandle.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    animateToggle();
                }
            });
        }
        if (mContent != null) {
            mContent.setVisibility(mExpanded ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnDrawerOpenListener(hollowsoft.slidingdrawer.OnDrawerOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnDrawerCloseListener(hollowsoft.slidingdrawer.OnDrawerCloseListener listener) {
        mCloseListener = listener;
    }

    public boolean isOpened() {
        return mExpanded;
    }

    private void open() {
        if (mExpanded) return;
        mExpanded = true;
        if (mContent != null) mContent.setVisibility(View.VISIBLE);
        if (mOpenListener != null) mOpenListener.onDrawerOpened();
    }

    public void close() {
        if (!mExpanded) return;
        mExpanded = false;
        if (mContent != null) mContent.setVisibility(View.GONE);
        if (mCloseListener != null) mCloseListener.onDrawerClosed();
    }

    /** Opens a closed drawer and closes an open one. */
    public void animateToggle() {
        if (mExpanded) {
            close();
        } else {
            open();
        }
    }
}
