/*
 * A LinearLayout that inflates the package-ride order layout into itself and fills it from an
 * Order.Bill. Every constructor stores the context and calls initView, which inflates the layout
 * and binds the fields; bindData needs that binding to have happened first. bindData writes the
 * order number, the start and stop times, the billing rule name and the amounts. It shows the
 * discount and coupon rows only when their values are nonzero. Tapping the coupon row opens
 * MyRideTicketActivity.
 */
package com.renladex.bike.ui.bike;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.MyRideTicketActivity;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.TimeUtil;

public class PackageBikeOrderView extends LinearLayout {

	@BindView(R.id.tv_orderno)
	TextView orderNo;

	@BindView(R.id.tv_start_time)
	TextView tvStartTime;
	@BindView(R.id.tv_finish_time)
	TextView tvEndTime;
	@BindView(R.id.tv_order_realprice)
	TextView realPrice;
	@BindView(R.id.rl_privilege)
	View privilegeParent;
	@BindView(R.id.rl_ticket_deduction)
	View tickDeductionParent;
	@BindView(R.id.tv_package_time_type)
	TextView tvPackageTimeType;
	@BindView(R.id.tv_orderdetail_actualprice)
	TextView tvActualprice;
	@BindView(R.id.tv_ticket_deduction)
	TextView tvTicketDeduction;
	@BindView(R.id.tv_privilege)
	TextView tvPrivilege;
	@BindView(R.id.tv_finish)
	TextView tvBikeFinishTitle;

	/**
	 * Set by every constructor and read by the deduction row's click handler.
	 */
	Context mContext;


	public PackageBikeOrderView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public PackageBikeOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public PackageBikeOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initView();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public PackageBikeOrderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mContext = context;
		initView();
	}

	private void initView() {
		// Inflating with this as the root attaches the layout's children to this view, so
		// ButterKnife.bind(this, this) can find them inside it.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_package_bike_order, this);
		ButterKnife.bind(this, this);
	}

	public void bindData(Order.Bill bill) {
		// The bill id fills the format argument of the order-number string resource.
		orderNo.setText(getContext().getString(R.string.P1_4_S1_4, bill.id));
		tvStartTime.setText(TimeUtil.getFormattedTime(bill.startedAt, "yyyy-MM-dd HH:mm:ss"));
		tvEndTime.setText(TimeUtil.getFormattedTime(bill.stoppedAt, "yyyy-MM-dd HH:mm:ss"));
		// The title uses the same actualAmount value as the price line built below.
		tvBikeFinishTitle.setText(String.format("包车骑行，消费%s联豆", NumericUtil.doubleRemovedTrailZero(bill.actualAmount)));
		// The rule name comes from the billing rules held by MainActivity's instance, matched by
		// the bill's billingCode. This needs that instance to exist and its rules to be loaded.
		tvPackageTimeType.setText(RentalBillingRules.getRentalBillingRule(MainActivity.getInstance().getRentaBillingRules().items, bill.billingCode).name);

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (bill.usedSeasonTicket) {
			// The text "icon " has five characters. The span covers indices 0 to 4, so the image
			// replaces the word and the trailing space separates it from the amount.
			SpannableString imageSpan = new SpannableString("icon ");
			imageSpan.setSpan(SpanableUtil.createCenterImageSpan(getContext(),R.drawable.confirm_season_ticks_icon), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(imageSpan);
		}
		// The amount is drawn at text size 24, followed by the unit string in normal size.
		ssb.append(SpanableUtil.creaetTextSizeSpanable(24, NumericUtil.doubleRemovedTrailZero(bill.actualAmount)));
		ssb.append(getContext().getString(R.string.liandou));
		tvActualprice.setText(ssb);

		// This row shows the bill's amount before deductions, while tvActualprice shows
		// actualAmount.
		realPrice.setText(NumericUtil.doubleRemovedTrailZero(bill.amount) + getContext().getString(R.string.liandou));

		// A zero discount hides the row. Otherwise, a discount of 3 shows a minus sign, then the
		// formatted 3, then the unit string.
		if (bill.discount == 0) {
			privilegeParent.setVisibility(View.GONE);
		} else {
			privilegeParent.setVisibility(View.VISIBLE);
			tvPrivilege.setText("-" + NumericUtil.doubleRemovedTrailZero(bill.discount) + getContext().getString(R.string.liandou));
		}

		if (bill.coupon == 0) {
			tickDeductionParent.setVisibility(View.GONE);
		} else {
			tickDeductionParent.setVisibility(View.VISIBLE);
			tvTicketDeduction.setText("-" + NumericUtil.doubleRemovedTrailZero(bill.coupon) + getContext().getString(R.string.liandou));
		}
		// The listener is attached even when the row is GONE, but a hidden row receives no taps.
		// It uses the context that the constructor stored.
		tickDeductionParent.setOnClickListener(v -> {
			MyRideTicketActivity.launchFrom(mContext, 1);
		});
	}

}
