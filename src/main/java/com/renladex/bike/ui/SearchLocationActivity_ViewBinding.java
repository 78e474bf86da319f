/*
 * Links a SearchLocationActivity to its layout. The constructor puts the required views into the
 * target's fields, adds a text watcher to the search box and adds a debounced click listener to
 * the cancel text. unbind() clears those fields and removes both listeners, and it may run only
 * once for each binding.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

/**
 * Binds the search views; a click on the cancel text calls cancel(), and a change of the search
 * text calls etLocationChanged().
 */
public class SearchLocationActivity_ViewBinding<T extends SearchLocationActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind() can remove this exact watcher from the same view.
   */
  private View etSearchView;

  private TextWatcher etSearchTextWatcher;

  /**
   * Kept so unbind() can clear this view's click listener.
   */
  private View tvCancelView;

  @UiThread
  public SearchLocationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails at bind time, with a message naming the field, when the id is missing or the view has
    // a different type.
    target.mLocationView = Utils.findRequiredViewAsType(source, R.id.rv_location, "field 'mLocationView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.et_search, "field 'etLocation' and method 'etLocationChanged'");
    target.etLocation = Utils.castView(view, R.id.et_search, "field 'etLocation'", EditText.class);
    etSearchView = view;
    // onTextChanged runs on every change, including text set from code, so etLocationChanged is
    // called once for each edit.
    etSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.etLocationChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(etSearchTextWatcher);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    // tvEmpty is bound as a plain View, so no type check is done on it.
    target.tvEmpty = Utils.findRequiredView(source, R.id.empty, "field 'tvEmpty'");
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'cancel'");
    tvCancelView = view;
    // The debouncing listener ignores repeated clicks in quick succession, so a double tap calls
    // cancel() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() fails here, because this.target is set to null at the end of the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLocationView = null;
    target.etLocation = null;
    target.tvHint = null;
    target.tvLocation = null;
    target.tvEmpty = null;

    ((TextView) etSearchView).removeTextChangedListener(etSearchTextWatcher);
    etSearchTextWatcher = null;
    etSearchView = null;
    // Clearing the listener drops the anonymous listener's hold on the target, so the view no
    // longer keeps the activity reachable.
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;

    this.target = null;
  }
}
