/*
 * Shows one bike-ride bill as a card: every constructor inflates a fixed layout into this view and
 * binds its child fields, so the fields are ready before bindData is called. bindData then fills
 * the card from a bill and its item: the order number, unit price, start and stop times, ride
 * minutes, the charged and actual amounts, and optional discount and coupon rows. The item's
 * billing code, checked through BikeManager, decides whether the timeout label shows and which
 * amount sentence is used. The coupon row opens the ride-ticket screen through mContext.
 */
package com.renladex.bike.ui.bike;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.ui.MyRideTicketActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.TimeUtil;

public class SingleBikeOrderView extends LinearLayout {
    /**
     * Kept from the constructor; read only when the coupon row is clicked.
     */
    private Context mContext;
    private Activity activity;
    @BindView(R.id.tv_orderno)
    TextView orderNo;
    @BindView(R.id.tv_bike_section)
    TextView tvBikeSection;
    @BindView(R.id.tv_unit_price)
    TextView tvUnitPrice;
    @BindView(R.id.tv_bike_time)
    TextView tvBikeTime;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_real_price)
    TextView realPrice;
    @BindView(R.id.tv_actualAmount)
    TextView actualPrice;
    @BindView(R.id.tv_ticket_deduction)
    TextView tvTicketDeduction;
    @BindView(R.id.tv_privilege)
    TextView tvPrivilege;


    /**
     * Container of the coupon row. It is hidden when the coupon is zero and opens the ticket
     * screen when clicked.
     */
    @BindView(R.id.rl_ticket_deduction)
    View tickDeductionParent;
    @BindView(R.id.rl_privilege)
    View privilegeParent;

    public SingleBikeOrderView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public SingleBikeOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        initView();
    }

    public SingleBikeOrderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;

        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SingleBikeOrderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        initView();
    }

    /**
     * Inflates with this view as the parent, so the layout's children attach directly to this
     * LinearLayout. The bind must come after the inflate, because the id lookups need the inflated
     * children.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_single_bike_order, this);
        ButterKnife.bind(this, this);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Expects a non-null bill and item. The item's billingCode is checked twice, once for the
     * label and once for the amount sentence.
     */
    public void bindData(Order.Bill bill, Order.Item item) {

        if (BikeManager.getInstance().isSingleBike(item.billingCode) ){
            findViewById(R.id.tv_timeout).setVisibility(GONE);
        } else {// 包车显示超时标签
            findViewById(R.id.tv_timeout).setVisibility(VISIBLE);
        }

        orderNo.setText(getContext().getString(R.string.P1_4_S1_4, bill.id + ""));
        // The unit length is divided by 60 before formatting, so a unitLength of 1800 is shown as
        // 30.
        tvUnitPrice.setText(getContext().getString(R.string.bike_unit_price_min, NumericUtil.doubleRemovedTrailZero(bill.unitPrice), bill.unitLength/60));
        String startTime = TimeUtil.getFormattedTime(bill.startedAt, "MM-dd HH:mm:ss");
        String stopTime = TimeUtil.getFormattedTime(bill.stoppedAt, "MM-dd HH:mm:ss");
        tvBikeSection.setText(startTime + "~" + stopTime);

        // When a season ticket was used, an image span covers the four letters of "icon". The
        // trailing space stays as a gap before the amount. With EXCLUSIVE_EXCLUSIVE, text appended
        // later does not extend the image span.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (bill.usedSeasonTicket) {
            final int startIndex = 0;
            final int endIndex = 4;
            SpannableString spanString = new SpannableString("icon ");
            spanString.setSpan(SpanableUtil.createCenterImageSpan(getContext(), R.drawable.confirm_season_ticks_icon), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(spanString);
        }
        ssb.append(SpanableUtil.creaetTextSizeSpanable(24, NumericUtil.doubleRemovedTrailZero(bill.actualAmount)));
        ssb.append(getContext().getString(R.string.liandou));

        actualPrice.setText(ssb);
        // realPrice shows the full bill amount, while actualPrice above shows the amount actually
        // charged.
        realPrice.setText(NumericUtil.doubleRemovedTrailZero(bill.amount) + getContext().getString(R.string.liandou));
        if (BikeManager.getInstance().isSingleBike(item.billingCode) ) {// 单次骑行
            tvAmount.setText(String.format("单次骑行，消费%s联豆", NumericUtil.doubleRemovedTrailZero(bill.actualAmount)));
        } else {// 包车
            tvAmount.setText(String.format("包车超时，消费%s联豆", NumericUtil.doubleRemovedTrailZero(bill.actualAmount)));
        }

        // 骑行时长
        /**
         bill.stoppedAt  账单的结束时间
         bill.startedAt  账单的开始时间
         参考公式:
         Counting (minutes) = ROUNDUP(number of sec/60)
         */
        double tempTime = (TimeUtil.getMillis(bill.stoppedAt) - TimeUtil.getMillis(bill.startedAt)) / 1000l / 60.0;
        // The millisecond difference is divided by 1000L as a long first, so fractions of a second
        // are dropped before rounding up. For example, 61000 ms gives 61 s and about 1.02 minutes,
        // which rounds up to 2. A difference of 60999 ms gives 60 s and exactly 1.0, which stays
        // 1.
        long bikeTime = (long) Math.ceil(tempTime);
        tvBikeTime.setText(getResources().getString(R.string.min, bikeTime));
        // The exact comparison with 0d means any non-zero discount, however small, shows the row.
        if (bill.discount == 0d) {
            privilegeParent.setVisibility(GONE);
        } else {
            privilegeParent.setVisibility(VISIBLE);
            tvPrivilege.setText("-" + NumericUtil.doubleRemovedTrailZero(bill.discount) + getContext().getString(R.string.liandou));
        }
        if (bill.coupon == 0d) {
            tickDeductionParent.setVisibility(GONE);
        } else {
            tickDeductionParent.setVisibility(VISIBLE);
            tvTicketDeduction.setText("-" + NumericUtil.doubleRemovedTrailZero(bill.coupon) + getContext().getString(R.string.liandou));
        }
        // Set whether or not the row is visible; a GONE row receives no clicks.
        tickDeductionParent.setOnClickListener(view -> MyRideTicketActivity.launchFrom(mContext,1));
    }
}
