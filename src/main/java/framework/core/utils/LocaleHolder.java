package framework.core.utils;

import java.util.Locale;

/**
 * Holds the locale bound to the current thread; null when none is bound.
 */
public abstract class LocaleHolder {

	/**
	 * Each thread sees only its own value; a pooled thread keeps the last locale set until
	 * setLocale is called again.
	 */
	private static final ThreadLocal<Locale> LOCALE_HOLDER = new ThreadLocal<Locale>();

	public static Locale getLocale() {
		return LOCALE_HOLDER.get();
	}

	public static void setLocale(Locale locale) {
		LOCALE_HOLDER.set(locale);
	}

}
