/*
 * Shows a dialog for an area with no stations, filled from a Params object that is built through
 * the nested Builder and attached with setParams before the first show. onCreate looks up the
 * views from dialog_no_station. When Params is present, it copies its texts, visibility flags,
 * image source and listeners onto those views, colours the fee inside the message and enlarges it
 * in the fee line. Clicks reach the listeners stored in Params either through onClick or, once
 * getObservable is subscribed, through RxView click streams that also emit OK or CANCEL. OK,
 * cancel and close dismiss the dialog; the phone number and the image leave it open.
 */
package com.renladex.bike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.rx.RxDialogButton;
import com.bratarel.loginlib.util.ViewUtil;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * 到了无站点区域的提示
 */
public class NoStationDialog extends Dialog implements View.OnClickListener {

  private static final String RES_PATH = "res://";

  /**
   * Stores params before the dialog is shown, because onCreate reads them only once, on the first
   * show; the caller still has to call show itself.
   */
  public static NoStationDialog newInstance(Context context, Params params) {
    NoStationDialog dialog = new NoStationDialog(context);
    dialog.setParams(params);
    return dialog;
  }

  /**
   * Same as newInstance followed by show, so onCreate runs at once and the views exist before
   * anyone subscribes to getObservable.
   */
  public static NoStationDialog show(Context context, Params params) {
    NoStationDialog dialog = newInstance(context, params);
    dialog.show();
    return dialog;
  }

  public static Params.Builder paramsBuilder(Context context) {
    return new Params.Builder(context);
  }

  private TextView title;
  private View close;
  private TextView message;
  private TextView callService;
  TextView phoneNumber;
  private TextView portageTitle;
  private TextView portage;
  private TextView portageWarning;
  TextView cancel;
  TextView ok;
  private View buttonSeparator;
  SimpleDraweeView mSDVAd;
  /**
   * Set by setParams; when it is null at onCreate, every view keeps the text and visibility from
   * the layout.
   */
  Params mParams;

  /**
   * Each subscription installs RxView click listeners on ok, cancel, phoneNumber and mSDVAd, and
   * these replace the listeners set in onCreate. After that, onClick no longer runs for those four
   * views, while close still goes through onClick. Subscribe only after the dialog has been shown,
   * because the views are assigned in onCreate.
   */
  private Observable.OnSubscribe<RxDialogButton> onSubscribe = new Observable.OnSubscribe<RxDialogButton>() {
    @Override public void call(final Subscriber<? super RxDialogButton> subscriber) {
      RxView.clicks(ok).subscribe(new Action1<Void>() {
        @Override public void call(Void aVoid) {
          // Dismisses first, then calls the OK listener, then emits a single OK result and
          // completes the stream; the cancel handler below follows the same order with CANCEL.
          dismiss();

          if (mParams.onOkClickListener != null) {
            mParams.onOkClickListener.onClick(ok);
          }

          RxDialogButton rdb = new RxDialogButton();
          rdb.state = RxDialogButton.ButtonState.OK;
          subscriber.onNext(rdb);
          subscriber.onCompleted();
        }
      });
      RxView.clicks(cancel).subscribe(new Action1<Void>() {
        @Override public void call(Void aVoid) {
          dismiss();

          if (mParams.onCancelClickListener != null) {
            mParams.onCancelClickListener.onClick(cancel);
          }

          RxDialogButton rdb = new RxDialogButton();
          rdb.state = RxDialogButton.ButtonState.CANCEL;
          subscriber.onNext(rdb);
          subscriber.onCompleted();
        }
      });
      RxView.clicks(phoneNumber).subscribe(new Action1<Void>() {
        @Override public void call(Void aVoid) {
          // 点打电话也不会消失
          if (mParams.onPhoneClickListener != null) {
            mParams.onPhoneClickListener.onClick(phoneNumber);
          }
          // Completes without emitting a result, so a subscriber sees no button state for a phone
          // or image click.
          subscriber.onCompleted();
        }
      });
      RxView.clicks(mSDVAd).subscribe(new Action1<Void>() {
        @Override public void call(Void aVoid) {
          if (mParams.onImageClickListener != null) {
            mParams.onImageClickListener.onClick(mSDVAd);
          }
          subscriber.onCompleted();
        }
      });
    }
  };

