/*
 * Spring conditional converter between strings and date/time values: java.util.Date, java.sql
 * Date, Timestamp and Time, and java.time LocalDate, LocalTime and LocalDateTime. matches and
 * getConvertibleTypes declare the same fourteen pairs, seven in each direction, and convert
 * chooses a direction by whether the source is a String. Each type has a fixed pattern (date
 * yyyy-MM-dd, date-time yyyy-MM-dd HH:mm:ss, time HH:mm:ss). Plain and SQL Date are the exception:
 * they take their pattern from a JPA @Temporal annotation on the type descriptor and default to
 * date only. Empty strings and null values convert to null.
 */
package framework.web.springmvc.converter;

import framework.core.utils.CollectionUtils;
import framework.core.utils.DateUtils;
import framework.core.utils.StringUtils;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Set;

import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.converter.ConditionalGenericConverter;
import org.springframework.core.convert.converter.GenericConverter;

public class DateGenericConverter implements ConditionalGenericConverter {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final String TIME_FORMAT = "HH:mm:ss";

	/**
	 * java.time formatters are immutable and can be shared as statics; the java.text formats are
	 * obtained through DateUtils on each call instead.
	 */
	private static final DateTimeFormatter DATETIMEFORMATTER_DATE_FORMAT = DateTimeFormatter.ofPattern(DATE_FORMAT);

	private static final DateTimeFormatter DATETIMEFORMATTER_DATE_TIME_FORMAT = DateTimeFormatter
			.ofPattern(DATE_TIME_FORMAT);

	private static final DateTimeFormatter DATETIMEFORMATTER_TIME_FORMAT = DateTimeFormatter
			.ofPattern(TIME_FORMAT);

	/**
	 * Classes are compared exactly, so only the seven listed types match in each direction, never
	 * their other subclasses.
	 */
	@Override
	public boolean matches(TypeDescriptor sourceType, TypeDescriptor targetType) {
		Class<?> targetClass = targetType.getObjectType();
		boolean string2Date = String.class.equals(sourceType.getObjectType())
				&& (Date.class.equals(targetClass) || java.sql.Date.class.equals(targetClass)
						|| Timestamp.class.equals(targetClass) || Time.class.equals(targetClass)
						|| LocalDate.class.equals(targetClass) || LocalTime.class.equals(targetClass)
						|| LocalDateTime.class.equals(targetClass));
		boolean date2String = String.class.equals(targetClass)
				&& (Date.class.equals(sourceType.getObjectType()) || java.sql.Date.class.equals(sourceType.getObjectType())
						|| Timestamp.class.equals(sourceType.getObjectType()) || Time.class.equals(sourceType.getObjectType())
						|| LocalDate.class.equals(sourceType.getObjectType()) || LocalTime.class.equals(sourceType.getObjectType())
						|| LocalDateTime.class.equals(sourceType.getObjectType()));
		return string2Date || date2String;
	}

	@Override
	public Set<GenericConverter.ConvertiblePair> getConvertibleTypes() {
		return CollectionUtils.asSet(new GenericConverter.ConvertiblePair(String.class, Date.class),
				new GenericConverter.ConvertiblePair(String.class, java.sql.Date.class),
				new GenericConverter.ConvertiblePair(String.class, Timestamp.class),
				new GenericConverter.ConvertiblePair(String.class, Time.class),
				new GenericConverter.ConvertiblePair(String.class, LocalDate.class),
				new GenericConverter.ConvertiblePair(String.class, LocalTime.class),
				new GenericConverter.ConvertiblePair(String.class, LocalDateTime.class),

				new GenericConverter.ConvertiblePair(Date.class, String.class),
				new GenericConverter.ConvertiblePair(java.sql.Date.class, String.class),
				new GenericConverter.ConvertiblePair(Timestamp.class, String.class),
				new GenericConverter.ConvertiblePair(Time.class, String.class),
				new GenericConverter.ConvertiblePair(LocalDate.class, String.class),
				new GenericConverter.ConvertiblePair(LocalTime.class, String.class),
				new GenericConverter.ConvertiblePair(LocalDateTime.class, String.class)
				);
	}

