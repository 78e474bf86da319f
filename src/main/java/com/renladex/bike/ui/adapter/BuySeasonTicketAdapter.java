/*
 * Lists season tickets in a BaseAdapter and marks one selected row through the view's selected
 * state, not by restyling each part in code. setData, clear and setSelectedPosition only change
 * fields and do not call notifyDataSetChanged, so the caller must refresh the list after them.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.QuerySeasonTicketReponse;
import com.renladex.bike.util.NumericUtil;

import java.util.ArrayList;
import java.util.List;

public class BuySeasonTicketAdapter extends BaseAdapter {

    private final Context mContext;
    private List<QuerySeasonTicketReponse.Item> mData = new ArrayList<>();
    private int mSelectedPosition = -1; //默认没有选中。

    public BuySeasonTicketAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public QuerySeasonTicketReponse.Item getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final boolean isSelected = position == getSelectedPosition();
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_buy_season_ticket, parent, false);
        // setSelected runs from the view's message queue after getView returns, so it is applied
        // once the list has taken the row. Any selected-state resources the layout uses then take
        // effect.
        itemView.post(new Runnable() {
            @Override
            public void run() {
                itemView.setSelected(isSelected);
            }
        });
        bindView(itemView, getItem(position));
        return itemView;
    }

    private void bindView(View seasonTickView, QuerySeasonTicketReponse.Item item) {
        TextView price = (TextView) seasonTickView.findViewById(R.id.tv_liandou_price);
        TextView day = (TextView) seasonTickView.findViewById(R.id.seasontick_day);
        price.setText(GoBikeHtml.fromHtml(mContext, R.string.P2_10_S1_5, NumericUtil.doubleRemovedTrailZero(item.price)));
        day.setText(NumericUtil.doubleRemovedTrailZero(item.period));
    }

    /**
     * Copies the given items into the adapter's own list, and null leaves the list empty. The
     * selected position is kept, so it may now point past the end.
     */
    public void setData(List<QuerySeasonTicketReponse.Item> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
    }

    public void clear() {
        mData.clear();
    }

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Nullable
    public QuerySeasonTicketReponse.Item getSelectedItemData() {
        // Returns null when nothing is selected (-1) or the stored index is out of range, for
        // example index 3 with 3 items.
        return getSelectedPosition() >= 0 && getSelectedPosition() < getCount() ? getItem(getSelectedPosition()) : null;
    }
}
