/*
 * Shows the user's ride tickets in a list, one row per RideTicketItem, with a view holder kept in
 * each row's tag so recycled rows skip findViewById. The ticket's status picks the background,
 * which time lines appear and which stamp is shown. Unused shows only the expiry time; Used shows
 * the use time, the expiry time and a used stamp; Expired shows the expiry time and an expired
 * stamp. Every row then shows the amount in a 28dp span followed by the liandou string.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.model.response.RideTicketItem;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;

import java.util.List;

public class MyRideTicketAdapter extends LLYListViewBaseAdapter {

    private Context mContext;
    private List<RideTicketItem> mItems;

    /**
     * Holds the caller's list reference; getCount and getItem check it with ListUtil.isEmpty
     * before touching it.
     */
    public MyRideTicketAdapter(Context context, List<RideTicketItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return ListUtil.isEmpty(mItems) ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return ListUtil.isEmpty(mItems) ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated, and its holder stored in the tag, only when there is no view to
        // recycle. A recycled view brings its holder back through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_ride_ticket, null);

            holder = new Holder();
            holder.ivBackground = (ImageView) convertView.findViewById(R.id.ivBackground);
            holder.tvLiandou = (TextView) convertView.findViewById(R.id.tvLiandou);
            holder.ivTicketTitle =(ImageView) convertView.findViewById(R.id.ivTicketTitle);
            holder.tvTime1 = (TextView) convertView.findViewById(R.id.tvTime1);
            holder.tvTime2 = (TextView) convertView.findViewById(R.id.tvTime2);
            holder.ivStamp = (ImageView) convertView.findViewById(R.id.ivStamp);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        RideTicketItem item = (RideTicketItem) getItem(position);
        if (item != null) {
            // Each branch sets the visibility of tvTime1, tvTime2 and ivStamp itself, because a
            // recycled row keeps whatever its last ticket set.
            if (item.status.equals("Unused")) {
                // 未使用
                holder.ivBackground.setImageResource(R.drawable.bg_my_ride_ticket_unused);
                holder.tvTime1.setVisibility(View.VISIBLE);
                holder.tvTime2.setVisibility(View.GONE);
                holder.ivStamp.setVisibility(View.GONE);

                // Times are formatted with the pattern yyyy-MM-dd HH:mm:ss and placed after the
                // label string.
                String time1 = mContext.getString(R.string.my_ride_ticket_expired_time) + TimeUtil.getFormattedTime(item.expiredAt, "yyyy-MM-dd HH:mm:ss");
                holder.tvTime1.setText(time1);
            } else if (item.status.equals("Used")) {
                // 已使用
                holder.ivBackground.setImageResource(R.drawable.bg_my_ride_ticket_used);
                holder.tvTime1.setVisibility(View.VISIBLE);
                holder.tvTime2.setVisibility(View.VISIBLE);
                holder.ivStamp.setVisibility(View.VISIBLE);

                String time1 = mContext.getString(R.string.my_ride_ticket_use_time) + TimeUtil.getFormattedTime(item.usedAt, "yyyy-MM-dd HH:mm:ss");
                holder.tvTime1.setText(time1);
                String time2 = mContext.getString(R.string.my_ride_ticket_expired_time) + TimeUtil.getFormattedTime(item.expiredAt, "yyyy-MM-dd HH:mm:ss");
                holder.tvTime2.setText(time2);

                holder.ivStamp.setImageResource(R.drawable.ic_my_ride_ticket_stamp_used);
            } else if (item.status.equals("Expired")) {
                // 已过期
                holder.ivBackground.setImageResource(R.drawable.bg_my_ride_ticket_used);
                holder.tvTime1.setVisibility(View.VISIBLE);
                holder.tvTime2.setVisibility(View.GONE);
                holder.ivStamp.setVisibility(View.VISIBLE);

                String time1 = mContext.getString(R.string.my_ride_ticket_expired_time) + TimeUtil.getFormattedTime(item.expiredAt, "yyyy-MM-dd HH:mm:ss");
                holder.tvTime1.setText(time1);

                holder.ivStamp.setImageResource(R.drawable.ic_my_ride_ticket_stamp_expired);
            }

            //设置连豆数量
            String amount = String.valueOf(NumericUtil.doubleRemovedTrailZero(item.amount));
            SpannableStringBuilder builder = new SpannableStringBuilder(amount);
            // The amount text is drawn at 28dp, converted to pixels for this device by
            // DimenUtil.dpToPx.
            AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(DimenUtil.dpToPx(mContext, 28.0F));
            // The span covers characters 0 to amount.length(), for example 0 to 2 for "12".
            // SPAN_INCLUSIVE_EXCLUSIVE keeps text appended at its end out of the span, so the
            // liandou label added next stays at the view's normal size.
            builder.setSpan(textSize, 0, amount.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(mContext.getString(R.string.liandou));
            holder.tvLiandou.setText(builder);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so getView looks them up once per inflated row.
     */
    private class Holder {
        ImageView ivBackground;
        TextView tvLiandou;
        ImageView ivTicketTitle;
        TextView tvTime1;
        TextView tvTime2;
        ImageView ivStamp;
    }
}