  public NoStationDialog(Context context) {
    this(context, R.style.LLLoginSDK_dialog);
  }

  public NoStationDialog(Context context, int themeResId) {
    super(context, themeResId);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.dialog_no_station);

    title = (TextView) findViewById(R.id.title);
    close = findViewById(R.id.close);
    message = (TextView) findViewById(R.id.content);
    callService = (TextView) findViewById(R.id.tvCallService);
    phoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
    portageTitle = (TextView) findViewById(R.id.tvPortageTitle);
    portage = (TextView) findViewById(R.id.tvPortage);
    portageWarning = (TextView) findViewById(R.id.tvPortageWarning);
    cancel = (TextView) findViewById(R.id.tvCancel);
    ok = (TextView) findViewById(R.id.tvOK);
    buttonSeparator = findViewById(R.id.line2);
    mSDVAd = (SimpleDraweeView) findViewById(R.id.sdvAd);

    // All five views route to onClick, which dispatches by view id.
    close.setOnClickListener(this);
    cancel.setOnClickListener(this);
    ok.setOnClickListener(this);
    phoneNumber.setOnClickListener(this);
    mSDVAd.setOnClickListener(this);

    if (mParams != null) {
      // cancelable and showClose stay false unless the builder set them, so by default back and
      // outside touches do not cancel the dialog and the close icon is hidden.
      setCancelable(mParams.cancelable);

      // INVISIBLE keeps the close icon's space in the layout, unlike GONE, which is used for the
      // title and the cancel button below.
      close.setVisibility(mParams.showClose ? View.VISIBLE : View.INVISIBLE);
      ViewUtil.setVisibility(TextUtils.isEmpty(mParams.title) ? View.GONE : View.VISIBLE, title);
      // The separator is hidden together with the cancel button, so a dialog with only OK shows no
      // divider.
      ViewUtil.setVisibility(TextUtils.isEmpty(mParams.cancelText) ? View.GONE : View.VISIBLE, cancel,
          buttonSeparator);

      title.setText(mParams.title);

      // 将金额变色
      SpannableStringBuilder builder = buildFormattedMessage(
          mParams.portage == null ? null : textOf(mParams.customFormatting) + mParams.portage,
          textOf(mParams.message));
      // The highlighted part is the fee prefix joined to the fee, e.g. prefix "$" and fee "5" give
      // "$5"; with no fee set, null is passed and the message stays uncoloured. The builder is
      // null when a fee is set but the message is empty, which leaves this view with no text.
      message.setText(builder);

      callService.setText(mParams.callService);
      phoneNumber.setText(mParams.phoneNumber);
      // ORs the underline flag into the existing paint flags instead of replacing them, so
      // anti-aliasing and other flags are kept.
      phoneNumber.getPaint().setFlags(phoneNumber.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
      cancel.setText(mParams.cancelText);
      ok.setText(mParams.okText);

      // 广告图片，可来自网络地址或 Resource id
      if (!TextUtils.isEmpty(mParams.imageUrl)) {
        ImageLoader.displayImage(mSDVAd, mParams.imageUrl);
      }
      // 0 means no drawable. When both a URL and a drawable id are set, the drawable is applied
      // second and is the image that stays shown.
      if (mParams.drawableId != 0) {
        Uri uri = Uri.parse(RES_PATH + getContext().getPackageName() + "/" + mParams.drawableId);
        mSDVAd.setImageURI(uri);
      }

      portageTitle.setText(mParams.portageTitle);
      portageWarning.setText(mParams.portageWarning);
      // 获取高亮费用的
      portage.setText(getFormattedPortage(textOf(mParams.customFormatting), textOf(mParams.portage)));
    }
  }

