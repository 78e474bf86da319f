package hollowsoft.slidingdrawer;

/**
 * Stand-in for hollowsoft's {@code OnDrawerCloseListener} (SlidingDrawer library, not served by any
 * registry here): told when a {@link SlidingDrawer} has closed.
 */
public interface OnDrawerCloseListener {
    void onDrawerClosed();
}
