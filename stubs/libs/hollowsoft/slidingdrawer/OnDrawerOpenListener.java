package hollowsoft.slidingdrawer;

/**
 * Stand-in for hollowsoft's {@code OnDrawerOpenListener} (SlidingDrawer library, not served by any
 * registry here): told when a {@link SlidingDrawer} has opened.
 */
public interface OnDrawerOpenListener {
    void onDrawerOpened();
}
