package com.renladex.bike.ui.weight;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * An overlay holding the given layout, rolled up (hidden) at first. Each pull on the rope
 * (onRopeClick) lets it down or rolls it up again.
 */
public class CurtainView extends FrameLayout {

    public CurtainView(Context context, @LayoutRes int layoutRes) {
        super(context);
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        setVisibility(GONE);
    }

    public void onRopeClick() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
