/*
 * A horizontal row of three text views (price, distance, time) with a vertical separator line. It
 * can be filled two ways: setText takes ready-made text and shows the separator, while
 * setDriveMessage formats numbers through GoBikeHtml string templates and hides it. init shows
 * zeros through the numeric path.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;

public class TopViewDriveMessageView extends LinearLayout {


    @BindView(R.id.tv_unit_price)
    TextView tvUnitPrice;

    @BindView(R.id.tv_distance)
    TextView tvDistance;

    @BindView(R.id.tv_time)
    TextView tvTime;

    @BindView(R.id.verticalSpLine)
    View mVSPLine;

    public TopViewDriveMessageView(Context context) {
        super(context);
        init();
    }

    public TopViewDriveMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopViewDriveMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TopViewDriveMessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    /**
     * Orientation and gravity are set on this layout itself before the layout is inflated into it
     * as children.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_drive_message, this);
        ButterKnife.bind(this, this);
        setDriveMessage(0, 0, 0);
    }


    /**
     * The int price widens to double, and sec is fixed at 0 for the four-argument form.
     */
    public void setDriveMessage(int liandou, int kilometer, int minute) {
        setDriveMessage(liandou, kilometer, minute, 0);
    }

    public void setText(CharSequence unitPrice,CharSequence distance,CharSequence time){
        tvUnitPrice.setText(unitPrice);
        tvDistance.setText(distance);
        tvTime.setText(time);
        mVSPLine.setVisibility(VISIBLE);
    }


    /**
     * The price line takes the per-hour template with TimeUtil.getHour(sec) when
     * TimeUtil.moreThanHour(sec) holds, and otherwise the per-minute one with getMin(sec); the
     * price has trailing zeros removed. A kilometer value above 10000 is integer-divided by 1000
     * for template S2_10, so 12345 becomes 12, while 10000 or less goes unchanged into S2_3.
     * minute is passed unchanged.
     */
    public void setDriveMessage(double liandou, int kilometer, int minute, int sec) {
        if (TimeUtil.moreThanHour(sec)) {
            tvUnitPrice.setText(GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_5_hour, NumericUtil.doubleRemovedTrailZero(liandou), TimeUtil.getHour(sec)));
        } else {
            tvUnitPrice.setText(GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_5, NumericUtil.doubleRemovedTrailZero(liandou), TimeUtil.getMin(sec)));
        }
        if (kilometer > 10000) {
            tvDistance.setText(GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_10, kilometer / 1000));
        } else {
            tvDistance.setText(GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_3, kilometer));
        }
        tvTime.setText(GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_4, minute));
        mVSPLine.setVisibility(GONE);
    }

}
