/*
 * Shows a dialog with an optional title, a message, an image loaded from a URL or a drawable
 * resource, a close control and up to two text buttons. Callers build a Params with Params.Builder
 * and pass it in through newInstance, show or setParams. onCreate applies the Params to the
 * inflated views when the dialog is first created. Clicks reach the Params listeners through
 * onClick; the two buttons dismiss the dialog first, but the image does not. getObservable offers
 * the same clicks as a one-shot stream of RxDialogButton results instead.
 */
package com.renladex.bike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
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

public class TextImageDialog extends Dialog implements View.OnClickListener {

    /**
     * All view fields are looked up in onCreate and stay null until the dialog has been created,
     * so anything that touches them, getObservable included, must run after that.
     */
    private TextView title;
    private View close;
    private TextView message;
    SimpleDraweeView mSDVAd;
    TextView left;
    TextView right;
    /**
     * Applied to the views only once, in onCreate, so changing it later does not update what is
     * shown, though onClick reads the current value on every click.
     */
    Params mParams;

    public static TextImageDialog newInstance(Context context, Params params) {
        TextImageDialog dialog = new TextImageDialog(context);
        dialog.setParams(params);
        return dialog;
    }

    /**
     * Builds and shows in one step; show triggers onCreate, so the params are already set when
     * they are applied.
     */
    public static TextImageDialog show(Context context, Params params) {
        TextImageDialog dialog = newInstance(context, params);
        dialog.show();
        return dialog;
    }

    public static Params.Builder paramsBuilder(Context context) {
        return new Params.Builder(context);
    }

    public TextImageDialog(Context context) {
        this(context, R.style.LLLoginSDK_dialog);
    }

