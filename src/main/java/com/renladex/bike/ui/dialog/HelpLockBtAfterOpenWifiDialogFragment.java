/*
 * Variant of the help dialog whose action button is enabled only while Wi-Fi is on. The back key
 * and outside touches cannot cancel it. When the view is built, the button's first state comes
 * from NetworkUtil. After that, it follows Wi-Fi changes posted as WifiStateChangedEvent on the
 * default EventBus. Registration is tied to the view's lifetime: it registers in onCreateView and
 * unregisters in onDestroyView.
 */
package com.renladex.bike.ui.dialog;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.event.WifiStateChangedEvent;
import com.renladex.bike.util.NetworkUtil;

import de.greenrobot.event.EventBus;

public class HelpLockBtAfterOpenWifiDialogFragment extends HelpDialogFragment {

  /**
   * The same button view the superclass binds, kept here so onEvent can toggle it.
   */
  private TextView mButton;

  public static HelpLockBtAfterOpenWifiDialogFragment showDialog(FragmentManager fragmentManager,
      @DrawableRes int imageRes, String buttonText,
      View.OnClickListener onButtonClickListener) {
    // newInstance here resolves to this class's own factory, so the returned dialog is the Wi-Fi
    // variant.
    HelpLockBtAfterOpenWifiDialogFragment f = newInstance(imageRes, buttonText);
    f.setOnButtonClickListener(onButtonClickListener);
    f.show(fragmentManager, null);
    return f;
  }

  public static HelpLockBtAfterOpenWifiDialogFragment newInstance(@DrawableRes int imageRes,
      String buttonText) {
    HelpLockBtAfterOpenWifiDialogFragment f = new HelpLockBtAfterOpenWifiDialogFragment();
    Bundle args = new Bundle();
    args.putInt(INTENT_KEY_IMAGE_RESOURCE, imageRes);
    args.putString(INTENT_KEY_BUTTON_TEXT, buttonText);
    f.setArguments(args);
    return f;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(false);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View contentView = super.onCreateView(inflater, container, savedInstanceState);
    mButton = (TextView) contentView.findViewById(R.id.button);
    // Sets the starting state, because events only report later changes.
    mButton.setEnabled(NetworkUtil.isWifiEnabled(getContext()));
    EventBus.getDefault().register(this);
    return contentView;
  }

  @Override public void onDestroyView() {
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }

  /**
   * The greenrobot EventBus used here delivers events to methods named onEvent. Only the fully
   * disabled and fully enabled states change the button. Intermediate states such as enabling or
   * disabling leave it unchanged.
   */
  public void onEvent(WifiStateChangedEvent event) {
    switch (event.wifiState) {
      case WifiManager.WIFI_STATE_DISABLED:
        mButton.setEnabled(false);
        return;
      case WifiManager.WIFI_STATE_ENABLED:
        mButton.setEnabled(true);
        return;
    }
  }
}
