/*
 * Shows a battery level as two stacked text views: a percentage with a battery icon on its left,
 * and a status label underneath. Both are colored by level band. init builds the views, loads
 * default labels and renders the default level. setBatteryQuantity stores a new level, optionally
 * swaps the labels, and re-renders through makeBatteryDrawable, which picks the icon, color and
 * label for the level.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.util.DimenUtil;

public class BatteryView extends LinearLayout {

    private TextView batteryView;
    private TextView bottomView;

    /**
     * Initial level rendered by init. The value 2 falls in the 1–30 band, so the view starts with
     * the battery_1 icon and the low label.
     */
    private int batteryQuantity = 2;
    /**
     * Indexed 0 low, 1 mid, 2 full, and 3 for a level of exactly 0.
     */
    private String[] bottomStrs;

    enum LEVEL {LOW, MID, FULL};

    public BatteryView(Context context) {
        super(context);
        init();
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = 21)
    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Views are added top then bottom. Text sizes are read in pixels from dimension resources, so
     * no extra scaling applies. The three default labels all come from one string resource.
     */
    private void init() {

        setOrientation(LinearLayout.VERTICAL);

        batteryView = new TextView(getContext());
        batteryView.setCompoundDrawablePadding(DimenUtil.dpToPx(getContext(), 4));

        bottomView = new TextView(getContext());

        bottomView.setGravity(Gravity.CENTER);
        batteryView.setGravity(Gravity.CENTER);

        addView(batteryView);
        addView(bottomView);

        batteryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_em));
        bottomView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_assist_1));
        bottomView.setPadding(0, DimenUtil.dpToPx(getContext(), 7),0,0);
        if (bottomStrs == null) {
            bottomStrs = new String[]{
                    getResources().getString(R.string.P1_0_4_S2_6),
                    getResources().getString(R.string.P1_0_4_S2_6),
                    getResources().getString(R.string.P1_0_4_S2_6),
                    getContext().getString(R.string.zan_wuzhu_li)};
        }

        makeBatteryDrawable();
    }

    /**
     * Bands: 0 uses battery_6 in gray with label 3. 1–30 uses battery_1 with label 0. 31–50, 51–80
     * and 81–99 use battery_2, _3 and _4 in yellow_2 with label 1. Everything else, meaning 100,
     * anything above it and negatives, falls to battery_5 with label 2. For example, 45 shows
     * battery_2, yellow_2 text and "45%".
     */
    private void makeBatteryDrawable() {
        Drawable drawable = null;
        int color;
        if (batteryQuantity == 0) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.battery_6);
            color = getResources().getColor(R.color.text_gray);
            bottomView.setText(bottomStrs[3]);
        } else if (batteryQuantity > 0 && batteryQuantity <= 30) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.battery_1);
            color = Color.parseColor("#f01437");
            bottomView.setText(bottomStrs[0]);
        } else if (30 < batteryQuantity && batteryQuantity <= 50){
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.battery_2);
            color = getResources().getColor(R.color.yellow_2);
            bottomView.setText(bottomStrs[1]);
        } else if (50 < batteryQuantity && batteryQuantity <= 80){
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.battery_3);
            color = getResources().getColor(R.color.yellow_2);
            bottomView.setText(bottomStrs[1]);
        } else if (80 < batteryQuantity && batteryQuantity <= 99) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.battery_4);
            color = getResources().getColor(R.color.yellow_2);
            bottomView.setText(bottomStrs[1]);
        } else {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.battery_5);
            color = Color.parseColor("#54b690");
            bottomView.setText(bottomStrs[2]);
        }

        batteryView.setTextColor(color);
        bottomView.setTextColor(color);
        batteryView.setText(batteryQuantity + "%");
        // The icon is set only when the lookup returned a drawable; otherwise the previous icon
        // stays.
        if (drawable != null) {
            batteryView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * @param batteryQuantity 电量 0 ~ 100（未用时传0）
     * @param lowStr 电量 1 ~ 30
     * @param midStr 电量 31 ~ 99
     * @param fullStr 电量 100
     */
    public void setBatteryQuantity(int batteryQuantity, String lowStr, String midStr, String fullStr) {
        // Labels are replaced only when all three are non-null, otherwise the previous ones stay;
        // the level-0 label is always reloaded from its resource.
        this.batteryQuantity = batteryQuantity;
        if (lowStr != null && midStr != null && fullStr != null) {
            bottomStrs = new String[]{lowStr, midStr, fullStr, getContext().getString(R.string.zan_wuzhu_li)};
        }
        makeBatteryDrawable();
    }
}
