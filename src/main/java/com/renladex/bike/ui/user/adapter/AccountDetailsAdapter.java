/*
 * Abstract RecyclerView adapter for AccountTransaction rows. It inflates item_account_detail into
 * a VH that caches four text views. On each bind it looks up the item at the position and passes
 * holder, position and item to a subclass hook that fills the texts.
 */
package com.renladex.bike.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.model.response.AccountTransaction;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;

public abstract class AccountDetailsAdapter extends BaseRecyclerViewAdapter<AccountTransaction, AccountDetailsAdapter.VH> {

  public AccountDetailsAdapter(Context context) {
    super(context);
  }

  @Override public VH onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView attaches the row itself; parent is passed only so
    // the row gets the right layout params.
    final View itemView = LayoutInflater.from(context).inflate(R.layout.item_account_detail, parent, false);
    return new VH(itemView);
  }

  /**
   * Final so subclasses cannot skip the item lookup; they implement the three-argument overload
   * instead.
   */
  @Override public final void onBindViewHolderImp(AccountDetailsAdapter.VH holder, int position) {
    final AccountTransaction itemData = getItem(position);
    onBindViewHolderImp(holder, position, itemData);
  }

  protected abstract void onBindViewHolderImp(VH holder, int position, AccountTransaction itemData);

  /**
   * Finds the four text views once per inflated row, so later binds don't repeat the findViewById
   * calls.
   */
  public static final class VH extends RecyclerView.ViewHolder {
    public TextView tvSummary, tvAmount, tvTime, tvExtraInfo;
    VH(View itemView) {
      super(itemView);
      tvSummary = (TextView) itemView.findViewById(R.id.tv_summary);
      tvAmount = (TextView) itemView.findViewById(R.id.tv_amount);
      tvTime = (TextView) itemView.findViewById(R.id.tv_time);
      tvExtraInfo = (TextView) itemView.findViewById(R.id.tv_extra_info);
    }
  }
}
