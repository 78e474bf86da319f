/*
 * Shows a four-step progress row made of icons, labels and a progress bar inflated from a layout.
 * The fixed-size setters apply one text size or background color to all four steps at once. A
 * caller first sets the animation resource with setSelectedDrawable, then calls selected with the
 * current step. selected marks earlier steps done, animates the current one, shows later ones as
 * undone and moves the progress bar.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.util.ViewUtil;

public class AuthenticationStepView extends FrameLayout {


    private ImageView ivRL;
    private ImageView ivAuth;
    private ImageView ivRecharge;
    private ImageView ivUseCar;

    private ProgressBar pb_auth;
    private TextView tvRL;
    private TextView tvAuth;
    private TextView tvRecharge;
    private TextView tvUseCar;
    private Animation animation;
    /**
     * Resource id of the animation for the current step; stays 0 until setSelectedDrawable is
     * called.
     */
    private int drawable;

    public AuthenticationStepView(Context context) {
        super(context);
        init();
    }

    public AuthenticationStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AuthenticationStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = 21)
    public AuthenticationStepView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    /**
     * Inflates the layout into this view and caches its children; every constructor calls this, so
     * the setters can rely on the fields being set.
     */
    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.layout_authentioncationstepview, this);

        ivRL = ViewUtil.findViewById(this, R.id.iv_rl);
        ivAuth =  ViewUtil.findViewById(this, R.id.iv_auth);
        ivRecharge =  ViewUtil.findViewById(this, R.id.iv_recharge);
        ivUseCar =  ViewUtil.findViewById(this, R.id.iv_usecar);

        pb_auth =  ViewUtil.findViewById(this, R.id.pb_authentication);
        tvRL = ViewUtil.findViewById(this, R.id.tv_rl);
        tvAuth =  ViewUtil.findViewById(this, R.id.tv_auth);
        tvRecharge = ViewUtil.findViewById(this, R.id.tv_recharge);
        tvUseCar = ViewUtil.findViewById(this, R.id.tv_usecar);
    }


    /**
     * Uses dip units, so the size ignores the user's font scale: 14 means 14dp.
     */
    public void setTextSize(int size) {
        tvRL.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        tvAuth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        tvRecharge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        tvUseCar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setImageViewBackgroudColor(int color) {
        ivRL.setBackgroundColor(color);
        ivAuth.setBackgroundColor(color);
        ivRecharge.setBackgroundColor(color);
        ivUseCar.setBackgroundColor(color);
    }

    public void setSelectedDrawable(@DrawableRes int drawable) {
        this.drawable = drawable;
    }

    /**
     * Sets the bar to pos - 1, so pos 2 gives 1. pos 1 animates the second icon and pos 2 the
     * third. Any other value, including 0 or 3, animates the fourth icon and marks the first three
     * done. The first icon is never animated.
     */
    public void selected(int pos) {
        pb_auth.setProgress(pos - 1);
        requestLayout();
        // setSelectedDrawable must run first: an id of 0 makes getDrawable throw, and a drawable
        // that is not an AnimationDrawable fails the cast.
        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(drawable);
        if (pos == 1) {
            ivRL.setImageResource(R.drawable.authenticationed);
            ivAuth.setImageDrawable(animationDrawable);
            ivRecharge.setImageResource(R.drawable.auth_step_undone);
            ivUseCar.setImageResource(R.drawable.auth_step_undone);
        } else if (pos == 2) {
            ivRL.setImageResource(R.drawable.authenticationed);
            ivAuth.setImageResource(R.drawable.authenticationed);
            ivRecharge.setImageDrawable(animationDrawable);
            ivUseCar.setImageResource(R.drawable.auth_step_undone);
        } else {
            ivRL.setImageResource(R.drawable.authenticationed);
            ivAuth.setImageResource(R.drawable.authenticationed);
            ivRecharge.setImageResource(R.drawable.authenticationed);
            ivUseCar.setImageDrawable(animationDrawable);
        }
        // AnimationDrawable.start does nothing while running, so stopping first makes it restart
        // from frame 0.
        if (animationDrawable.isRunning())
            animationDrawable.stop();
        animationDrawable.start();
    }
}
