package com.bratarel.loginlib.util;

import android.content.Context;
import android.util.TypedValue;

public class DimenUtil {

	/** dp to whole pixels for the context's screen density. */
	public static int dpToPx(Context context, float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}
}
