/*
 * Shows a dimmed help dialog with one image, a close control and an action button. The image and
 * button text come from a drawable id and a string kept in the fragment arguments. Callers use
 * showDialog or newInstance, which write those two values to the argument bundle. onCreate reads
 * them back, and onCreateView binds them to the inflated layout. The click, layout and dismiss
 * listeners are held only in fields set through setters, not in the arguments. Tapping the action
 * button dismisses the dialog before the caller's listener runs.
 */
package com.renladex.bike.ui.dialog;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;

public class HelpDialogFragment extends OnDismissDialogFragment {

  /**
   * Bundle keys shared with subclasses. Their own factories write the same two values so that this
   * class's onCreate can read them.
   */
  protected static final String INTENT_KEY_IMAGE_RESOURCE = "image_resource";
  protected static final String INTENT_KEY_BUTTON_TEXT = "button_text";

  /**
   * Called from onDismiss after the superclass has handled the dismissal.
   */
  private DialogInterface.OnDismissListener dismissListener;

  @DrawableRes
  int imageRes;

  private View.OnClickListener onButtonClickListener;
  private TextView mButton;

  private String buttonText;

  /**
   * Used by the action button. It dismisses first, then forwards the click only if the view is the
   * action button and a listener is set. With a null listener the button just closes the dialog.
   */
  final private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      dismiss();
      if (v.getId() == R.id.button && onButtonClickListener != null) {
        onButtonClickListener.onClick(v);
      }
    }
  };
  private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

  public static HelpDialogFragment showDialog(FragmentManager fragmentManager,
      @DrawableRes int imageRes, String buttonText,
      View.OnClickListener onButtonClickListener) {
    HelpDialogFragment f = newInstance(imageRes, buttonText);
    f.setOnButtonClickListener(onButtonClickListener);
    f.show(fragmentManager, null);
    return f;
  }

  /**
   * Same as the three-argument form, but also stores a listener that onCreateView calls on each
   * global layout pass of the dialog's root view.
   */
  public static HelpDialogFragment showDialog(FragmentManager fragmentManager,
      @DrawableRes int imageRes, String buttonText, View.OnClickListener onButtonClickListener,
      ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
    HelpDialogFragment f = newInstance(imageRes, buttonText);
    f.setOnButtonClickListener(onButtonClickListener);
    f.setOnGlobalLayoutListener(onGlobalLayoutListener);
    f.show(fragmentManager, null);
    return f;
  }

  /**
   * Resolves the string resource through the application's resources so the text is stored as a
   * plain string, the same as in the other factory.
   */
  public static HelpDialogFragment newInstance(@DrawableRes int imageRes,
      @StringRes int buttonTextRes) {
    Resources res = MainApplication.getApplication().getResources();
    return newInstance(imageRes, res.getString(buttonTextRes));
  }

  public static HelpDialogFragment newInstance(@DrawableRes int imageRes, String buttonText) {
    HelpDialogFragment f = new HelpDialogFragment();
    Bundle args = new Bundle();
    args.putInt(INTENT_KEY_IMAGE_RESOURCE, imageRes);
    args.putString(INTENT_KEY_BUTTON_TEXT, buttonText);
    f.setArguments(args);
    return f;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogDim80Percent);

    // Without arguments, the image falls back to 0 and the button text to a fixed string resource.
    // Both factories always set arguments, so the fallback applies only to direct construction.
    imageRes = (getArguments() != null) ? getArguments().getInt(INTENT_KEY_IMAGE_RESOURCE) : 0;
    buttonText = (getArguments() != null) ? getArguments().getString(INTENT_KEY_BUTTON_TEXT)
        : getString(R.string.P1_1_D1_3);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.dialog_common_help, container, false);

    ImageView imageView = (ImageView) v.findViewById(R.id.image);
    imageView.setImageResource(imageRes);

    v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
      }
    });

    // The lambda reads the field on every layout pass, so a listener set after the view exists is
    // still called.
    v.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
      if (this.onGlobalLayoutListener != null) {
        onGlobalLayoutListener.onGlobalLayout();
      }
    });

    mButton = (TextView) v.findViewById(R.id.button);
    mButton.setText(buttonText);
    mButton.setOnClickListener(clickListener);
    return v;
  }

  /**
   * Keeps the listener locally instead of passing it on. onDismiss below is what calls it.
   */
  @Override public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
    this.dismissListener = dismissListener;
  }

  /**
   * Does nothing until onCreateView has assigned the button.
   */
  public void enableButton(boolean enable) {
    if (mButton != null) {
      mButton.setEnabled(enable);
    }
  }

  @Override public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);

    if (dismissListener != null) {
      dismissListener.onDismiss(dialog);
    }
  }

  public void setOnButtonClickListener(View.OnClickListener listener) {
    this.onButtonClickListener = listener;
  }

  public void setOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
    this.onGlobalLayoutListener = listener;
  }
}
