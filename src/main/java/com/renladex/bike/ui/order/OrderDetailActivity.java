/*
 * Shows one finished bike order. launchForm stores an Order.Item in the intent, and onCreate reads
 * it back and binds the views through ButterKnife. It then either fills the views in initView or
 * closes the screen when the extra is missing. initView writes the icon, type, bike code, status,
 * price, ride time, distance, order number, time range and service phone, then adds one row view
 * per bill. makeFirstLineFont and makeSecondLineFont build the styled two-line text for price and
 * time, and gotoTripDetail relies on onCreate having set order.
 */
package com.renladex.bike.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.bike.PackageBikeOrderView;
import com.renladex.bike.ui.bike.RouteDetailActivity;
import com.renladex.bike.ui.bike.SingleBikeOrderView;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.user.JourneyActivity;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.TimeUtil;
import com.renladex.bike.util.Util;

public class OrderDetailActivity extends BaseUiActivity {

    /**
     * Intent extra key that launchForm writes and onCreate reads; both must use this same
     * constant.
     */
    private static final String ORDER = "ORDER";

    @BindView(R.id.iv_icon)
    ImageView ivIcon;

    @BindView(R.id.tv_bike_type)
    TextView tvBikeType;

    @BindView(R.id.tv_bikeno)
    TextView tvBikeNo;

    @BindView(R.id.tv_order_abnormal_finish)
    TextView orderAbnormalFinish;

    @BindView(R.id.tv_price)
    TextView tvOrderPrice;

    @BindView(R.id.tv_time)
    TextView tvBikeTime;

    @BindView(R.id.tv_distance)
    TextView tvBikeDistance;

    @BindView(R.id.tv_order_no)
    TextView tvOrderNo;

    @BindView(R.id.tv_order_start_end)
    TextView tvOrderStartEnd;

    @BindView(R.id.ll_content)
    LinearLayout llContent;

    @BindView(R.id.tv_tel)
    TextView tvTel;

    /**
     * Set in onCreate from the intent; initView and gotoTripDetail read it with no null check,
     * relying on onCreate having finished the screen when it was missing.
     */
    Order.Item order;

