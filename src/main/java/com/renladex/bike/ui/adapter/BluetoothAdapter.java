/*
 * Lists nearby Bluetooth bikes in a RecyclerView, showing each bike's code, a signal icon picked
 * from its RSSI, and an unlock button that hands the device to a ConnetClickListener. Rows
 * alternate between light gray and white, and at most six rows are shown. sort() reorders the
 * items with LLBluetoothDevice.RssiComparator before refreshing, so which six appear depends on
 * that order.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.model.LLBluetoothDevice;

import java.util.Collections;

public class BluetoothAdapter extends BaseRecyclerViewAdapter<LLBluetoothDevice, BluetoothAdapter.ViewHolder> {

    public BluetoothAdapter(Context context) {
        super(context);
    }

    private ConnetClickListener mConnetClickListener;

    @Override
    public void onBindViewHolderImp(ViewHolder holder, int position) {
        // Both branches set a color because a recycled holder keeps the background of the row it
        // last showed.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }else {
            holder.itemView.setBackgroundColor(Color.WHITE);
        }

        // The listener is passed as it is now, so a listener set later only reaches rows bound
        // after that.
        holder.bindData(getItem(position), mConnetClickListener);
    }

    public void setConnetClickListener(ConnetClickListener connetClickListener) {
        mConnetClickListener = connetClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_bikeno)
        TextView tvBikeNo;
        @BindView(R.id.tv_unlock)
        TextView unlock;
        @BindView(R.id.iv_signal)
        ImageView ivSignal;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(LLBluetoothDevice data, ConnetClickListener connetClickListener) {
            tvBikeNo.setText(data.bike.code);
            int rssi = data.rssi;
            // An RSSI of -40 or higher shows full signal, -70 or lower shows low, and anything in
            // between, such as -55, shows mid.
            if (rssi >=-40) {
                ivSignal.setImageResource(R.drawable.signal_full);
            }else if (rssi <=-70) {
                ivSignal.setImageResource(R.drawable.signal_low);
            }else {
                ivSignal.setImageResource(R.drawable.signal_mid);
            }

            unlock.setOnClickListener(v -> {
                if (connetClickListener != null) {
                    connetClickListener.connect(data);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Caps the visible rows at six: 9 devices show 6 rows and 4 devices show 4.
        return super.getItemCount() < 6 ? super.getItemCount() : 6;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bluetooth_device, parent, false));
    }

    /**
     * 根据信号强度排序
     */
    public void sort(){
        Collections.sort(this.getItems(), new LLBluetoothDevice.RssiComparator());
        notifyDataSetChanged();
    }

    public interface ConnetClickListener {
        void connect(LLBluetoothDevice data);
    }
}
