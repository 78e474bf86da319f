/*
 * A popup that shows one line of address text from the layout_home_address_tips layout. The
 * constructor inflates and binds the view first, so setAddress can be called right after
 * construction.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.bratarel.loginlib.util.DimenUtil;

public class HomeTopTipsPopWindow extends PopupWindow {

    @BindView(R.id.tv_address)
    TextView tvAddress;

    public HomeTopTipsPopWindow(Context context) {
        super(context);
        View popWindow = LayoutInflater.from(context).inflate(R.layout.layout_home_address_tips, null);
        setContentView(popWindow);
        ButterKnife.bind(this, getContentView());
        // The 206dp width becomes pixels for the screen, and the height follows the content.
        setWidth(DimenUtil.dpToPx(context, 206f));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a non-null background for outside touches to dismiss it on older
        // platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setAddress(String text) {
        tvAddress.setText(text);
    }
}