  /**
   * 高亮拼接费用
   */
  private SpannableStringBuilder getFormattedPortage(CharSequence prefix, CharSequence portage) {
    // Joins the prefix and the fee and enlarges only the fee part to 60 pixels, e.g. prefix "$"
    // and fee "5" give "$5" with the span from index 1 to 2. The caller passes textOf results, so
    // neither argument is null, and a missing fee yields just the prefix with an empty span.
    String pricePrefix = String.valueOf(prefix);
    String priceCalculatedStr = String.valueOf(portage);
    int priceFullLength = pricePrefix.length() + priceCalculatedStr.length();
    String priceFullStr = pricePrefix + priceCalculatedStr;

    SpannableStringBuilder messageBuilder = new SpannableStringBuilder(priceFullStr);
    messageBuilder.setSpan(new AbsoluteSizeSpan(60), pricePrefix.length(), priceFullLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    return messageBuilder;
  }

  private static String textOf(CharSequence text) {
    // Turns null into an empty string so that joining texts never produces the word null.
    return text == null ? "" : text.toString();
  }

  /**
   * 给金额文字高亮显示
   */
  private SpannableStringBuilder buildFormattedMessage(String customFormatting, String message) {
    // Colours the first occurrence of the highlight text with yellow_1, e.g. highlight "$5" in
    // "Pay $5 fee" starts at 4 and is coloured from 4 to 6. A null or empty highlight gives the
    // plain message, an empty message gives null, and a highlight that is not found leaves the
    // message uncoloured.
    SpannableStringBuilder messageBuilder;
    if (TextUtils.isEmpty(customFormatting)) {
      messageBuilder = new SpannableStringBuilder(message);
    } else if (TextUtils.isEmpty(message)) {
      messageBuilder = null;
    } else {
      int start = message.indexOf(customFormatting);
      messageBuilder = new SpannableStringBuilder(message);
      if (start >= 0) {
        messageBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.yellow_1)), start,
            start + customFormatting.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      }
    }
    return messageBuilder;
  }

  @Override
  public void onClick(View v) {
    // Dispatches by id. Close, cancel and OK dismiss before calling their listener; phone and
    // image only call theirs, and a null listener makes the click do nothing beyond that.
    int i = v.getId();
    if (i == R.id.close) {
      dismiss();

    } else if (i == R.id.tvCancel) {
      dismiss();

      if (mParams.onCancelClickListener != null) {
        mParams.onCancelClickListener.onClick(v);
      }

    } else if (i == R.id.tvOK) {
      dismiss();

      if (mParams.onOkClickListener != null) {
        mParams.onOkClickListener.onClick(v);
      }

    } else if (i == R.id.tvPhoneNumber) {
      // 不会 dismiss
      if (mParams.onPhoneClickListener != null) {
        mParams.onPhoneClickListener.onClick(v);
      }
    } else if (i == R.id.sdvAd) {
      if (mParams.onImageClickListener != null) {
        mParams.onImageClickListener.onClick(v);
      }
    }
  }

  /**
   * Affects the views only if it is called before the first show, because the views are filled in
   * onCreate.
   */
  public void setParams(Params params) {
    this.mParams = params;
  }

  /**
   * 获取各种状态的 Observable
   */
  public Observable<RxDialogButton> getObservable() {
    // Each call creates a new Observable, and each subscription to it attaches fresh click
    // listeners to the four views.
    return Observable.create(onSubscribe);
  }

  /**
   * 配置参数
   * 一般指配置 wording 和 点击事件
   */
  public static class Params {
    private CharSequence title;
    private CharSequence message;
    private CharSequence customFormatting;// 自定义的标注块
    private CharSequence callService;
    private CharSequence phoneNumber;
    private String imageUrl;
    /**
     * 0 means unset, and onCreate then loads nothing from resources.
     */
    private int drawableId;
    /**
     * Shared by setImageUrl and setImageId, so the listener from whichever of them is called later
     * is kept.
     */
    View.OnClickListener onImageClickListener;
    private CharSequence portageTitle;
    private CharSequence portageWarning;
    private CharSequence portage;
    private CharSequence cancelText;// 可不设置，则不显示这个 button
    private CharSequence okText;
    private boolean cancelable;
    private boolean showClose;
    View.OnClickListener onPhoneClickListener;
    View.OnClickListener onCancelClickListener;
    private View.OnClickListener onOkClickListener;

    public static class Builder {
      private Context mContext;
      private Params mParams;

      /**
       * @param context 上下文
       */
      public Builder(Context context) {
        mContext = context;
        mParams = new Params();
      }

      /**
       * 设置 Dialog 的外部是否可以点击
       *
       * @param cancelable true 可消失，false 不可消失
       * @return this builder
       */
      public Builder setCancelable(boolean cancelable) {
        mParams.cancelable = cancelable;
        return this;
      }

      /**
       * 设置是否出现小叉叉
       *
       * @param showClose true 出现，false 消失
       * @return this builder
       */
      public Builder setShowClose(boolean showClose) {
        mParams.showClose = showClose;
        return this;
      }

      public Builder setTitle(@StringRes int resId) {
        // getText keeps styled spans from the string resource, where getString would return plain
        // text.
        mParams.title = mContext.getText(resId);
        return this;
      }

      public Builder setTitle(CharSequence title) {
        mParams.title = title;
        return this;
      }

      public Builder setMessage(@StringRes int resId) {
        mParams.message = mContext.getText(resId);
        return this;
      }

      public Builder setMessage(CharSequence message) {
        mParams.message = message;
        return this;
      }

      public Builder setCallService(@StringRes int resId) {
        mParams.callService = mContext.getText(resId);
        return this;
      }

      public Builder setCallService(CharSequence message) {
        mParams.callService = message;
        return this;
      }

      public Builder setPhoneNumber(@StringRes int resId, View.OnClickListener onClickListener) {
        mParams.phoneNumber = mContext.getText(resId);
        // Text and listener are set together; passing a null listener leaves the number shown but
        // makes clicking it do nothing.
        mParams.onPhoneClickListener = onClickListener;
        return this;
      }

      public Builder setPhoneNumber(CharSequence message, View.OnClickListener onClickListener) {
        mParams.phoneNumber = message;
        mParams.onPhoneClickListener = onClickListener;
        return this;
      }

      public Builder setImageUrl(String imageUrl, View.OnClickListener onClickListener) {
        mParams.imageUrl = imageUrl;
        mParams.onImageClickListener = onClickListener;
        return this;
      }

      public Builder setImageId(@DrawableRes int drawableId, View.OnClickListener onClickListener) {
        mParams.drawableId = drawableId;
        mParams.onImageClickListener = onClickListener;
        return this;
      }

      public Builder setPortageTitle(CharSequence title) {
        mParams.portageTitle = title;
        return this;
      }

      public Builder setPortageWarning(CharSequence warning) {
        mParams.portageWarning = warning;
        return this;
      }

      public Builder setPortage(CharSequence formatting, CharSequence portage) {
        mParams.customFormatting = formatting;
        mParams.portage = portage;
        return this;
      }

      public Builder setCancelButton(@StringRes int resId, View.OnClickListener onClickListener) {
        mParams.cancelText = mContext.getText(resId);
        mParams.onCancelClickListener = onClickListener;
        return this;
      }

      public Builder setCancelButton(CharSequence text, View.OnClickListener onClickListener) {
        mParams.cancelText = text;
        mParams.onCancelClickListener = onClickListener;
        return this;
      }

      public Builder setOkButton(@StringRes int resId, View.OnClickListener onClickListener) {
        mParams.okText = mContext.getText(resId);
        mParams.onOkClickListener = onClickListener;
        return this;
      }

      public Builder setOkButton(CharSequence text, View.OnClickListener onClickListener) {
        mParams.okText = text;
        mParams.onOkClickListener = onClickListener;
        return this;
      }

      public Params build() {
        // Returns the same instance each time, so setters called after build still change a Params
        // that has already been given to a dialog.
        return mParams;
      }
    }
  }
}
