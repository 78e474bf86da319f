/*
 * A tappable payment-method row built from the item_pay layout, showing a label, an icon and a
 * checkbox, where a tap anywhere on the row flips the checkbox. The two setIconAndText overloads
 * fill the label and the checkbox text. One draws a given drawable to the left of the label, and
 * the other loads an image path into the separate icon view through ImageLoader. cbMethod is
 * public so a containing view can read its state and attach its own listener.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

public class PayItem extends FrameLayout {
    public CheckBox cbMethod;
    private TextView tvMethod;
    private SimpleDraweeView icon;

    public PayItem(Context context) {
        super(context);
        initView();
    }

    public PayItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PayItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PayItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView () {
        // The two-argument inflate with a non-null root attaches the layout's children to this
        // view, so the lookups below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_pay, this);
        tvMethod = (TextView) findViewById(R.id.tv_method);
        cbMethod = (CheckBox) findViewById(R.id.cb_method);
        icon = (SimpleDraweeView)findViewById(R.id.icon);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setChecked fires the checkbox's OnCheckedChangeListener just as a direct tap on
                // the box would, so an owner's listener also sees row taps.
                cbMethod.setChecked(!cbMethod.isChecked());
            }
        });
    }

    public void setchecked (boolean checked) {
        cbMethod.setChecked(checked);
    }

    public void setIconAndText (Drawable drawable, String text, String chooseText) {
        tvMethod.setText(text);
        // The drawable is sized to its intrinsic bounds and placed at the label's left; the icon
        // view is left untouched in this overload.
        tvMethod .setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        cbMethod.setText(chooseText);
    }

    public void setIconAndText (String path, String text, String chooseText) {
        tvMethod.setText(text);
        ImageLoader.displayImage(icon,path);
        cbMethod.setText(chooseText);
    }
}
