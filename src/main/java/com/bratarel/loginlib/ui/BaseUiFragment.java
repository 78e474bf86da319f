/*
 * Fragment base that inflates a shared frame holding a navigation bar, a top progress bar and a
 * content container, and exposes them to subclasses.
 */
package com.bratarel.loginlib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.renladex.bike.R;
import com.bratarel.loginlib.ui.widget.NavigationBar;

/**
 * 基础的显示Fragment
 * <ol>
 *     <li>统一bar位置</li>
 *     <li>统一进度条位置</li>
 * </ol>
 */
public abstract class BaseUiFragment extends BaseFragment {

	protected NavigationBar navigationBar;
	protected ProgressBar topProgressBar;
	protected FrameLayout containerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Overrides the base inflation, so layoutId() and afterViews() are not consulted.
		// Inflating against container with attach set to false keeps its layout params without
		// adding the view twice.
		View v = inflater.inflate(R.layout.llloginsdk_ui_base, container, false);

		navigationBar = (NavigationBar) v.findViewById(R.id.navigationBar);
		topProgressBar = (ProgressBar) v.findViewById(R.id.topProgressBar);
		containerView = (FrameLayout) v.findViewById(R.id.llloginsdk_content);

		return v;
	}

	public NavigationBar getNavigationBar() {
		return navigationBar;
	}

	public ProgressBar getTopProgressBar() {
		return topProgressBar;
	}

}
