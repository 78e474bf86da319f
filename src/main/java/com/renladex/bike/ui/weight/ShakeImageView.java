/*
 * A task posted from each constructor sets the view's top margin to minus 0.26666668 times the
 * screen width, pulling the view upward inside its LinearLayout parent.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.renladex.bike.ui.MainActivity;
import com.bratarel.loginlib.util.DimenUtil;

public class ShakeImageView extends AppCompatImageView {

    public ShakeImageView(Context context) {
        super(context);
        initView();
    }

    public ShakeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShakeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        this.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = new DisplayMetrics();
                // Fallback of 320 dp in pixels when no MainActivity instance or window manager is
                // available; otherwise the real display width replaces it.
                int width = DimenUtil.dpToPx(getContext(), 320f);
                if (MainActivity.getInstance() != null && MainActivity.getInstance().getWindowManager() != null) {
                    MainActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    width = dm.widthPixels;
                }
                // The parent must be a LinearLayout, or this cast throws ClassCastException.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
                // For example, a 1080 px wide display gives -(int)(1080 * 0.26666668) = -288 px.
                layoutParams.topMargin = -(int) (width * 0.26666668f);
                setLayoutParams(layoutParams);
            }
        });
    }
}
