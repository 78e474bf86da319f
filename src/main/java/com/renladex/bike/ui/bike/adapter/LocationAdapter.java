/*
 * Lists location tips from BaseRecyclerViewAdapter, either as search results or, in history mode,
 * with one extra row after the tips. getItemCount adds that row, getItemViewType gives it
 * TYPE_CLEAR_HISTORY, and binding skips it. The constructor takes over the base click listener and
 * routes each tapped position to the location listener according to the mode.
 */
package com.renladex.bike.ui.bike.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.renladex.bike.R;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;

/**
 * Search results or, in history mode, past picks followed by one "clear history" row. Taps go to
 * onHistoryClick in history mode (the last position being the clear row) and to onNormalClick
 * otherwise.
 */
public class LocationAdapter extends BaseRecyclerViewAdapter<Tip, RecyclerView.ViewHolder> {
    private static final int TYPE_TIP = 0;
    private static final int TYPE_CLEAR_HISTORY = 1;

    private boolean mHistory;
    private OnLocationItemClickListener mListener;

    public LocationAdapter(Context context) {
        super(context);
        // The base listener is used inside the adapter; callers register through the overload that
        // takes OnLocationItemClickListener. Calling the base setter would replace this routing.
        setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (mListener == null) {
                    return;
                }
                if (mHistory) {
                    // A pos equal to the tip count is the clear row; for example, with 3 tips, pos
                    // 3 is the clear row.
                    mListener.onHistoryClick(pos);
                } else {
                    mListener.onNormalClick(pos);
                }
            }
        });
    }

    public void setOnItemClickListener(OnLocationItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Redraws because the mode changes the item count.
     */
    public void enableHistory(boolean history) {
        mHistory = history;
        notifyDataSetChanged();
    }

    /**
     * The clear row is there only in history mode and only while there is history to clear.
     */
    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // For example, 3 tips in history mode give 4 rows; with no tips the count stays 0, so no
        // clear row shows on its own.
        return mHistory && count > 0 ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the tips are the clear row, which can only occur in history mode because
        // no row is added otherwise.
        return position < super.getItemCount() ? TYPE_TIP : TYPE_CLEAR_HISTORY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_TIP ? R.layout.item_search_location : R.layout.item_search_location_clear;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolderImp(RecyclerView.ViewHolder holder, int position) {
        // The clear row has no tip, and getItem at its position would be out of range.
        if (getItemViewType(position) != TYPE_TIP) {
            return;
        }
        Tip tip = getItem(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_location_name)).setText(tip.getName());
        TextView address = (TextView) holder.itemView.findViewById(R.id.tv_location_address);
        address.setText(tip.getAddress());
        // A null or empty address hides the line. Rows are recycled, so the line is set visible
        // again in every other case.
        address.setVisibility(tip.getAddress() == null || tip.getAddress().isEmpty() ? View.GONE : View.VISIBLE);
    }

    public interface OnLocationItemClickListener {
        void onNormalClick(int pos);

        void onHistoryClick(int pos);
    }
}
