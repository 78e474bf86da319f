package com.bratarel.loginlib.util;

import java.util.Collection;
import java.util.List;

public class ListUtil {

	/** True for null or empty. */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/** The first item, or null for a null or empty list. */
	public static <T> T getFirst(List<T> list) {
		return isEmpty(list) ? null : list.get(0);
	}
}
