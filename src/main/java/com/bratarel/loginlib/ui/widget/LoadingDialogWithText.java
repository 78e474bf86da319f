/*
 * A dialog with no title, built from a layout. setText puts a string resource into its text view
 * and makes that view visible.
 */
package com.bratarel.loginlib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renladex.bike.R;

/**
 * 加载对话框，可带一行说明文字（未设置时只显示进度圈）。
 */
public class LoadingDialogWithText extends Dialog {

	private TextView textView;

	public LoadingDialogWithText(Context context) {
		super(context);
		// Window features have to be requested before setContentView, so this call must stay
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.llloginsdk_loading_dialog_with_text);
		textView = (TextView) findViewById(R.id.llloginsdk_loading_text);
	}

	public void setText(@StringRes int resId) {
		textView.setText(resId);
		textView.setVisibility(View.VISIBLE);
	}
}
