package com.bratarel.loginlib.ui.widget;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renladex.bike.R;

/**
 * 请求状态布局：正常内容（setNormalLayoutRes）之上显示加载状态。
 * 加载状态可点击，点击时调用setOnRefreshClickListener设置的监听。
 */
public class RequestStatusLayout extends FrameLayout {

	private View normalView;
	private View loadingView;

	public RequestStatusLayout(Context context) {
		super(context);
		loadingView = LayoutInflater.from(context).inflate(R.layout.llloginsdk_request_status_loading, this, false);
		loadingView.setVisibility(View.GONE);
		addView(loadingView);
	}

	/** Inflates the content under the status view, so the caller can find its views at once. */
	public void setNormalLayoutRes(@LayoutRes int layoutResId) {
		normalView = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		addView(normalView, 0);
	}

	/**
	 * Covers the content with the loading view. The argument is the caller's loading mode; there
	 * is one loading view here, shown for every mode.
	 */
	public void setStateLoading(int mode) {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void setStateNormal() {
		loadingView.setVisibility(View.GONE);
	}

	public void setOnRefreshClickListener(OnClickListener listener) {
		loadingView.setOnClickListener(listener);
	}
}
