/*
 * Null-tolerant string checks: hasText rejects whitespace-only text, isEmpty does not, and
 * safeEqualsIgnoreCase treats two nulls as equal.
 */
package framework.core.utils;

public abstract class StringUtils {

	public static boolean hasText(String str) {
		return str != null && str.trim().length() > 0;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean safeEqualsIgnoreCase(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
	}

}
