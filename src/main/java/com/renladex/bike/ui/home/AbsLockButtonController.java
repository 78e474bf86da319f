/*
 * Holds the current lock-button state and notifies a subclass only when that state actually
 * changes. Subclasses implement onLockButtonStateChanged to redraw the button, and callers drive
 * it through setState with one of the State constants. UNLOCK_BOTH is the bitwise union of
 * UNLOCK_QR and UNLOCK_BT, so 1 | 2 gives 3.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class AbsLockButtonController {

    /**
     * Starts at 0, the same value as State.NONE, so calling setState(NONE) first triggers no
     * callback.
     */
    private int mState;

    public final int getState() {
        return mState;
    }

    /**
     * Setting the same value again does nothing. The callback fires after the field is updated, so
     * getState inside it already returns the new value.
     */
    public final void setState(int state) {
        if (mState != state) {
            mState = state;
            onLockButtonStateChanged(mState);
        }
    }

    protected abstract void onLockButtonStateChanged(@State int state);


    /**
     * SOURCE retention means the annotation only guides lint and compile-time checks. At runtime
     * the values are plain ints, and setState accepts any int.
     */
    @IntDef({State.NONE, State.LOCK_NOT_SINGLE, State.UNLOCK_QR, State.UNLOCK_BT, State.UNLOCK_BOTH,
        State.LOCK_SINGLE, State.LOCKING_SINGLE, State.LOCKING_NOT_SINGLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {

        /**
         * GONE
         */
        int NONE = 0;

        /**
         * 锁车-没单车（比如有单车，但单车不响应），无单车
         */
        int LOCK_NOT_SINGLE = 5;

        /**
         * @see #UNLOCK_BOTH
         */
        int UNLOCK_QR = 1;

        /**
         * @see #UNLOCK_BOTH
         */
        int UNLOCK_BT = 2;

        /**
         * 组合状态
         * @see #UNLOCK_QR
         * @see #UNLOCK_BT
         */
        int UNLOCK_BOTH = UNLOCK_QR | UNLOCK_BT;


        /*          --------- 单车模式  ----------         */

        /**
         * 单车锁车
         */
        int LOCK_SINGLE = 4;

        /**
         * 单车锁车中
         */
        int LOCKING_SINGLE = 6;

        /**
         * 锁车中 ( 非单车模式)
         */
        int LOCKING_NOT_SINGLE = 7;
    }
}
