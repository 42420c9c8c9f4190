/*
 * Null-tolerant collection helpers: a null collection counts as size 0 and empty, and a null array
 * adds nothing to the list.
 */
package com.weldefen.utils;

import java.util.Collection;
import java.util.List;

public class CollectionUtils {
	public static int size(Collection<?> c) {
		return c == null ? 0 : c.size();
	}

	public static boolean isEmpty(Collection<?> c) {
		return size(c) == 0;
	}

	public static <T> List<T> addToList(T[] array, List<T> list) {
		if (array != null) {
			for (T t : array) {
				list.add(t);
			}
		}
		return list;
	}
}
