/*
 * Builds a set from varargs that keeps first-seen order and drops duplicates.
 */
package framework.core.utils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class CollectionUtils {

	@SafeVarargs
	public static <T> Set<T> asSet(T... items) {
		return new LinkedHashSet<T>(Arrays.asList(items));
	}

}
