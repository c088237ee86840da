/*
 * Tests a converter added to Spring's DefaultConversionService that converts between text and date
 * types. A Date field marked as a JPA timestamp is formatted and parsed with its time. Seven date
 * and time types each convert from sample text to exactly that type and back to the same text.
 * Empty text gives null, and a malformed date fails with an IllegalArgumentException cause.
 */
package framework.web.springmvc.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.junit.Test;
import org.springframework.core.convert.ConversionFailedException;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.support.DefaultConversionService;

public class DateGenericConverterTest {

	static class Form {
		/**
		 * TIMESTAMP makes this plain Date keep its time, whereas a bare Date in the next test
		 * converts as a date only.
		 */
		@Temporal(TemporalType.TIMESTAMP)
		Date createdAt;
	}

	private final DefaultConversionService conversionService = new DefaultConversionService();

	public DateGenericConverterTest() {
		conversionService.addConverter(new DateGenericConverter());
	}

	@Test
	public void formatsTimestampFieldWithItsTimeAndParsesItBack() throws Exception {
		// Built from the field so the annotation travels with the type seen by the conversion.
		TypeDescriptor field = new TypeDescriptor(Form.class.getDeclaredField("createdAt"));
		TypeDescriptor text = TypeDescriptor.valueOf(String.class);
		// Parsed with the same pattern the test expects back, so one value checks both directions.
		Date value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-12 10:20:30");

		assertEquals("2026-12-12 10:20:30", conversionService.convert(value, field, text));
		assertEquals(value, conversionService.convert("2026-12-12 10:20:30", text, field));
	}

	@Test
	public void convertsEachOtherTypeFromTextAndBack() {
		Map<Class<?>, String> texts = new LinkedHashMap<Class<?>, String>();
		texts.put(Date.class, "2026-12-12");
		texts.put(java.sql.Date.class, "2026-12-12");
		texts.put(Timestamp.class, "2026-12-12 10:20:30");
		texts.put(Time.class, "10:20:30");
		texts.put(LocalDate.class, "2026-12-12");
		texts.put(LocalTime.class, "10:20:30");
		texts.put(LocalDateTime.class, "2026-12-12 10:20:30");
		for (Map.Entry<Class<?>, String> entry : texts.entrySet()) {
			Object value = conversionService.convert(entry.getValue(), entry.getKey());
			// assertSame checks the exact class, so a java.sql.Date must not come back as a plain
			// Date or the reverse.
			assertSame(entry.getKey(), value.getClass());
			assertEquals(entry.getValue(), conversionService.convert(value, String.class));
		}
	}

	@Test
	public void givesNullForEmptyTextAndFailsOnMalformedText() {
		// Empty text converts to null rather than failing.
		assertNull(conversionService.convert("", Date.class));
		ConversionFailedException ex = assertThrows(ConversionFailedException.class,
				() -> conversionService.convert("2026-13-45", Date.class));
		assertSame(IllegalArgumentException.class, ex.getCause().getClass());
	}

}
