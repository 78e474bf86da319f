/*
 * A title bar that inflates its layout into itself and keeps handles on the back view, a left
 * container, the title text, the title image and a right container. Left views pile up in their
 * container until removeLeftView clears it. Each right view goes through setRightView, which
 * empties the right container first, so only one right view is shown and remembered at a time.
 * Text buttons and image buttons get the same horizontal padding from a dimension resource.
 */
package com.bratarel.loginlib.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renladex.bike.R;

/**
 * 标题栏：返回键、左侧按钮、标题（文字或图片）、右侧按钮
 * <ol>
 *     <li>返回键默认调用所在Activity的onBackPressed()</li>
 *     <li>右侧只有一个按钮，再次添加会替换之前的</li>
 * </ol>
 */
public class NavigationBar extends RelativeLayout {

	private View backView;
	private LinearLayout leftContainer;
	private TextView titleView;
	private ImageView titleImageView;
	private LinearLayout rightContainer;
	private View rightView;

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.llloginsdk_navigation_bar, this, true);

		backView = findViewById(R.id.llloginsdk_nav_back);
		leftContainer = (LinearLayout) findViewById(R.id.llloginsdk_nav_left);
		titleView = (TextView) findViewById(R.id.llloginsdk_nav_title);
		titleImageView = (ImageView) findViewById(R.id.llloginsdk_nav_title_image);
		rightContainer = (LinearLayout) findViewById(R.id.llloginsdk_nav_right);

		// This is the default back action. A later setOnBackClickListener call replaces it,
		// because a view keeps only one click listener.
		setOnBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bar does nothing on back when its context is not an Activity, for example a
				// wrapped context.
				if (getContext() instanceof Activity) {
					((Activity) getContext()).onBackPressed();
				}
			}
		});
	}

	public void setTitleText(@StringRes int resId) {
		titleView.setText(resId);
	}

	public void setTitleText(CharSequence text) {
		titleView.setText(text);
	}

	public void setTitleImage(@DrawableRes int resId) {
		titleImageView.setImageResource(resId);
		// The image is made visible, but the title text view is left as it was. Both can show at
		// once.
		titleImageView.setVisibility(View.VISIBLE);
	}

	public View getBackView() {
		return backView;
	}

	public void hideBackView() {
		backView.setVisibility(View.GONE);
	}

	public void setOnBackClickListener(OnClickListener listener) {
		backView.setOnClickListener(listener);
	}

	/**
	 * Each call appends another view, and there is no limit. removeLeftView is the only way to
	 * take them out, and it removes all of them together.
	 */
	public void addLeftView(View view, OnClickListener listener) {
		view.setOnClickListener(listener);
		leftContainer.addView(view);
	}

	public void removeLeftView() {
		leftContainer.removeAllViews();
	}

	public TextView addRightView(CharSequence text, OnClickListener listener) {
		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(buttonPadding(), 0, buttonPadding(), 0);
		textView.setTextColor(ContextCompat.getColor(getContext(), R.color.llloginsdk_nav_text));
		textView.setText(text);
		// This replaces any earlier right view, text or image, and becomes what getRightView
		// returns.
		setRightView(textView, listener);
		return textView;
	}

	public ImageView addRightView(@DrawableRes int resId, OnClickListener listener) {
		ImageView imageView = newImageView(resId);
		setRightView(imageView, listener);
		return imageView;
	}

	/**
	 * A second right-hand button, placed rightMargin pixels from the right edge so that it sits
	 * beside the first.
	 */
	public ImageView addRightView2(@DrawableRes int resId, int rightMargin, OnClickListener listener) {
		// This view goes straight into the RelativeLayout, not into rightContainer. setRightView
		// therefore never removes it, getRightView never returns it, and every call adds one more.
		ImageView imageView = newImageView(resId);
		imageView.setOnClickListener(listener);
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.rightMargin = rightMargin;
		// With ALIGN_PARENT_RIGHT and the given margin, the view sits rightMargin pixels in from
		// the bar's right edge.
		addView(imageView, params);
		return imageView;
	}

	public View getRightView() {
		return rightView;
	}

	private void setRightView(View view, OnClickListener listener) {
		view.setOnClickListener(listener);
		// The container is emptied before the add, which keeps it at one child.
		rightContainer.removeAllViews();
		rightContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rightView = view;
	}

	private ImageView newImageView(@DrawableRes int resId) {
		ImageView imageView = new ImageView(getContext());
		imageView.setPadding(buttonPadding(), 0, buttonPadding(), 0);
		imageView.setImageResource(resId);
		return imageView;
	}

	private int buttonPadding() {
		// The value is read from resources on every call and comes back in whole pixels for the
		// current density.
		return getResources().getDimensionPixelSize(R.dimen.llloginsdk_nav_button_padding);
	}
}