	@Override
	public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType) {
		// Rejected before routing because string2Date reads the target's object type and
		// annotations.
		if (targetType == null) {
			throw new IllegalArgumentException("Parameter targetType is null");
		}
		// Only String sources are parsed. Everything else, including null, goes to formatting,
		// where null becomes null.
		if (source instanceof String) {
			return string2Date((String) source, sourceType, targetType);
		}
		return date2String(source, sourceType, targetType);
	}

	private String date2String(Object dateSource, TypeDescriptor sourceType, TypeDescriptor targetType) {
		if (dateSource == null) {
			return null;
		}
		Class<?> dateClass = dateSource.getClass();
		// Because the comparison is exact, a Timestamp, though a Date subclass, always takes this
		// date-time branch and never the @Temporal branch below.
		if (Timestamp.class.equals(dateClass)) {
			return DateUtils.getDateFormat(DATE_TIME_FORMAT, LocaleContextHolder.getLocale()).format(dateSource);
		} else if (LocalDateTime.class.equals(dateClass)) {
			return DATETIMEFORMATTER_DATE_TIME_FORMAT.format(LocalDateTime.class.cast(dateSource));
		} else if (Date.class.equals(dateClass) || java.sql.Date.class.equals(dateClass)) {
			String dateConverted = null;
			// The annotation comes from the source descriptor, that is, the field being rendered.
			// DATE prints yyyy-MM-dd, TIMESTAMP prints the full date-time, and TIME prints only
			// HH:mm:ss.
			Temporal temporal = sourceType.getAnnotation(Temporal.class);
			if (temporal != null) {
				if (TemporalType.DATE.equals(temporal.value())) {
					dateConverted = DateUtils.getDateFormat(DATE_FORMAT, LocaleContextHolder.getLocale())
							.format(dateSource);
				} else if (TemporalType.TIMESTAMP.equals(temporal.value())) {
					dateConverted = DateUtils.getDateFormat(DATE_TIME_FORMAT, LocaleContextHolder.getLocale())
							.format(dateSource);
				} else if (TemporalType.TIME.equals(temporal.value())) {
					dateConverted = DateUtils.getDateFormat(TIME_FORMAT, LocaleContextHolder.getLocale())
							.format(dateSource);
				}
			} else {
				// Without @Temporal, a Date prints as date only and its time of day is dropped.
				dateConverted = DateUtils.getDateFormat(DATE_FORMAT, LocaleContextHolder.getLocale())
						.format(dateSource);
			}
			return dateConverted;
		}  else if (LocalDate.class.equals(dateClass)) {
			return DATETIMEFORMATTER_DATE_FORMAT.format(LocalDate.class.cast(dateSource));
		} else if (Time.class.equals(dateClass)) {
			return DateUtils.getDateFormat(TIME_FORMAT, LocaleContextHolder.getLocale()).format(dateSource);
		} else if (LocalTime.class.equals(dateClass)) {
			return DATETIMEFORMATTER_TIME_FORMAT.format(LocalTime.class.cast(dateSource));
		}
		// Reached for any class not listed above, such as a Date subclass other than the three
		// java.sql types.
		throw new IllegalArgumentException(
				String.format("Unsurpported source class type[%s]", dateSource.getClass().getName()));
	}

	private Object string2Date(String dateString, TypeDescriptor sourceType, TypeDescriptor targetType) {
		// An empty string becomes null, so an empty form field binds as null instead of failing to
		// parse.
		if (StringUtils.isEmpty(dateString)) {
			return null;
		}
		Class<?> targetClass = targetType.getObjectType();
		if (Timestamp.class.equals(targetClass)) {
			Date date = parseDate(dateString, DATE_TIME_FORMAT);
			return date == null ? null : new Timestamp(date.getTime());
		} else if (LocalDateTime.class.equals(targetClass)) {
			// Built per call in the current locale; text that does not match throws
			// DateTimeParseException rather than the IllegalArgumentException used by the legacy
			// types.
			return LocalDateTime.parse(dateString, DateTimeFormatter.ofPattern(DATE_TIME_FORMAT, LocaleContextHolder.getLocale()));
		} else if (Date.class.equals(targetClass) || java.sql.Date.class.equals(targetClass)) {
			Date dateConverted = null;
			// Read from the target descriptor, that is, the field being bound, and mapped to
			// patterns the same way as when formatting.
			Temporal temporal = targetType.getAnnotation(Temporal.class);
			if (temporal != null) {
				if (TemporalType.DATE.equals(temporal.value())) {
					dateConverted = parseDate(dateString, DATE_FORMAT);
				} else if (TemporalType.TIMESTAMP.equals(temporal.value())) {
					dateConverted = parseDate(dateString, DATE_TIME_FORMAT);
				} else if (TemporalType.TIME.equals(temporal.value())) {
					dateConverted = parseDate(dateString, TIME_FORMAT);
				}
			} else {
				dateConverted = parseDate(dateString, DATE_FORMAT);
			}
			if (dateConverted == null) {
				return null;
			}
			if (Date.class.equals(targetClass)) {
				return dateConverted;
			} else if (java.sql.Date.class.equals(targetClass)) {
				// The SQL date wraps the same epoch milliseconds as the parsed value.
				return new java.sql.Date(dateConverted.getTime());
			}
		}  else if (LocalDate.class.equals(targetClass)) {
			return LocalDate.parse(dateString, DateTimeFormatter.ofPattern(DATE_FORMAT, LocaleContextHolder.getLocale()));
		} else if (Time.class.equals(targetClass)) {
			Date date = parseDate(dateString, TIME_FORMAT);
			return date == null ? null : new Time(date.getTime());
		} else if (LocalTime.class.equals(targetClass)) {
			return LocalTime.parse(dateString, DateTimeFormatter.ofPattern(TIME_FORMAT, LocaleContextHolder.getLocale()));
		}
		// Reached for any target class outside the listed types.
		throw new IllegalArgumentException(
				String.format("Unsurpported target class type[%s]", targetClass.getName()));
	}

	private Date parseDate(String dateString, String pattern) throws IllegalArgumentException {
		// A new SimpleDateFormat is made on each call because that class is not thread-safe, and
		// the current locale is applied each time.
		SimpleDateFormat format = new SimpleDateFormat(pattern, LocaleContextHolder.getLocale());
		// Strict parsing rejects out-of-range fields, such as month 13 or hour 25, instead of
		// rolling them into the next year or day. DateFormat.parse(String) need not consume the
		// whole text, so a date-time string parsed with the date pattern keeps only its date part.
		format.setLenient(false);
		try {
			return format.parse(dateString);
		} catch (ParseException e) {
			// Wrapping ParseException means failures in the legacy types reach convert's callers
			// as IllegalArgumentException carrying the text and the pattern.
			throw new IllegalArgumentException(String.format(
					"The error occurred when parse date string[%s] use format[%s]", dateString, pattern), e);
		}
	}

}
