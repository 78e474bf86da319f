/*
 * A click listener whose final onClick first asks an optional Interceptor. It forwards to
 * onRealClick only when no interceptor is set or the interceptor returns false. Subclasses supply
 * onRealClick.
 */
package com.renladex.bike.ui.home;

import android.view.View;

/**
 * Interceptable onClickListener.
 */
public abstract class InterceptOnClickListener implements View.OnClickListener {
    private Interceptor mInterceptor;

    public InterceptOnClickListener() {
        this(null);
    }

    public InterceptOnClickListener(Interceptor interceptor) {
        mInterceptor = interceptor;
    }

    @Override
    public final void onClick(View v) {
        // For example, an interceptor that returns true for every view blocks all clicks, and
        // setting it back to null restores plain forwarding.
        if (mInterceptor == null || !mInterceptor.intercept(v)) {
            onRealClick(v);
        }
    }

    public Interceptor getInterceptor() {
        return mInterceptor;
    }

    public void setInterceptor(Interceptor interceptor) {
        this.mInterceptor = interceptor;
    }

    public abstract void onRealClick(View v);

    /**
     * @see android.view.View.OnClickListener
     */
    public interface Interceptor {
        /**
         * Intercepts view onClick event and return true to make onClick intercepted, otherwise not.
         */
        boolean intercept(View v);
    }
}
