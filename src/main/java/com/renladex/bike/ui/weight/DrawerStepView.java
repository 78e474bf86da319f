/*
 * Shows a four-step progress row: four icon and label pairs and a progress bar, inflated from a
 * layout. Callers may set label size and icon background first, then call setSelectedDrawable with
 * a frame-animation resource before calling selected. selected(position) marks earlier steps with
 * the done icon, plays the animation on the current step and marks later steps undone.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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

public class DrawerStepView extends FrameLayout {
    private ImageView ivRL,ivAuth,ivRecharge,ivUseCar;
    private TextView tvRL,tvAuth,tvRecharge,tvUseCar;

    private ProgressBar pb_auth;
    private Animation animation;

    /**
     * Resource id of the animation-list drawable played on the current step; it is zero until
     * setSelectedDrawable is called.
     */
    private int drawable;

    public DrawerStepView(Context context) {
        super(context);
        init();
    }

    public DrawerStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawerStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = 21)
    public DrawerStepView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates the layout into this frame and caches every child view, so the setters below can
     * work on fields without further lookups.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_drawerstepview, this);
        ivRL = (ImageView) ViewUtil.findViewById(this, R.id.iv_rl);
        ivAuth = (ImageView) ViewUtil.findViewById(this, R.id.iv_auth);
        ivRecharge = (ImageView) ViewUtil.findViewById(this, R.id.iv_recharge);
        ivUseCar = (ImageView) ViewUtil.findViewById(this, R.id.iv_usecar);
        pb_auth = (ProgressBar) ViewUtil.findViewById(this, R.id.pb_authentication);

        tvRL = (TextView) ViewUtil.findViewById(this, R.id.tv_rl);
        tvAuth = (TextView) ViewUtil.findViewById(this, R.id.tv_auth);
        tvRecharge = (TextView) ViewUtil.findViewById(this, R.id.tv_recharge);
        tvUseCar = (TextView) ViewUtil.findViewById(this, R.id.tv_usecar);
    }

    /**
     * Sizes are in dip, not sp, so a value of 14 means 14dp whatever the user's font scale.
     */
    public void setTextSize(int textSize){
        tvRL.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
        tvAuth.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
        tvRecharge.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
        tvUseCar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
    }

    public void setImageViewBackgroudColor(int backgroudColor){
        ivRL.setBackgroundColor(backgroudColor);
        ivAuth.setBackgroundColor(backgroudColor);
        ivRecharge.setBackgroundColor(backgroudColor);
        ivUseCar.setBackgroundColor(backgroudColor);
    }

    public void setSelectedDrawable(int drawable){
        this.drawable = drawable;
    }

    /**
     * Position 1 animates the second icon, position 2 the third, and any other value, including 0
     * or 5, is treated as the last step. The bar gets position minus one, so position 2 sets
     * progress 1.
     */
    public void selected(int position){
        pb_auth.setProgress(position-1);
        requestLayout();

        // The cast needs the resource set by setSelectedDrawable to be an animation-list, and that
        // call must come before this one.
        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(drawable);
        if(position==1){
            ivRL.setImageResource(R.drawable.authenticationed);
            ivAuth.setImageDrawable(animationDrawable);
            ivRecharge.setImageResource(R.drawable.auth_step_undone);
            ivUseCar.setImageResource(R.drawable.auth_step_undone);
        } else if(position==2){
            ivRL.setImageResource(R.drawable.authenticationed);
            ivAuth.setImageResource(R.drawable.authenticationed);
            ivRecharge.setImageDrawable(animationDrawable);
            ivUseCar.setImageResource(R.drawable.auth_step_undone);
        }else {
            ivRL.setImageResource(R.drawable.authenticationed);
            ivAuth.setImageResource(R.drawable.authenticationed);
            ivRecharge.setImageResource(R.drawable.authenticationed);
            ivUseCar.setImageDrawable(animationDrawable);
        }
        // start() does nothing on an animation that is already running, so it is stopped first to
        // make it restart from its first frame.
        if (animationDrawable.isRunning()){
            animationDrawable.stop();
        }
        animationDrawable.start();
    }
}