    /**
     * onCreate reads this back with getSerializableExtra, so the order is passed to putExtra as a
     * Serializable value under ORDER.
     */
    public static void launchForm(Context context, Order.Item order) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra(ORDER, order);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_detail);
        navigationBar.setTitleText("订单详情");
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout, and must precede initView, which writes to every bound field.
        ButterKnife.bind(this);

        order = (Order.Item) getIntent().getSerializableExtra(ORDER);

        if (order != null) {
            initView();
        } else {
            // With no order there is nothing to display, so the screen closes instead of showing
            // empty views.
            finish();
        }

    }
    /**
     * No trips means the click does nothing; several trips open the journey list for the whole
     * order; exactly one opens that trip's route, passing trip id and order id as strings.
     */
    @OnClick(R.id.tv_tripdetail)
    public void gotoTripDetail(){
        if (order.trips == null || order.trips.size() == 0){
            return;
        }else if (order.trips.size() > 1){
            JourneyActivity.launchForm(this, order.id + "");
        }else {
            RouteDetailActivity.launchForm(this, order.trips.get(0).id + "", order.id + "");
        }
    }

    private void initView() {

        // orderIsSingleBike picks both this icon and the type string built below.
        ivIcon.setImageResource(BikeManager.orderIsSingleBike(order) ? R.drawable.order_detail_single_icon : R.drawable.order_detail_package_icon);

        String bikeKind;
        // Only a bikeKind of 2 selects the Bluetooth label; every other value, including 0, gets
        // the scan label.
        if (order.bikeKind == 2){
            bikeKind = getString(R.string.order_detail_bluetooth_bike);
        }else {
            bikeKind = getString(R.string.order_detail_scan_bike);
        }
        tvBikeType.setText(getString(BikeManager.orderIsSingleBike(order) ? R.string.orderlist_detail_type_single : R.string.orderlist_detail_type_package, bikeKind));
        tvBikeNo.setText(getString(R.string.order_detail_bike_no, order.bikeCode));

        // closedNotes equal to "Admin" in any letter case marks an abnormal finish in red; null or
        // any other value shows as completed, and calling equalsIgnoreCase on the literal keeps a
        // null closedNotes from throwing.
        if ("Admin".equalsIgnoreCase(order.closedNotes)) {
            orderAbnormalFinish.setText("订单异常结束");
            orderAbnormalFinish.setTextColor(getResources().getColor(R.color.text_red));
        } else {
            orderAbnormalFinish.setText("订单已完成");
            orderAbnormalFinish.setTextColor(getResources().getColor(R.color.text_white));
        }

        // The amount is formatted by NumericUtil.doubleRemovedTrailZero and followed by its unit,
        // and the price hint goes on a second line.
        tvOrderPrice.setText(makeFirstLineFont(NumericUtil.doubleRemovedTrailZero(order.getActualAmount()), getString(R.string.liandou)).append("\n").append(makeSecondLineFont(getString(R.string.order_detail_price_hint))));

        // Ride time in milliseconds from startedAt to completedAt; both must be non-null.
        long bikeTime = order.completedAt.getMillis() - order.startedAt.getMillis();
        // A started minute counts as a full one: 61000 ms is about 1.017 minutes and ceil gives 2.
        int min = (int)Math.ceil(bikeTime / 1000.0 / 60.0);

        // Under an hour min % 60 equals min, so only minutes show; 125 minutes gives 2 hours plus
        // 5 minutes, while 120 gives 2 hours with the minute part replaced by an empty string.
        if (min < 60){
            tvBikeTime.setText(makeFirstLineFont("" + min % 60,  "分钟").append("\n").append(makeSecondLineFont("骑行时长")));
        }else {
            tvBikeTime.setText(makeFirstLineFont("" + min / 60,  getString(R.string.hour))
                    .append(min % 60 == 0 ? "" : makeFirstLineFont("" + min % 60, "分钟")).append("\n").append(makeSecondLineFont("骑行时长")));
        }

        // Distance shows the getDistance value with the meter unit and, unlike price and time, has
        // no second caption line.
        tvBikeDistance.setText(makeFirstLineFont("" + order.getDistance(), getString(R.string.meter)));
        tvOrderNo.setText(getString(R.string.order_detail_order_no, order.id));
        // Both ends use the same full date-time pattern and are joined by the Chinese word for
        // "to".
        tvOrderStartEnd.setText(getString(R.string.order_detail_start_end, TimeUtil.getFormattedTime(order.startedAt, "yyyy-MM-dd HH:mm:ss") + " 至 " + TimeUtil.getFormattedTime(order.completedAt, "yyyy-MM-dd HH:mm:ss")));

        // The phone number comes from the app settings singleton, not from the order.
        tvTel.setText(AppSettings.getInstance().getAppSettings().tel);

        // One row per bill is appended in list order; non-single billing codes get a package view,
        // and single-bike rows also receive the whole order. order.bills must be non-null or the
        // loop throws.
        for (Order.Bill bill: order.bills){
            if (!BikeManager.billingCodeIsSingleBike(bill.billingCode)) {
                PackageBikeOrderView packageBikeOrderView = new PackageBikeOrderView(this);
                packageBikeOrderView.bindData(bill);
                llContent.addView(packageBikeOrderView);
            } else {
                SingleBikeOrderView singleBikeOrderView = new SingleBikeOrderView(this);
                singleBikeOrderView.bindData(bill, order);
                llContent.addView(singleBikeOrderView);
            }
        }
    }

    @OnClick(R.id.rl_tel)
    public void callService(){
        Util.callServiceTel(this);
    }

    /**
     * Returns a builder so callers can append more text: the number gets SpanableUtil's custom
     * typeface at 32 plus white, and the unit gets the text_assist_1 size in pixels (false means
     * not dip) plus white.
     */
    private SpannableStringBuilder makeFirstLineFont(String num, String text){
        Spannable s1 = SpanableUtil.createCustomTypeface(getContext(), 32, num);
        // -1 is opaque white
        s1.setSpan(new ForegroundColorSpan(-1), 0, num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString s2 = new SpannableString(text);
        s2.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.text_assist_1), false), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s2.setSpan(new ForegroundColorSpan(-1), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new SpannableStringBuilder().append(s1).append(s2);
    }

    /**
     * Caption style for the second line: text_assist_1 size in dark purple, covering the whole
     * string.
     */
    private SpannableString makeSecondLineFont(String text){
        SpannableString s = new SpannableString(text);
        s.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.text_assist_1), false), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_dark_purple)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
