/*
 * Renders completed orders as list rows and opens OrderDetailActivity for the row that is tapped.
 * The adapter inflates item_order rows and hands each Order.Item to ViewHolder.bindData, which
 * keeps the item for clicks and fills the texts. These are the total of the bills, the ride time
 * from start to completion in whole minutes rounded up, the summed trip distance, and a status
 * that turns red when the order was closed by admin. makeFirstLineFont and makeSecondLineFont
 * build each two-line value: a large number with its unit above a small label.
 */
package com.renladex.bike.ui.order;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.TimeUtil;

public class OrderAdapter extends BaseRecyclerViewAdapter<Order.Item, OrderAdapter.ViewHolder> {
  public OrderAdapter(final Context context) {
    super(context);
    // Clicks reported by the base adapter's item listener open the detail screen for the item at
    // that position.
    setOnItemClickListener(pos -> {
      OrderDetailActivity.launchForm(context,getItem(pos));
    });
  }

  @Override public void onBindViewHolderImp(ViewHolder holder, int position) {
    holder.bindData(getItem(position));
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_order, null));
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.tv_order_no) TextView tvOrderNo;
    @BindView(R.id.tv_price) TextView tvPrice;
    @BindView(R.id.tv_bike_time) TextView tvBikeTime;
    @BindView(R.id.tv_bike_distance) TextView tvBikeDistance;
    @BindView(R.id.tv_bike_type) TextView tvBikeType;
    @BindView(R.id.iv_icon) ImageView ivIcon;
    @BindView(R.id.tv_order_status) TextView tvOrderStatus;
    @BindView(R.id.tv_finish_time) TextView tvBikeFinishTime;
    /**
     * The item bound last; viewMore sends this one, so a reused holder opens the order it
     * currently shows.
     */
    private Order.Item order;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    @OnClick({ R.id.tv_view_more, R.id.rl_order }) public void viewMore() {
      OrderDetailActivity.launchForm(itemView.getContext(), order);
    }

    /**
     * Expects item.bills, item.trips, startedAt and completedAt to be non-null, since they are
     * looped over or dereferenced without checks; the activity asks for bills and trips in its
     * request.
     */
    public void bindData(Order.Item item) {
      order = item;
      tvOrderNo.setText(
              itemView.getContext().getString(R.string.order_list_orderno, item.id));
      ivIcon.setImageResource(BikeManager.orderIsSingleBike(item) ? R.drawable.my_order_single_bike_icon:R.drawable.my_order_package_bike_icon);

      // bikeKind 2 picks one kind label and any other value picks the other; the kind is then
      // inserted into the single or package type text.
      String bikeKind = itemView.getContext().getString(item.bikeKind == 2 ? R.string.orderlist_bike_type_blulettoth:R.string.orderlist_bike_type_scan);
      String bikeType = itemView.getContext().getString(BikeManager.orderIsSingleBike(item) ? R.string.orderlist_bike_type_single:R.string.orderlist_bike_type_package,bikeKind);
      tvBikeType.setText(bikeType);

      // Price is the sum of each bill's actualAmount, so bills of 1.5 and 2 give 3.5, which is
      // printed through NumericUtil.doubleRemovedTrailZero.
      double price = 0;
      for (Order.Bill b: item.bills) {
        price += b.actualAmount;
      }
      tvPrice.setText(makeFirstLineFont(NumericUtil.doubleRemovedTrailZero(price),itemView.getContext().getString(R.string.liandou)).append("\n").append(makeSecondLineFont("订单消费")));


      long time = item.completedAt.getMillis() - item.startedAt.getMillis();
      // Distance is the int sum of all trip distances, shown with the meter unit.
      int distance = 0;
      for (Order.Trip t : item.trips) {
        distance += t.distance;
      }

      // Minutes round up: 3,661,000 ms is 61.02 minutes, giving 62, shown as 1 hour and 2 minutes;
      // 7,200,000 ms gives 120, shown as 2 hours with no minute part.
      int timeMinute = (int) Math.ceil(time / 1000.0 / 60);
      if (timeMinute/60 > 0) {
        tvBikeTime.setText(makeFirstLineFont(timeMinute / 60 + "",itemView.getContext().getString(R.string.hour))
                .append(timeMinute % 60 == 0?"":makeFirstLineFont(timeMinute % 60 + "", "分钟")).append("\n")
                .append(makeSecondLineFont("骑行时长"))
            );
      } else {
        // Under an hour, timeMinute % 60 is timeMinute itself, so 45 stays 45, and a zero-length
        // ride shows 0 minutes.
        tvBikeTime.setText(makeFirstLineFont(timeMinute % 60 + "", "分钟").append("\n")
            .append(makeSecondLineFont("骑行时长")));
      }

      tvBikeDistance.setText(
          makeFirstLineFont(distance + "",itemView.getContext().getString(R.string.meter)).append("\n")
              .append(makeSecondLineFont("骑行距离")));
      // A closedNotes value equal to admin in any letter case marks an abnormal end; a null note
      // counts as a normal completion.
      boolean isFromAdmin = order.closedNotes != null && "admin".equals(order.closedNotes.toLowerCase());
      tvOrderStatus.setTextColor(itemView.getContext().getResources().getColor(isFromAdmin?R.color.text_red: R.color.text_black));
      tvOrderStatus.setText(isFromAdmin? "订单异常结束":"订单已完成");
      tvBikeFinishTime.setText(tvBikeFinishTime.getContext().getString(R.string.order_list_complete,TimeUtil.getFormattedTime(order.completedAt,"yyyy-MM-dd HH:mm:ss")));
    }

    /**
     * Returns a builder so callers can keep appending the line break and the label line.
     */
    private SpannableStringBuilder makeFirstLineFont(String number, String unit) {
      Spannable spnNumber =
              SpanableUtil.createCustomTypeface(itemView.getContext(), 28, number);
      int color = Color.BLACK;
      spnNumber.setSpan(new ForegroundColorSpan(color), 0, number.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      // 单位字体大小+颜色
      SpannableString spnUnit = new SpannableString(unit);
      // AbsoluteSizeSpan with dip set to false takes pixels, which matches getDimensionPixelSize
      // here.
      int textSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.text_assist_1);
      color = Color.BLACK;
      spnUnit.setSpan(new AbsoluteSizeSpan(textSize, false), 0, unit.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spnUnit.setSpan(new ForegroundColorSpan(color), 0, unit.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      // Unite
      SpannableStringBuilder ssb = new SpannableStringBuilder();
      ssb.append(spnNumber);
      ssb.append(spnUnit);
      return ssb;
    }

    /**
     * The label line uses the same small size as the unit, but in light purple instead of black.
     */
    private SpannableString makeSecondLineFont(String unit) {
      SpannableString spnUnit = new SpannableString(unit);
      int textSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.text_assist_1);
      int color = itemView.getContext().getResources().getColor(R.color.text_light_purple);
      spnUnit.setSpan(new AbsoluteSizeSpan(textSize, false), 0, unit.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spnUnit.setSpan(new ForegroundColorSpan(color), 0, unit.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      return spnUnit;
    }
  }
}
