/*
 * Lists buyable season tickets in a BaseAdapter and highlights one chosen row. The adapter owns
 * its list: clear() empties it and drops the selection, addAll() appends, and setSelectPos()
 * records the chosen index, and each then calls notifyDataSetChanged so getView repaints. getView
 * inflates a row, fills the price and period through bindView, then gives every styled part either
 * the selected artwork with white text or the normal artwork with purple_3 text. Which style a row
 * gets depends on whether its position equals selectPos.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.QuerySeasonTicketReponse;
import com.renladex.bike.util.NumericUtil;

import java.util.ArrayList;
import java.util.List;

public class BuySeasonTickAdapter extends BaseAdapter {
    /**
     * -1 means no ticket is selected, and clear() resets the field to this value.
     */
    private int selectPos = -1;
    private Context context;
    private List<QuerySeasonTicketReponse.Item> seasonTicks;

    public BuySeasonTickAdapter(Context context) {
        this.context = context;
        seasonTicks = new ArrayList<>();
    }

    public void clear() {
        selectPos = -1;
        seasonTicks.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<QuerySeasonTicketReponse.Item> items) {
        seasonTicks.addAll(items);
        notifyDataSetChanged();
    }

    public void setSelectPos(int pos) {
        selectPos = pos;
        notifyDataSetChanged();
    }

    public int getSelectPos() {
        return selectPos;
    }

    /**
     * Reads the list at selectPos directly, so callers must first check that getSelectPos() is a
     * valid index; at -1 this throws IndexOutOfBoundsException.
     */
    public QuerySeasonTicketReponse.Item getSelectSeasonTick() {
        return seasonTicks.get(selectPos);
    }

    @Override
    public int getCount() {
        return seasonTicks.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not used, so each call builds a new row from the layout's defaults before
        // styling it.
        View baseView = LayoutInflater.from(context).inflate(R.layout.item_buy_season_ticket, parent, false);
        bindView(baseView, seasonTicks.get(position));
        // The selected row swaps the top, middle and bottom artwork to their selected versions and
        // checks the checkbox. It also changes the icon and turns the day, period, price and
        // ticket texts white on a selected price background.
        if (position == selectPos) {
            baseView.findViewById(R.id.vg_top).setBackgroundResource(R.drawable.buy_season_ticket_item_top_selected);
            ((ImageView) baseView.findViewById(R.id.iv_middle)).setImageResource(R.drawable.buy_season_ticket_item_middle_selected);
            baseView.findViewById(R.id.vg_bottom).setBackgroundResource(R.drawable.buy_season_ticket_item_bottom_selected);
            ((ImageView) baseView.findViewById(R.id.iv_checkbox)).setImageResource(R.drawable.season_ticks_checkbox_checked);
            ((ImageView) baseView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.route_detail_icon);
            ((TextView) baseView.findViewById(R.id.tv_day)).setTextColor(Color.WHITE);
            ((TextView) baseView.findViewById(R.id.seasontick_day)).setTextColor(Color.WHITE);
            ((TextView) baseView.findViewById(R.id.tv_liandou_price)).setBackgroundResource(R.drawable.shape_liandou_recharge_item_price_container_selected);
            ((TextView) baseView.findViewById(R.id.tv_liandou_price)).setTextColor(Color.WHITE);
            ((TextView) baseView.findViewById(R.id.tv_ticks)).setTextColor(Color.WHITE);
        } else {
            // The normal style sets the same views to their unselected artwork, an unchecked box,
            // the season ticket icon and purple_3 text.
            baseView.findViewById(R.id.vg_top).setBackgroundResource(R.drawable.buy_season_ticket_item_top_normal);
            ((ImageView) baseView.findViewById(R.id.iv_middle)).setImageResource(R.drawable.buy_season_ticket_item_middle_normal);
            baseView.findViewById(R.id.vg_bottom).setBackgroundResource(R.drawable.buy_season_ticket_item_bottom_normal);
            ((ImageView) baseView.findViewById(R.id.iv_checkbox)).setImageResource(R.drawable.season_ticks_chebox_unchecked);
            ((ImageView) baseView.findViewById(R.id.iv_checkbox)).setImageResource(R.drawable.season_ticks_chebox_unchecked);
            ((ImageView) baseView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.season_ticks_icon);
            ((TextView) baseView.findViewById(R.id.tv_day)).setTextColor(baseView.getResources().getColor(R.color.purple_3));
            ((TextView) baseView.findViewById(R.id.seasontick_day)).setTextColor(baseView.getResources().getColor(R.color.purple_3));
            ((TextView) baseView.findViewById(R.id.tv_liandou_price)).setBackgroundResource(R.drawable.shape_liandou_recharge_item_price_container_normal);
            ((TextView) baseView.findViewById(R.id.tv_liandou_price)).setTextColor(baseView.getResources().getColor(R.color.purple_3));
            ((TextView) baseView.findViewById(R.id.tv_ticks)).setTextColor(baseView.getResources().getColor(R.color.purple_3));
        }

        return baseView;
    }

    /**
     * Fills only the price and period texts. The price goes through the P2_10_S1_5 string resource
     * as HTML, with the number passed through NumericUtil.doubleRemovedTrailZero, and the period
     * shows that formatted number alone.
     */
    private void bindView(View seasonTickView, QuerySeasonTicketReponse.Item item) {
        TextView price = (TextView) seasonTickView.findViewById(R.id.tv_liandou_price);
        TextView day = (TextView) seasonTickView.findViewById(R.id.seasontick_day);

        price.setText(GoBikeHtml.fromHtml(context, R.string.P2_10_S1_5, NumericUtil.doubleRemovedTrailZero(item.price)));
        day.setText(NumericUtil.doubleRemovedTrailZero(item.period));
    }
}
