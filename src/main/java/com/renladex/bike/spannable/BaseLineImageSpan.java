package com.renladex.bike.spannable;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * Image in text that sits on the text's baseline.
 */
public class BaseLineImageSpan extends ImageSpan {

    public BaseLineImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap, ALIGN_BASELINE);
    }
}
