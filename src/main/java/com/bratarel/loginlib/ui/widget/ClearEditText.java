/*
 * Adds a clear button to an edit text. updateClearDrawable puts the clear drawable into the right
 * compound-drawable slot only while the field has focus and holds text, and it reruns on every
 * text change and focus change. A touch that ends in the rightmost strip, as wide as the drawable,
 * empties the field while the button is shown.
 */
package com.bratarel.loginlib.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 带清除按钮的输入框：有焦点且有内容时在右侧显示清除按钮，点击清空内容。
 */
public class ClearEditText extends AppCompatEditText {

	private final Drawable clearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
		// The button is square at 1.5 times the text size. The size is cast to int first and then
		// divided as an int: a text size of 33.0 px gives 33 * 3 / 2 = 49 px.
		clearDrawable.setBounds(0, 0, (int) getTextSize() * 3 / 2, (int) getTextSize() * 3 / 2);
		updateClearDrawable();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearDrawable();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearDrawable();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Slot 2 of the compound drawables is the right one. It is non-null only while
		// updateClearDrawable shows the button, so taps on a hidden button fall through to normal
		// editing.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
			// Emptying the text fires onTextChanged, which hides the button again because the
			// length is now 0.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void updateClearDrawable() {
		// Also called from the super constructor, before clearDrawable is set.
		if (clearDrawable == null) return;
		Drawable[] drawables = getCompoundDrawables();
		boolean show = hasFocus() && length() > 0;
		// The left, top and bottom drawables are passed back unchanged, so only the right slot is
		// touched.
		setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
	}
}
