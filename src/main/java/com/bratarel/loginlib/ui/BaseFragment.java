/*
 * Base fragment that inflates an optional subclass layout, reports page start and end to the
 * analytics agent on resume and pause, cancels API requests on destroy, and swaps fragments into
 * the activity's content view. Subclasses override layoutId() and afterViews(). findViewById looks
 * views up in rootView, so it only finds them once onCreateView has inflated a layout.
 */
package com.bratarel.loginlib.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {

	/**
	 * Page name sent to the analytics agent, taken from the runtime subclass.
	 */
	private String className = getClass().getSimpleName();
	public View rootView;

	public View getRootView() {
		return rootView;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The -1 default means no layout, so rootView stays null and null is returned. afterViews
		// runs only after rootView is set, so subclass lookups there find their views.
		if (layoutId() != -1) {
			rootView = inflater.inflate(layoutId(), null);
			afterViews();
		}
		return rootView;
	}

	protected int layoutId() {
		return -1;
	}

	protected void afterViews() {

	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(className);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(className);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels client requests filed under this fragment's toString() tag.
		SDKApiClient.getInstance().cancelAll(toString());
	}

	public void replaceFullscreenFragment(Fragment newFragment, String tag) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		// Replaces whatever sits in the activity's content root without adding a back-stack entry.
		// commitAllowingStateLoss lets the commit go through after state is saved, at the risk of
		// losing it on restore.
		ft.replace(android.R.id.content, newFragment, tag);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		ft.commitAllowingStateLoss();
	}

	public void pushFragmentToStack(Fragment newFragment, String tag, String name) {
		pushFragmentToStack(newFragment, tag, name, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	}

	public void pushFragmentToStack(Fragment newFragment, String tag, String name, int transaction_transit_style) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		// Replace whatever is in the content view with this fragment,
		// and add the transaction to the back stack
		ft.replace(android.R.id.content, newFragment, tag);
		ft.setTransition(transaction_transit_style);
		ft.addToBackStack(name); // Add this transaction to the back stack

		ft.commitAllowingStateLoss();
	}

	/**
	 * 显示dialog
	 *
	 * @param context : 宿主Activity
	 */
	public void showLoadingDialog(Context context) {
		// The host activity must be a BaseActivity or the cast fails.
		if (getActivity() != null)
			((BaseActivity) getActivity()).showLoadingDialog(context);
	}

	/**
	 * 隐藏dialog
	 */
	public void dismisLoading() {
		if (getActivity() != null)
			((BaseActivity) getActivity()).dismisLoading();
	}

	protected <T extends View> T findViewById(@IdRes int id) {
		return (T) ViewUtil.findViewById(rootView, id);
	}

}
