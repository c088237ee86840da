/*
 * Loads a properties resource once, when the class is first initialized, and serves three settings
 * from it: page size, pagination class name and web encoding.
 */
package framework.core.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Global settings of the framework, read from GlobalConfig.properties beside this class.
 */
public abstract class GlobalConfig {

	private static final Properties PROPERTIES = new Properties();

	static {
		try (InputStream in = GlobalConfig.class.getResourceAsStream("GlobalConfig.properties")) {
			PROPERTIES.load(in);
		} catch (IOException ex) {
			// A failed read fails class initialization, so every later use of this class fails
			// too.
			throw new ExceptionInInitializerError(ex);
		}
	}

	public static int getDefaultPageSize() {
		// An absent or non-numeric value throws NumberFormatException.
		return Integer.parseInt(PROPERTIES.getProperty("default.page.size"));
	}

	public static String getPaginationClassname() {
		return PROPERTIES.getProperty("pagination.classname");
	}

	public static String getDefaultWebEncoding() {
		return PROPERTIES.getProperty("default.web.encoding");
	}

}
