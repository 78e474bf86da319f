/*
 * Shows a list of LocalTrip rides in a RecyclerView. For each row the adapter inflates
 * item_journey and passes the item at that position to the holder's bindData, which fills five
 * views that ButterKnife binds. bindData picks an icon and header depending on whether BikeManager
 * reports the billing code as single-bike. It then builds two-line styled duration and distance
 * labels through makeFirstLineFont and makeSecondLineFont, and sets the bike number.
 */
package com.renladex.bike.ui.bike.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.model.LocalTrip;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.TimeUtil;

/**
 * getItem and context come from BaseRecyclerViewAdapter, which holds the LocalTrip items.
 */
public class RouteAdapter extends BaseRecyclerViewAdapter<LocalTrip, RouteAdapter.ViewHolder> {
  public RouteAdapter(Context context) {
    super(context);
  }

  @Override public void onBindViewHolderImp(ViewHolder holder, int position) {
    holder.bindData(getItem(position));
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Passing false keeps the row detached: the parent only supplies layout params, and
    // RecyclerView attaches the view itself.
    return new ViewHolder(LayoutInflater.from(context)
        .inflate(R.layout.item_journey, parent, false));
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.tv_bikeway) TextView bikeWay;
    @BindView(R.id.tv_bike_time) TextView time;
    @BindView(R.id.tv_bike_distance) TextView distance;
    @BindView(R.id.iv_bike_way) ImageView ivBikeWay;
    @BindView(R.id.tv_bike_no) TextView tvBikeNo;

    public ViewHolder(View itemView) {
      super(itemView);
      // The @BindView fields stay null until this call fills them through the generated binding.
      ButterKnife.bind(this, itemView);
    }

    public void bindData(LocalTrip localTrip) {
      // Both branches build the header as the chosen label, a "|" separator, then the start time
      // formatted as yyyy-MM-dd HH:mm:ss.
      if (BikeManager.getInstance().isSingleBike(localTrip.billingCode)) {
        ivBikeWay.setImageResource(R.drawable.my_order_single_bike_icon);
        bikeWay.setText(itemView.getContext().getString(R.string.P2_3_S1_1) +"|"+ TimeUtil.getFormattedTime(localTrip.startTime, "yyyy-MM-dd HH:mm:ss"));
      } else {
        ivBikeWay.setImageResource(R.drawable.my_order_package_bike_icon);
        bikeWay.setText(itemView.getContext().getString(R.string.P2_3_S1_6) +"|"+TimeUtil.getFormattedTime(localTrip.startTime, "yyyy-MM-dd HH:mm:ss"));
      }
      // The parsed end time minus the parsed start time gives milliseconds, narrowed to int.
      // Integer division runs before the +1, so 90,000 ms gives 90000/1000/60 = 1 and then 2, and
      // 59,999 ms gives 0 and then 1.
      int millis = ((int) (TimeUtil.getMillis(localTrip.endTime) - TimeUtil.getMillis(localTrip.startTime)));
      // Ride duration in minutes, rounded up by one
      SpannableStringBuilder ss =
          makeFirstLineFont(millis / 1000 / 60 + 1 + "", itemView.getContext().getString(
              R.string.minute))
              .append("\n")
              .append(makeSecondLineFont(time.getContext()
              .getResources()
              .getString(R.string.P2_3_S1_3)));
      time.setText(ss);

      // The distance string is shown as stored, followed by the meter unit, with no conversion.
      SpannableStringBuilder spannableStringBuilder =
          makeFirstLineFont(localTrip.distance, itemView.getContext().getString(R.string.meter))
              .append("\n")
              .append(makeSecondLineFont(itemView.getResources().getString(R.string.P2_3_S1_4)));
      distance.setText(spannableStringBuilder);

      // The bike number follows its label after a single space.
      tvBikeNo.setText(itemView.getResources().getString(R.string.P2_3_S1_2) + " " + localTrip.bikeNo);
    }

    /**
     * The number comes first, in the custom typeface at size argument 28, then the unit at
     * text_assist_1 pixel size. Both parts share the fixed color 0xFF000000.
     */
    private SpannableStringBuilder makeFirstLineFont(String num, String text) {
      Spannable spannable = SpanableUtil.createCustomTypeface(itemView.getContext(),28, num);
      spannable.setSpan(new ForegroundColorSpan(0xFF000000), 0, num.length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      SpannableString spannableString = new SpannableString(text);
      // With dip set to false, the size is read as raw pixels, which matches
      // getDimensionPixelSize.
      spannableString.setSpan(new AbsoluteSizeSpan(itemView.getContext()
          .getResources()
          .getDimensionPixelSize(R.dimen.text_assist_1), false), 0, text.length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannableString.setSpan(new ForegroundColorSpan(0xFF000000), 0, text.length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      return new SpannableStringBuilder().append(spannable)
          .append(spannableString);
    }

    /**
     * Builds the caption under the value at text_assist_1 size, in the text_light_purple color.
     */
    private SpannableString makeSecondLineFont(String text) {
      SpannableString spannableString = new SpannableString(text);
      spannableString.setSpan(new AbsoluteSizeSpan(itemView.getContext()
          .getResources()
          .getDimensionPixelSize(R.dimen.text_assist_1), false), 0, text.length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannableString.setSpan(new ForegroundColorSpan(itemView.getContext()
          .getResources()
          .getColor(R.color.text_light_purple)), 0, text.length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      return spannableString;
    }
  }
}
