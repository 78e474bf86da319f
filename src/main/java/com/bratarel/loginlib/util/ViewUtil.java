/*
 * Static view helpers: an unchecked cast for findViewById, one visibility for a list of views, and
 * one visibility for all direct children of a group.
 */
package com.bratarel.loginlib.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(View rootView, int id) {
		// T is erased, so nothing is checked here. A wrong T fails with ClassCastException where
		// the caller assigns the result.
		return (T) rootView.findViewById(id);
	}

	/** Gives every view the same visibility; null views are skipped. */
	public static void setVisibility(int visibility, View... views) {
		for (View view : views) {
			if (view != null) {
				view.setVisibility(visibility);
			}
		}
	}

	public static void hideAllChildrenViews(ViewGroup viewGroup) {
		setChildrenVisibility(viewGroup, View.GONE);
	}

	public static void showAllChildrenViews(ViewGroup viewGroup) {
		setChildrenVisibility(viewGroup, View.VISIBLE);
	}

	private static void setChildrenVisibility(ViewGroup viewGroup, int visibility) {
		// Only the direct children change. Views nested deeper keep their own visibility.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			viewGroup.getChildAt(i).setVisibility(visibility);
		}
	}
}
