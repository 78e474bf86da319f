/*
 * Adapter over Order.Item records, with a ViewHolder whose four annotated TextView fields for
 * bikeway, bike number, time and distance are filled by the matching view binding.
 */
package com.renladex.bike.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;

public class JourneyAdapter extends BaseRecyclerViewAdapter<Order.Item, RecyclerView.ViewHolder> {

    public JourneyAdapter(Context context) {
        super(context);
    }

    @Override public void onBindViewHolderImp(RecyclerView.ViewHolder holder, int position) {
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * The constructor does not bind anything, so the annotated fields stay null until a binding is
     * applied to this holder's item view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_bikeway) TextView tvBikeWay;
        @BindView(R.id.tv_bike_no) TextView tvBikeNo;
        @BindView(R.id.tv_bike_time) TextView tvBikeTime;
        @BindView(R.id.tv_distance) TextView tvDistance;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void bindData(Order.Item item) {

        }
    }
}
