/*
 * Lists AccountTransaction entries with one ItemCredit view per row. onCreateViewHolder builds a
 * fresh ItemCredit for any view type. Binding passes the item at the position to the holder, which
 * pushes it into the view and sets its horizontal padding.
 */
package com.renladex.bike.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renladex.bike.R;
import com.renladex.bike.model.response.AccountTransaction;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.user.ItemCredit;

public class CreditAdapter extends BaseRecyclerViewAdapter<AccountTransaction, CreditAdapter.ViewHoler> {

    public CreditAdapter(Context context) {
        super(context);
    }

    @Override public void onBindViewHolderImp(ViewHoler holder, int position) {
        holder.setData(getItem(position));
    }

    @Override public ViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row is the same kind of ItemCredit.
        return new ViewHoler(new ItemCredit(context));
    }

    public static class ViewHoler extends RecyclerView.ViewHolder {
        public ViewHoler(View itemView) {
            super(itemView);
        }

        public void setData(AccountTransaction accountTransaction) {
            // A holder wrapping any view other than ItemCredit skips both the data and the
            // padding.
            if (itemView instanceof ItemCredit) {
                ItemCredit ic = ((ItemCredit) itemView);
                ic.setAccoutTranstation(accountTransaction);
                // Padding is reapplied on every bind: the activity horizontal margin on the left
                // and right, zero on top and bottom.
                ic.setPadding(
                    itemView.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin),
                    0,
                    itemView.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin),
                    0
                );
            }
        }
    }
}
