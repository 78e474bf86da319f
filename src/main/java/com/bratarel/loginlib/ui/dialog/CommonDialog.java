/*
 * Builds a confirm dialog from a Params object made by the nested Builder: newInstance stores the
 * params, show also displays the dialog, and onCreate binds the layout and applies the params.
 * Button clicks dismiss the dialog and then call the matching listener from Params. getObservable
 * offers the same ok and cancel clicks as an Rx stream of RxDialogButton values. Params must be
 * set before onCreate runs, since they are applied only there.
 */
package com.bratarel.loginlib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.rx.RxDialogButton;
import com.bratarel.loginlib.util.ViewUtil;

import rx.Observable;
import rx.Subscriber;

/**
 * 通用对话框
 * <ol>
 *     <li>当标题不为空时显示标题</li>
 *     <li>当取消键不为空时显示取消键</li>
 * </ol>
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

	public static CommonDialog newInstance(Context context, Params params) {
		CommonDialog dialog = new CommonDialog(context);
		dialog.setParams(params);
		return dialog;
	}

	public static CommonDialog show(Context context, Params params) {
		CommonDialog dialog = newInstance(context, params);
		dialog.show();
		return dialog;
	}

	public static Params.Builder paramsBuilder(Context context) {
		return new Params.Builder(context);
	}

	private ViewGroup titleContainer;
	private TextView title;
	private View close;
	private TextView message;
	private TextView cancel;
	private TextView ok;
	private View buttonSeparator;

	private Params mParams;

	public CommonDialog(Context context) {
		this(context, R.style.LLLoginSDK_dialog);
	}

	public CommonDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.llloginsdk_dialog_ok_cancel);

		titleContainer = (ViewGroup) findViewById(R.id.title_container);
		title = (TextView) titleContainer.findViewById(R.id.title);
		close = titleContainer.findViewById(R.id.close);
		message = (TextView) findViewById(R.id.content);
		cancel = (TextView) findViewById(R.id.llloginsdk_cancel);
		ok = (TextView) findViewById(R.id.llloginsdk_ok);
		buttonSeparator = (View) findViewById(R.id.line2);

		close.setOnClickListener(this);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);

		// With no params, the layout's own texts and visibilities are left as they are.
		if (mParams != null) {
			setCancelable(mParams.cancelable);

			// INVISIBLE rather than GONE keeps the close button's space in the title row.
			close.setVisibility(mParams.showClose ? View.VISIBLE : View.INVISIBLE);

			// An empty or null title hides the whole title row. An empty cancel text hides the
			// cancel button with its separator, leaving a single ok button.
			ViewUtil.setVisibility(TextUtils.isEmpty(mParams.title) ? View.GONE : View.VISIBLE, titleContainer);
			ViewUtil.setVisibility(TextUtils.isEmpty(mParams.cancelText) ? View.GONE : View.VISIBLE, cancel, buttonSeparator);

			title.setText(mParams.title);
			message.setText(mParams.message);
			cancel.setText(mParams.cancelText);
			ok.setText(mParams.okText);
		}
	}

	@Override
	public void onClick(View v) {
		// Each button dismisses first and then calls its listener, so a listener sees the dialog
		// already dismissed. The close button calls no listener.
		final int id = v.getId();
		if (id == R.id.close) {
			dismiss();
		} else if (id == R.id.llloginsdk_cancel) {
			dismiss();

			if (mParams != null && mParams.onCancelClickListener != null)
				mParams.onCancelClickListener.onClick(v);
		} else if (id == R.id.llloginsdk_ok) {
			dismiss();

			if (mParams != null && mParams.onOkClickListener != null)
				mParams.onOkClickListener.onClick(v);
		}
	}

	public void setParams(Params params) {
		mParams = params;
	}

	// Emits the pressed button to the subscriber
	private Observable.OnSubscribe<RxDialogButton> onSubscribe = new Observable.OnSubscribe<RxDialogButton>() {
		@Override
		public void call(final Subscriber<? super RxDialogButton> subscriber) {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();

					if (mParams != null && mParams.onCancelClickListener != null)
						mParams.onCancelClickListener.onClick(v);

					// Emits without completing; this subscriber is not told that the stream has
					// ended.
					subscriber.onNext(RxDialogButton.Cancel);
				}
			});
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();

					if (mParams != null && mParams.onOkClickListener != null)
						mParams.onOkClickListener.onClick(v);

					subscriber.onNext(RxDialogButton.Ok);
				}
			});
		}
	};

	/**
	 * Each call creates a new Observable, and a later subscription rebinds the buttons to the
	 * newest subscriber only.
	 */
	public Observable<RxDialogButton> getObservable() {
		return Observable.create(onSubscribe);
	}

	public static class Params {
		/**
		 * Defaults to false, so unless setCancelable(true) is called, the back key and outside
		 * touches do not dismiss the dialog.
		 */
		private boolean cancelable;
		private boolean showClose;
		private CharSequence title;
		private CharSequence message;
		private CharSequence cancelText;
		private CharSequence okText;
		private View.OnClickListener onCancelClickListener;
		private View.OnClickListener onOkClickListener;

		/**
		 * Fills one Params instance; build() returns that same instance, so later setter calls on
		 * the builder still change it.
		 */
		public static class Builder {
			private Context mContext;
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
			 * Resource overloads resolve the text right away through the builder's context.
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

			public Builder setCancelButton(@StringRes int textId, View.OnClickListener listener) {
				mParams.cancelText = mContext.getText(textId);
				mParams.onCancelClickListener = listener;
				return this;
			}

			public Builder setCancelButton(CharSequence text, View.OnClickListener listener) {
				mParams.cancelText = text;
				mParams.onCancelClickListener = listener;
				return this;
			}

			public Builder setOkButton(@StringRes int textId, View.OnClickListener listener) {
				mParams.okText = mContext.getText(textId);
				mParams.onOkClickListener = listener;
				return this;
			}

			public Builder setOkButton(CharSequence text, View.OnClickListener listener) {
				mParams.okText = text;
				mParams.onOkClickListener = listener;
				return this;
			}

			public Params build() {
				return mParams;
			}

		}

	}
}
