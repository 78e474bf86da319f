package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items that it owns. Subclasses create and fill the rows in
 * onCreateViewHolder and onBindViewHolderImp; a tap on a row reports the item's position in this
 * adapter to the listener, if one is set.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    private final List<T> items = new ArrayList<>();
    private RecyclerViewOnItemClickListener mOnItemClickListener;

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        onBindViewHolderImp(holder, position);
        // The position given here is this adapter's own, also when a wrapping list (such as
        // XRecyclerView with its header) counts other rows first.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    public abstract void onBindViewHolderImp(VH holder, int position);

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * The adapter's own list: changes made to it show after notifyDataSetChanged.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * Appends the items (a null list adds nothing) and redraws.
     */
    public void addItems(List<? extends T> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the items with the given ones and redraws.
     */
    public void reset(List<? extends T> newItems) {
        items.clear();
        addItems(newItems);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface RecyclerViewOnItemClickListener {
        void onItemClick(int pos);
    }
}
