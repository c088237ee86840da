/*
 * Each call returns a new SimpleDateFormat, so no two callers share an instance.
 */
package framework.core.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class DateUtils {

	public static DateFormat getDateFormat(String pattern, Locale locale) {
		return new SimpleDateFormat(pattern, locale);
	}

}
