/*
 * Adapts a list of message items to rows inflated from item_message. Each row shows the title, the
 * scheduled time formatted as date and time, the message body with its HTML markup stripped, and
 * an unread marker. Item storage and lookup come from BaseRecyclerViewAdapter through getItems and
 * getItem.
 */
package com.renladex.bike.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Message;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.util.TimeUtil;

/**
 * Message rows: title, time and the start of the text, with a dot on unread messages.
 */
public class MessageAdapter extends BaseRecyclerViewAdapter<Message.Item, MessageAdapter.ViewHolder> {

    public MessageAdapter(Context context) {
        super(context);
    }

    /**
     * Marks every message held as read (or unread); callers redraw with notifyDataSetChanged.
     */
    public void setAllReaded(boolean readed) {
        // Changes the flags on the same items that getItem returns, so the next bind of each row
        // shows the new state.
        for (Message.Item item : getItems()) {
            item.isRead = readed;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolderImp(ViewHolder holder, int position) {
        Message.Item item = getItem(position);
        holder.tvTitle.setText(item.title);
        holder.tvTime.setText(TimeUtil.getFormattedTime(item.scheduledAt, "yyyy-MM-dd HH:mm:ss"));
        // A null body shows as empty. Otherwise Html.fromHtml removes the tags and trim drops
        // leading and trailing whitespace, so "<p> Hi </p>" shows as "Hi".
        holder.tvContent.setText(item.content == null ? "" : Html.fromHtml(item.content).toString().trim());
        // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows lay out
        // alike.
        holder.unread.setVisibility(item.isRead ? View.INVISIBLE : View.VISIBLE);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvContent;
        View unread;

        /**
         * Each child view is looked up once here, so binding a reused row needs no further
         * findViewById calls.
         */
        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_message_title);
            tvTime = (TextView) itemView.findViewById(R.id.tv_message_time);
            tvContent = (TextView) itemView.findViewById(R.id.tv_message_content);
            unread = itemView.findViewById(R.id.iv_message_unread);
        }
    }
}
