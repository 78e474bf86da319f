/*
 * Builds a list of nearby bikes inside a framed layout, one inflated row per bike showing its
 * code, a battery icon and percentage, and its distance from the user. Each constructor inflates
 * the container layout and binds mLLContainer through initView, so updateItems can fill it
 * afterwards. updateItems clears the container and asks buildItem for each row. A click listener
 * set with setOnItemClick is read only while rows are built, so it must be set before updateItems
 * for the rows' check buttons to respond.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.util.NumericUtil;
import com.bratarel.loginlib.util.ListUtil;

import java.util.List;
import java.util.Locale;

public class HomeAroundBike extends FrameLayout {

    private Context                         mContext;
    /**
     * Null until setOnItemClick is called; while it stays null, built rows get no button listener.
     */
    private View.OnClickListener            mItemClickListener;
    @BindView(R.id.llContainer) LinearLayout mLLContainer;

    public HomeAroundBike(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public HomeAroundBike(@NonNull Context context,
                          @Nullable AttributeSet attrs) {
        super(context,
              attrs);
        initView(context);
    }

    public HomeAroundBike(@NonNull Context context,
                          @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        super(context,
              attrs,
              defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomeAroundBike(@NonNull Context context,
                          AttributeSet attrs,
                          @AttrRes int defStyleAttr,
                          @StyleRes int defStyleRes) {
        super(context,
              attrs,
              defStyleAttr,
              defStyleRes);
        initView(context);
    }

    /**
     * Inflates the container layout attached to this view before binding, because ButterKnife can
     * only find llContainer once it is in the hierarchy.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext)
                      .inflate(R.layout.layout_home_around_bike,
                               this);
        ButterKnife.bind(this,
                         this);
    }

    /**
     * Each call replaces every existing row, so a max of zero or less leaves the container empty.
     */
    public void updateItems(List<AroundBikeInfo> bikes,
                            int max) {
        mLLContainer.removeAllViews();
        if (!ListUtil.isEmpty(bikes) && max > 0) {
            // The index counts skipped entries too, so with max 3 and one null entry among the
            // first three, only two rows are shown.
            for (int i = 0; i < bikes.size() && i < max; i++) {
                AroundBikeInfo info = bikes.get(i);
                // Entries without a bike are skipped because buildItem reads fields of info.bike
                // directly.
                if (info == null || info.bike == null) {
                    continue;
                }
                View view = buildItem(info,
                                      i);
                mLLContainer.addView(view);
            }
        }
    }

    private View buildItem(AroundBikeInfo info,
                           int position) {

        View view = LayoutInflater.from(getContext())
                                  .inflate(R.layout.item_around_bike,
                                           null);
        // The tag carries the bike info, so the listener, which gets this row view, can read it
        // back with getTag.
        view.setTag(info);
        Bike bike = info.bike;

        // Colours alternate by source index, not by rows actually added, so a skipped entry can
        // leave two neighbouring rows with the same colour.
        if (position % 2 == 0) {
            view.setBackgroundColor(getResources().getColor(R.color.bg_content_white));
        } else {
            view.setBackgroundColor(getResources().getColor(R.color.around_bike_item_bg_color));
        }

        TextView tvBikeCode = (TextView) view.findViewById(R.id.tvBikeCode);
        tvBikeCode.setText(bike.code);

        int batteryQuantity = bike.powerBattery;
        ImageView ivBattery = (ImageView) view.findViewById(R.id.ivBattery);

        int resBattery;
        // Zero has its own icon; above that the ranges are upper-inclusive, e.g. 30 gives
        // battery_1, 31 gives battery_2, and 100 falls through to battery_5.
        if (batteryQuantity == 0) {
            resBattery = R.drawable.battery_6;
        } else if (batteryQuantity > 0 && batteryQuantity <= 30) {
            resBattery = R.drawable.battery_1;
        } else if (30 < batteryQuantity && batteryQuantity <= 50) {
            resBattery = R.drawable.battery_2;
        } else if (50 < batteryQuantity && batteryQuantity <= 80) {
            resBattery = R.drawable.battery_3;
        } else if (80 < batteryQuantity && batteryQuantity <= 99) {
            resBattery = R.drawable.battery_4;
        } else {
            resBattery = R.drawable.battery_5;
        }
        ivBattery.setImageResource(resBattery);

        TextView tvBattery = (TextView) view.findViewById(R.id.tvBattery);
        String strBattery = String.format(Locale.getDefault(),
                                          "%d%%",
                                          batteryQuantity);

        tvBattery.setText(strBattery);
        TextView tvDistance = (TextView) view.findViewById(R.id.tvDistance);

        String strDistance;
        // The absolute value is used, so a negative distance is shown the same as a positive one.
        float distance = Math.abs(info.distanceByMe);
        // Below 1000 the value is shown in meters; from 1000 up it is divided into kilometers,
        // e.g. 1500 becomes 1.5 before NumericUtil formats it.
        if (distance < 1000) {

            String dis1 = NumericUtil.doubleWithNoTrailZero(distance);
            String dis2 = NumericUtil.doubleRemovedTrailZero(dis1);
            strDistance = String.format(Locale.getDefault(),
                                        "%s%s",
                                        dis2,
                                        getResources().getString(R.string.meter));
        } else {
            float kiloDis = distance / 1000;
            String dis1 = NumericUtil.doubleWithOneTrailZero(kiloDis);
            String dis2 = NumericUtil.doubleRemovedTrailZero(dis1);
            strDistance = String.format(Locale.getDefault(),
                                        "%s%s",
                                        dis2,
                                        getResources().getString(R.string.kilometer));
        }
        tvDistance.setText(strDistance);

        if (mItemClickListener != null) {
            TextView btnCheck = (TextView) view.findViewById(R.id.btnCheck);
            // The lambda hands the whole row view to the listener rather than the button, so the
            // tagged info is reachable.
            btnCheck.setOnClickListener(v -> mItemClickListener.onClick(view));
        }
        return view;
    }

    /**
     * Affects only rows built by later updateItems calls; rows already shown keep their old
     * wiring.
     */
    public void setOnItemClick(OnClickListener l) {
        mItemClickListener = l;
    }

    /**
     * Plain holder pairing a bike with its two distances; buildItem displays only distanceByMe.
     */
    public static class AroundBikeInfo {
        public Bike  bike;
        //距离自行车
        public float distanceByBike;
        //距离我的位置
        public float distanceByMe;

        public AroundBikeInfo(Bike bike,
                              float distanceByBike,
                              float distanceByMe) {
            this.bike = bike;
            this.distanceByBike = distanceByBike;
            this.distanceByMe = distanceByMe;
        }
    }
}
