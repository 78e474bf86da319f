/*
 * A horizontal row that inflates its layout into itself and keeps the two text views found there.
 * setLableText fills the label and setText fills the content.
 */
package com.bratarel.loginlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renladex.bike.R;

/**
 * 一行“标签 + 内容”。
 */
public class LabelEditTextView extends LinearLayout {

	private TextView labelView;
	private TextView textView;

	public LabelEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Passing this as the root attaches the layout's views as children of this row, so the
		// lookups below find them in it.
		inflate(context, R.layout.llloginsdk_label_edit_text_view, this);
		labelView = (TextView) findViewById(R.id.llloginsdk_label);
		textView = (TextView) findViewById(R.id.llloginsdk_label_text);
	}

	public void setLableText(CharSequence text) {
		labelView.setText(text);
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}
}
