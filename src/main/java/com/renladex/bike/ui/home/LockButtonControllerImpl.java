/*
 * Drives the home screen's lock and unlock buttons from an integer state.
 * onLockButtonStateChanged, the base controller's hook, passes each state to refreshUI. refreshUI
 * shows the unlock container with one or two buttons, the lock container with a lock button or an
 * in-progress label, or neither. All three buttons share one click listener, which dispatches by
 * view id to whichever caller-supplied listener is set. The constructor finds every view up front,
 * so the parent must already contain both containers and their children.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.util.DimenUtil;

public class LockButtonControllerImpl extends AbsLockButtonController {
    private final Context mContext;
    private InterceptOnClickListener mOnUnlockBtClickListener;
    private InterceptOnClickListener mOnUnlockQrClickListener;
    private View.OnClickListener mOnLockBtClickListener;

    private ViewGroup mParent;
    private ViewGroup unlockContainer;
    private ViewGroup lockContainer;
    private TextView unlockBt;
    private TextView unlockQr;
    private TextView lockBt;
    private TextView locking;

    /**
     * A button whose listener has not been set ignores the click. The two unlock listeners still
     * pass through their own interceptors.
     */
    private final View.OnClickListener lockButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.unlock_bt:
                    if (mOnUnlockBtClickListener != null) {
                        mOnUnlockBtClickListener.onClick(v);
                    }
                    break;
                case R.id.unlock_qr:
                    if (mOnUnlockQrClickListener != null) {
                        mOnUnlockQrClickListener.onClick(v);
                    }
                    break;
                case R.id.lock_bt:
                    if (mOnLockBtClickListener != null) {
                        mOnLockBtClickListener.onClick(v);
                    }
                    break;
                default:
            }
        }
    };

    public LockButtonControllerImpl(ViewGroup parent) {
        // Only the parent is checked. If a container or button id is missing, the next
        // findViewById or setOnClickListener fails with a NullPointerException.
        if (parent == null) {
            throw new IllegalArgumentException("Parent ViewGroup must not be null.");
        }

        mParent = parent;
        mContext = mParent.getContext();

        unlockContainer = (ViewGroup) mParent.findViewById(R.id.unlock_container);
        lockContainer = (ViewGroup) mParent.findViewById(R.id.lock_container);

        // Each button is looked up inside its own container, so its id must sit under that
        // container.
        unlockBt = (TextView) unlockContainer.findViewById(R.id.unlock_bt);
        unlockQr = (TextView) unlockContainer.findViewById(R.id.unlock_qr);
        lockBt = (TextView) lockContainer.findViewById(R.id.lock_bt);
        locking = (TextView) lockContainer.findViewById(R.id.locking);

        unlockBt.setOnClickListener(lockButtonClickListener);
        unlockQr.setOnClickListener(lockButtonClickListener);
        lockBt.setOnClickListener(lockButtonClickListener);
    }

    @Override
    protected void onLockButtonStateChanged(int state) {
        refreshUI(state);
    }

    public InterceptOnClickListener getOnUnlockBtClickListener() {
        return mOnUnlockBtClickListener;
    }

    /**
     * Listeners may be replaced or set to null at any time, because the shared listener reads the
     * field on every click.
     */
    public void setOnUnlockBtClickListener(InterceptOnClickListener listener) {
        mOnUnlockBtClickListener = listener;
    }

    public InterceptOnClickListener getOnUnlockQrClickListener() {
        return mOnUnlockQrClickListener;
    }

    public void setOnUnlockQrClickListener(InterceptOnClickListener listener) {
        mOnUnlockQrClickListener = listener;
    }

    public View.OnClickListener getOnLockBtClickListener() {
        return mOnLockBtClickListener;
    }

    public void setOnLockBtClickListener(View.OnClickListener listener) {
        mOnLockBtClickListener = listener;
    }

    /**
     * States: 1 shows only unlock_qr, 2 only unlock_bt, 3 both side by side, 4 the lock button and
     * 6 the locking label. Any other value, 5 included, hides both containers. Each branch either
     * sets or clears the compound drawables of both unlock buttons, so the icons that only state 3
     * adds do not linger into a later state.
     */
    private void refreshUI(int state) {
        switch (state) {
            case 1:
                showLockContainer(false);
                unlockBt.setVisibility(View.GONE);
                unlockQr.setVisibility(View.VISIBLE);
                // States 1 and 2 use the _full background instead of the left/right pair from
                // state 3. They also turn fake bold off and set the small_title_2 size, undoing
                // the styling state 3 applies.
                unlockQr.setBackgroundResource(R.drawable.bg_main_lock_button_full);

                // 扫码开锁
                unlockQr.getPaint().setFakeBoldText(false);
                // getDimensionPixelSize already returns pixels, so the unit must be
                // COMPLEX_UNIT_PX; the default sp unit would scale the size a second time.
                unlockQr.setTextSize(TypedValue.COMPLEX_UNIT_PX, unlockBt.getResources().getDimensionPixelSize(R.dimen.small_title_2));
                unlockQr.setText("  \u626b\u7801\u5f00\u9501  ");
                unlockBt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                unlockQr.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case 2:
                showLockContainer(false);
                unlockBt.setVisibility(View.VISIBLE);
                unlockQr.setVisibility(View.GONE);
                unlockBt.setBackgroundResource(R.drawable.bg_main_lock_button_full);

                // 蓝牙开锁
                unlockBt.getPaint().setFakeBoldText(false);
                unlockBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, unlockBt.getResources().getDimensionPixelSize(R.dimen.small_title_2));
                unlockBt.setText("  \u84dd\u7259\u5f00\u9501  ");
                unlockBt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                unlockQr.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case 3:
                showLockContainer(false);
                unlockBt.setVisibility(View.VISIBLE);
                unlockQr.setVisibility(View.VISIBLE);
                // State 3 splits the row: unlock_bt takes the left background and unlock_qr the
                // right. Each gets a leading icon, bold text at text_body_1 size and 20dp
                // horizontal padding.
                unlockBt.setBackgroundResource(R.drawable.bg_main_lock_button_left);
                unlockQr.setBackgroundResource(R.drawable.bg_main_lock_button_right);
                Drawable unlockBtDrawable=ContextCompat.getDrawable(mContext, R.drawable.main_lock_button_bt);
                Drawable unlockQrDrawable=ContextCompat.getDrawable(mContext, R.drawable.main_lock_button_qr);
                unlockBt.setCompoundDrawablesWithIntrinsicBounds(unlockBtDrawable, null, null, null);
                unlockQr.setCompoundDrawablesWithIntrinsicBounds(unlockQrDrawable, null, null, null);

                unlockQr.getPaint().setFakeBoldText(true);
                unlockBt.getPaint().setFakeBoldText(true);
                unlockBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, unlockBt.getResources().getDimensionPixelSize(R.dimen.text_body_1));
                unlockQr.setTextSize(TypedValue.COMPLEX_UNIT_PX, unlockBt.getResources().getDimensionPixelSize(R.dimen.text_body_1));
                unlockBt.setText("\u667a\u80fd\u8f66");
                unlockQr.setText("\u81ea\u884c\u8f66");

                int padding = DimenUtil.dpToPx(mContext, 20f);
                // Only the left and right padding change; top and bottom are read back so they
                // keep the layout's values.
                unlockQr.setPadding(padding, unlockQr.getPaddingTop(), padding, unlockQr.getPaddingBottom());
                int padding1 = DimenUtil.dpToPx(mContext, 20f);
                unlockBt.setPadding(padding1, unlockBt.getPaddingTop(), padding1, unlockBt.getPaddingBottom());
                break;
            case 4:
                // States 4 and 6 both show the lock container and swap lock_bt with the locking
                // label, so exactly one of the two is visible.
                showLockContainer(true);
                lockBt.setVisibility(View.VISIBLE);
                lockBt.setText("\u6211\u8981\u505c\u8f66");
                locking.setVisibility(View.GONE);

                unlockBt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                unlockQr.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case 6:
                showLockContainer(true);
                lockBt.setVisibility(View.GONE);
                locking.setVisibility(View.VISIBLE);
                locking.setText("\u5173\u9501\u4e2d...");

                unlockBt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                unlockQr.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            default:
                unlockBt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                unlockQr.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                showLockContainer(null);
                break;
        }
    }

    /**
     * Tri-state switch: null hides both containers, true shows only the lock container, and false
     * shows only the unlock container.
     */
    private void showLockContainer(Boolean showLockContainer) {
        if (showLockContainer == null) {
            unlockContainer.setVisibility(View.GONE);
            lockContainer.setVisibility(View.GONE);
        } else if (showLockContainer) {
            unlockContainer.setVisibility(View.GONE);
            lockContainer.setVisibility(View.VISIBLE);
        } else {
            unlockContainer.setVisibility(View.VISIBLE);
            lockContainer.setVisibility(View.GONE);
        }
    }
}
