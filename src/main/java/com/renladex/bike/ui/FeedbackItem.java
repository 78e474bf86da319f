/*
 * A LinearLayout that always lays out its children vertically, whether built in code or inflated
 * from XML. Each of the four constructors forwards to the matching superclass constructor and then
 * calls intView; the four-argument one needs API 21.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FeedbackItem extends LinearLayout {
  public FeedbackItem(Context context) {
    super(context);
    intView();
  }

  public FeedbackItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    intView();
  }

  public FeedbackItem(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    intView();
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public FeedbackItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    intView();
  }

  private void intView() {
    setOrientation(LinearLayout.VERTICAL);
  }

}
