/*
 * Shows a full-width share sheet at the bottom of the screen as a DialogFragment with a WeChat
 * session button and a WeChat moments button. The static show stores both listeners and adds the
 * fragment. ButterKnife then binds the buttons to the two handlers in onCreateView, and onStart
 * positions the window. Each handler closes the sheet and forwards the click to its listener when
 * one is set.
 */
package com.renladex.bike.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;

public class ShareDialog extends DialogFragment {
  private View.OnClickListener weChatSessionClickLister;
  private View.OnClickListener weChatTimeLineClickListener;

  public static ShareDialog show(FragmentManager fm, View.OnClickListener weChatSessionClickLister, View
      .OnClickListener weChatTimeLineClickListener) {
    ShareDialog dialog = new ShareDialog();
    dialog.setWeChatTimeLineClickListener(weChatTimeLineClickListener);
    dialog.setWeChatSessionClickLister(weChatSessionClickLister);
    dialog.show(fm, null);
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The style must be set here, before the dialog is created, or it has no effect.
    setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogShare);
  }

  @Nullable
  @Override
  public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle
      savedInstanceState) {

    View view = inflater.inflate(R.layout.view_invite, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on every start, so the window is re-anchored each time the fragment becomes visible.
    setDialogSizeAndPosition();

  }

  @Override
  public void onResume() {
    super.onResume();

  }

  private void setDialogSizeAndPosition() {
    Window window = getDialog().getWindow();
    // Without a window there is nothing to position, so the sheet is closed instead.
    if (window == null) {
      dismiss();
    } else {
      WindowManager.LayoutParams lp = window.getAttributes();
      // Bottom gravity with MATCH_PARENT width pins the sheet across the bottom edge; the height
      // stays as the theme and layout give it.
      lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      window.setAttributes(lp);
    }
  }

  public void setWeChatSessionClickLister(View.OnClickListener weChatSessionClickLister) {
    this.weChatSessionClickLister = weChatSessionClickLister;
  }

  public void setWeChatTimeLineClickListener(View.OnClickListener weChatTimeLineClickListener) {
    this.weChatTimeLineClickListener = weChatTimeLineClickListener;
  }

  @OnClick(R.id.wechat)
  public void onClickweChatSession(final View view) {
    // Dismisses before calling the listener, while the moments handler below calls its listener
    // first and dismisses afterwards.
    dismiss();
    if (weChatSessionClickLister != null) {
      weChatSessionClickLister.onClick(view);
    }
  }

  @OnClick(R.id.wechatmoments)
  public void onClickweChatTimeLine(final View view) {
    if (weChatTimeLineClickListener != null) {
      weChatTimeLineClickListener.onClick(view);
    }
    dismiss();
  }

}
