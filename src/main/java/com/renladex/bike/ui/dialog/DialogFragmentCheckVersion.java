/*
 * Shows a non-cancelable update prompt for the version passed to instance(), which is stored in
 * the arguments and read back in onCreate. onCreateDialog fills in the title and changelog and
 * hides the close button for mandatory versions. The update button either installs an APK that is
 * already present or subscribes to EventBus and starts the download through CheckUpdate. Progress
 * and failure events then switch the ViewSwitcher between the button (child 0) and the progress
 * bar (child 1). The subscription ends at 100% progress or when the dialog is dismissed.
 */
package com.renladex.bike.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.event.DownloadApkFailedEvent;
import com.renladex.bike.event.OnCancelVersionUpdateEvent;
import com.renladex.bike.event.ProgressEvent;
import com.renladex.bike.service.CheckUpdate;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import de.greenrobot.event.EventBus;

public class DialogFragmentCheckVersion extends DialogFragment implements
    View.OnClickListener {
  /**
   * Key that instance() writes the version under and onCreate reads it back from.
   */
  private static final String BUNDLE_KEY_VERSION = "version";

  private VersionResponse.Version version;

  private TextView text_title;
  private TextView text_log;

  /**
   * Set by the failure event so that the next update tap retries the download instead of checking
   * for an installed APK.
   */
  private boolean downloadFailed = false;

  private ViewSwitcher view_switcher;
  private RoundCornerProgressBar progress_bar;
  private TextView mTVUpdate;

  /**
   * Passing the version through arguments rather than a field lets the fragment rebuild it when
   * the framework recreates the fragment.
   */
  public static DialogFragmentCheckVersion instance(VersionResponse.Version version) {
    DialogFragmentCheckVersion fragment = new DialogFragmentCheckVersion();
    Bundle args = new Bundle();
    args.putParcelable(BUNDLE_KEY_VERSION, version);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    version = getArguments().getParcelable(BUNDLE_KEY_VERSION);
    // With cancelling off, back presses and outside taps do nothing, so the dialog closes only
    // through the dismiss() calls in onClick.
    setCancelable(false);
  }

  @Override @NonNull public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(getContext(), R.style.LLLoginSDK_dialog);
    View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_check_version, null);

    text_title = (TextView) v.findViewById(R.id.title);

    text_log = (TextView) v.findViewById(R.id.content);
    // Lets a changelog longer than the view scroll inside the TextView.
    text_log.setMovementMethod(ScrollingMovementMethod.getInstance());

    view_switcher = (ViewSwitcher) v.findViewById(R.id.view_switcher);
    progress_bar = (RoundCornerProgressBar) v.findViewById(R.id.round_corner_progress_bar);

    mTVUpdate = (TextView) v.findViewById(R.id.btn_update);
    mTVUpdate.setText(getString(R.string.new_version_update));
    v.findViewById(R.id.btn_update).setOnClickListener(this);

    View btn_close = v.findViewById(R.id.close);
    btn_close.setOnClickListener(this);

    if (version != null) {
      text_title.setText(R.string.new_version_title);
      if (!TextUtils.isEmpty(version.description)) {
        text_log.setText(version.description);
      }
      // INVISIBLE keeps the button's layout space while removing it, so a mandatory update leaves
      // no way to close the dialog.
      btn_close.setVisibility(version.isMandatory ? View.INVISIBLE : View.VISIBLE);
    }

    dialog.setContentView(v);
    return dialog;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.close:
        dismiss();
        EventBus.getDefault().post(new OnCancelVersionUpdateEvent());
        break;
      case R.id.btn_update:
        // Retry path: no register call is needed because the failure event leaves the EventBus
        // subscription in place.
        if (downloadFailed) {
          downloadFailed = false;
          view_switcher.setDisplayedChild(1);
          progress_bar.setProgress(0);
          CheckUpdate.showLoadingDialog(getContext(), version);
          break;
        }
        if (version != null) {
          // If an APK for this version code already exists, it is installed directly, with no
          // download and no event subscription.
          if (CheckUpdate.isApkAlreadyLoaded(version.code, getActivity())) {
            CheckUpdate.update(getActivity());
          } else {
            // Registering before the download starts means progress events posted by CheckUpdate
            // reach this fragment.
            EventBus.getDefault().register(this);
            view_switcher.setDisplayedChild(1);
            progress_bar.setProgress(0);
            CheckUpdate.showLoadingDialog(getContext(), version);
          }
        } else {
          dismiss();
        }
        break;
    }
  }

  @Override public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Removes the subscription on every dismissal, including the close button and the null-version
    // path.
    EventBus.getDefault().unregister(this);
  }

  /**
   * The progress bar gets the value truncated to int; reaching exactly 100 ends the subscription
   * and restores the button with its normal label.
   */
  public void onEventMainThread(ProgressEvent event) {
    progress_bar.setProgress((int) event.progress);

    if (event.progress == 100) {
      EventBus.getDefault().unregister(this);
      view_switcher.setDisplayedChild(0);
      downloadFailed = false;
      mTVUpdate.setText(getString(R.string.new_version_update));
    }
  }

  public void onEventMainThread(DownloadApkFailedEvent event) {
    // Brings back the button, now labelled as a download failure; the next tap takes the
    // downloadFailed branch.
    view_switcher.setDisplayedChild(0);
    downloadFailed = true;
    mTVUpdate.setText(getString(R.string.new_version_download_failed));
  }
}
