/*
 * Popup with a tab for each of two bike kinds and a list of that kind's enabled rules. showKind
 * filters mRules by isEnabled and bikeKind, resets the adapter to the result with no row selected,
 * and moves the tab underline and selected state. Positions given to the listener, and those taken
 * by getItem and setSelected, refer to the filtered list, so they are valid only for the tab
 * currently shown.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.renladex.bike.R;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup listing the enabled billing rules of one bike kind, switched by the scan-bike and
 * Bluetooth-bike tabs. A tap on a rule goes to the listener with its position in the shown list;
 * getItem reads it back and setSelected marks it.
 */
public class BikeMethodPop extends PopupWindow {
    /**
     * Values of bikeKind that the two tabs filter on.
     */
    private static final int BIKE_KIND_SCAN = 1;
    private static final int BIKE_KIND_BLUETOOTH = 2;

    /**
     * Filled by ButterKnife.bind in the constructor and null until then.
     */
    XRecyclerView rvBikeMethod;
    TextView tvTip;
    TextView tvBTbike;
    TextView tvScanBike;
    View scanLine;
    View btLine;

    private final List<RentalBillingRules.Item> mRules;
    private final MethodAdapter mAdapter;

    public BikeMethodPop(Context context, List<RentalBillingRules.Item> rules,
                         BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener listener) {
        super(context);
        // A null list becomes an empty one, which leaves both tabs empty.
        mRules = rules == null ? new ArrayList<RentalBillingRules.Item>() : rules;
        setContentView(LayoutInflater.from(context).inflate(R.layout.pop_bike_method, null));
        // Binding (BikeMethodPop_ViewBinding) must follow setContentView.
        ButterKnife.bind(this, getContentView());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with setOutsideTouchable lets a tap outside close the
        // popup, and focusable lets back close it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);

        mAdapter = new MethodAdapter(context);
        mAdapter.setOnItemClickListener(listener);
        rvBikeMethod.setLayoutManager(new LinearLayoutManager(context));
        // Pull-to-refresh and load-more rows are switched off.
        rvBikeMethod.setPullRefreshEnabled(false);
        rvBikeMethod.setLoadingMoreEnabled(false);
        rvBikeMethod.setAdapter(mAdapter);
        // The popup opens on the scan tab.
        showKind(BIKE_KIND_SCAN);
    }

    public RentalBillingRules.Item getItem(int pos) {
        return mAdapter.getItem(pos);
    }

    /**
     * Gives the row at pos the activated state. pos is a position in the shown list, and -1 marks
     * no row.
     */
    public void setSelected(int pos) {
        mAdapter.selected = pos;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Tab click handlers; each one refilters the list and clears the selection.
     */
    void onClickBt() {
        showKind(BIKE_KIND_BLUETOOTH);
    }

    void onClickScan() {
        showKind(BIKE_KIND_SCAN);
    }

    private void showKind(int bikeKind) {
        List<RentalBillingRules.Item> shown = new ArrayList<>();
        for (RentalBillingRules.Item rule : mRules) {
            if (rule.isEnabled && rule.bikeKind == bikeKind) {
                shown.add(rule);
            }
        }
        // Cleared before reset because reset redraws, and an old index would otherwise mark a row
        // of the other kind.
        mAdapter.selected = -1;
        mAdapter.reset(shown);
        scanLine.setVisibility(bikeKind == BIKE_KIND_SCAN ? View.VISIBLE : View.INVISIBLE);
        btLine.setVisibility(bikeKind == BIKE_KIND_BLUETOOTH ? View.VISIBLE : View.INVISIBLE);
        tvScanBike.setSelected(bikeKind == BIKE_KIND_SCAN);
        tvBTbike.setSelected(bikeKind == BIKE_KIND_BLUETOOTH);
    }

    private static class MethodAdapter extends BaseRecyclerViewAdapter<RentalBillingRules.Item, RecyclerView.ViewHolder> {
        /**
         * Position of the activated row; -1 matches no position.
         */
        int selected = -1;

        MethodAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bike_method, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolderImp(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(getItem(position).name);
            // Set on every bind because rows are recycled.
            holder.itemView.setActivated(position == selected);
        }
    }
}