    public TextImageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_image);

        title = (TextView) findViewById(R.id.title);
        close = findViewById(R.id.close);
        message = (TextView) findViewById(R.id.content);
        mSDVAd = (SimpleDraweeView) findViewById(R.id.sdvAd);
        left = (TextView) findViewById(R.id.tvLeft);
        right = (TextView) findViewById(R.id.tvRight);

        // Every clickable view routes to this dialog's onClick, which tells them apart by view id.
        close.setOnClickListener(this);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        mSDVAd.setOnClickListener(this);

        // Without params the layout stays as inflated, with no text set, and close and both
        // buttons only dismiss.
        if (mParams != null) {
            // Params defaults both cancelable and showClose to false, so an unconfigured Builder
            // gives a dialog that back press and outside taps cannot cancel and whose close
            // control is hidden.
            setCancelable(mParams.cancelable);
            // INVISIBLE keeps the close control's space in the layout, while an empty title or
            // left text removes those views with GONE; the right button is always shown, even with
            // empty text.
            close.setVisibility(mParams.showClose ? View.VISIBLE : View.INVISIBLE);
            ViewUtil.setVisibility(TextUtils.isEmpty(mParams.title) ? View.GONE : View.VISIBLE, title);
            ViewUtil.setVisibility(TextUtils.isEmpty(mParams.leftText) ? View.GONE : View.VISIBLE, left);

            title.setText(mParams.title);
            message.setText(mParams.message);
            left.setText(mParams.leftText);
            right.setText(mParams.rightText);
            if (!TextUtils.isEmpty(mParams.imageUrl)) {
                ImageLoader.displayImage(mSDVAd, mParams.imageUrl);
            }
            if (mParams.drawableId != 0) {
                // Fresco loads local drawables through a res:// URI
                Uri uri= Uri.parse("res://"  + getContext().getPackageName() + "/" + mParams.drawableId);
                mSDVAd.setImageURI(uri);
            }
        }
    }

    /**
     * Both buttons dismiss before calling their listener, so the listener runs with the dialog
     * already dismissed; an image click leaves the dialog open. Each listener receives the clicked
     * view.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            dismiss();
        } else if (id == R.id.tvLeft) {
            dismiss();
            if (mParams != null && mParams.onLeftClickListener != null) {
                mParams.onLeftClickListener.onClick(v);
            }
        } else if (id == R.id.tvRight) {
            dismiss();
            if (mParams != null && mParams.onRightClickListener != null) {
                mParams.onRightClickListener.onClick(v);
            }
        } else if (id == R.id.sdvAd) {
            if (mParams != null && mParams.onImageClickListener != null) {
                mParams.onImageClickListener.onClick(v);
            }
        }
    }

    /**
     * Must be called before the dialog is first shown, because onCreate is the only place these
     * values reach the views.
     */
    public void setParams(Params params) {
        mParams = params;
    }

    /**
     * Plain holder of the dialog content; nesting lets onCreate and onClick read its private
     * fields directly. Null texts are allowed and show as empty.
     */
    public static class Params {
        private CharSequence title;
        private boolean cancelable;
        private boolean showClose;

        private String imageUrl;
        View.OnClickListener onImageClickListener;

        private int drawableId;

        private CharSequence message;
        private CharSequence leftText;
        View.OnClickListener onLeftClickListener;
        private CharSequence rightText;
        private View.OnClickListener onRightClickListener;

        public static class Builder {
            private Context mContext;
            /**
             * The single Params instance that every setter fills and build returns; build does not
             * copy it, so setter calls after build still change that same instance.
             */
            private Params mParams;

            public Builder(Context context) {
                mContext = context;
                mParams = new Params();
            }

            public Builder setCancelable(boolean cancelable) {
                mParams.cancelable = cancelable;
                return this;
            }

            public Builder setShowClose(boolean showClose) {
                mParams.showClose = showClose;
                return this;
            }

            /**
             * The int overloads resolve the string resource right away with the builder's context
             * and store the resulting text, not the id.
             */
            public Builder setTitle(@StringRes int titleId) {
                mParams.title = mContext.getText(titleId);
                return this;
            }

            public Builder setTitle(CharSequence title) {
                mParams.title = title;
                return this;
            }

            public Builder setMessage(@StringRes int messageId) {
                mParams.message = mContext.getText(messageId);
                return this;
            }

            public Builder setMessage(CharSequence message) {
                mParams.message = message;
                return this;
            }

            /**
             * setImageUrl and setImageId share onImageClickListener, so whichever of them is
             * called last decides the image listener.
             */
            public Builder setImageUrl(String imageUrl, View.OnClickListener listener) {
                mParams.imageUrl = imageUrl;
                mParams.onImageClickListener = listener;
                return this;
            }

            public Builder setImageId(@DrawableRes int drawableId, View.OnClickListener listener) {
                mParams.drawableId = drawableId;
                mParams.onImageClickListener = listener;
                return this;
            }

            public Builder setLeftButton(@StringRes int textId, View.OnClickListener listener) {
                mParams.leftText = mContext.getText(textId);
                mParams.onLeftClickListener = listener;
                return this;
            }

            public Builder setLeftButton(CharSequence text, View.OnClickListener listener) {
                mParams.leftText = text;
                mParams.onLeftClickListener = listener;
                return this;
            }

            public Builder setRightButton(@StringRes int textId, View.OnClickListener listener) {
                mParams.rightText = mContext.getText(textId);
                mParams.onRightClickListener = listener;
                return this;
            }

            public Builder setRightButton(CharSequence text, View.OnClickListener listener) {
                mParams.rightText = text;
                mParams.onRightClickListener = listener;
                return this;
            }

            public Params build() {
                return mParams;
            }
        }
    }

    /**
     * Runs once per subscription. RxView.clicks installs its own click listener on each view,
     * replacing the one set in onCreate, so after subscribing these handlers take the button and
     * image clicks instead of onClick.
     */
    private Observable.OnSubscribe<RxDialogButton> onSubscribe = new Observable.OnSubscribe<RxDialogButton>() {
        @Override
        public void call(final Subscriber<? super RxDialogButton> subscriber) {
             // Right button: dismisses, runs the Params listener, then emits OK and completes.
             RxView.clicks(right).subscribe(aVoid -> {
                dismiss();
                if (mParams.onRightClickListener != null) {
                    mParams.onRightClickListener.onClick(right);
                }
                RxDialogButton rdb = new RxDialogButton();
                rdb.state = RxDialogButton.ButtonState.OK;
                subscriber.onNext(rdb);
                subscriber.onCompleted();
            });

            // Left button: the same steps, but it emits CANCEL.
            RxView.clicks(left).subscribe(aVoid -> {
                dismiss();
                if (mParams.onLeftClickListener != null) {
                    mParams.onLeftClickListener.onClick(left);
                }
                RxDialogButton rdb = new RxDialogButton();
                rdb.state = RxDialogButton.ButtonState.CANCEL;
                subscriber.onNext(rdb);
                subscriber.onCompleted();
            });

            // An image click runs its listener and completes without emitting a value and without
            // dismissing.
            RxView.clicks(mSDVAd).subscribe(aVoid -> {
               if (mParams.onImageClickListener != null) {
                    mParams.onImageClickListener.onClick(mSDVAd);
                }
                subscriber.onCompleted();
            });
        }
    };

    /**
     * Each call returns a new Observable; nothing is attached to the views until it is subscribed,
     * and by then onCreate must have run.
     */
    public Observable<RxDialogButton> getObservable() {
        return Observable.create(onSubscribe);
    }
}
