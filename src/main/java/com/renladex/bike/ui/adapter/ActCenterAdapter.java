package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renladex.bike.R;
import com.renladex.bike.model.response.ActivityItem;
import com.renladex.bike.util.ImageLoader;

import java.util.List;

/**
 * Activity centre rows: each activity's image and title. Holds the screen's own list, so the
 * screen refills that list and calls notifyDataSetChanged.
 */
public class ActCenterAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ActivityItem> mItems;

    public ActCenterAdapter(Context context, List<ActivityItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Null outside the list, so a tap on a header or footer row finds no activity.
     */
    @Override
    public Object getItem(int position) {
        return position >= 0 && position < getCount() ? mItems.get(position) : null;
    }

    /**
     * The id is the index in the list: the screen reads the tapped item by it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_act_center, parent, false);
            holder = new Holder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.drawee_view);
            holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ActivityItem item = mItems.get(position);
        // An item without data keeps an empty row.
        holder.title.setText(item.data == null ? "" : item.data.title);
        ImageLoader.displayImage(holder.image, item.data == null ? null : item.data.imageUrl);
        return convertView;
    }

    private static class Holder {
        SimpleDraweeView image;
        TextView title;
    }
}
