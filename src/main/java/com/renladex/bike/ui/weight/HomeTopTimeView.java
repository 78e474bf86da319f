/*
 * Shows a countdown-style time as separate hour, minute and second boxes with two separators and a
 * description line, wired up by ButterKnife. The host passes in already formatted strings through
 * setTime and recolours the digits and box outlines through setColor.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;

import java.util.Timer;

public class HomeTopTimeView extends LinearLayout {

    @BindView(R.id.tv_time_hour)
    TextView tvHour;
    @BindView(R.id.tv_time_min)
    TextView tvMin;
    @BindView(R.id.tv_time_sec)
    TextView tvSec;

    @BindView(R.id.tv_time_1)
    TextView time1;
    @BindView(R.id.tv_time_2)
    TextView time2;
    @BindView(R.id.tv_des)
    TextView tvDes;

    private Timer timer = new Timer();
    private static final int SEC = 900;
    private int sec = SEC;

    public HomeTopTimeView(Context context) {
        super(context);
        init();
    }

    public HomeTopTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeTopTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = 21)
    public HomeTopTimeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Orientation is set and the layout inflated before binding, because ButterKnife looks the
     * annotated views up by id inside this view.
     */
    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_topview_time, this);
        ButterKnife.bind(this,this);
    }

    /**
     * timeColor goes to the three digit boxes and both separators, and also to the outlines of the
     * digit boxes. Each box background must be a GradientDrawable for the casts below to work. The
     * stroke width is 1 pixel.
     */
    public void setColor(int timeColor , int textColor){
        tvHour.setTextColor(timeColor);
        tvMin.setTextColor(timeColor);
        tvSec.setTextColor(timeColor);
        time1.setTextColor(timeColor);
        time2.setTextColor(timeColor);

        GradientDrawable drawable = (GradientDrawable) tvHour.getBackground();
        drawable.setStroke(1, timeColor);
        GradientDrawable drawable1 = (GradientDrawable) tvMin.getBackground();
        drawable1.setStroke(1, timeColor);
        GradientDrawable drawable2 = (GradientDrawable) tvSec.getBackground();
        drawable2.setStroke(1, timeColor);
    }

    /**
     * Gives the host the description view itself, for styling that setDesText does not cover.
     */
    public TextView getDesTextView(){
        return tvDes;
    }

    public void setDesText(String desTexts){
        tvDes.setText(desTexts);
    }

    /**
     * The strings are shown as given, so any zero padding such as "05" must be done by the caller.
     */
    public void setTime(String hour, String min, String sec){
        tvHour.setText(hour);
        tvMin.setText(min);
        tvSec.setText(sec);

    }

}
