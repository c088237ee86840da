package framework.core.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class HttpRequestUtils {

	/**
	 * Joins each parameter name with each of its values as "name=value" by "&", all URL-encoded in
	 * the given encoding.
	 */
	public static String generateEncodeQueryString(Map<String, String[]> parameterMap, String encoding)
			throws UnsupportedEncodingException {
		StringBuilder queryString = new StringBuilder();
		for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
			// Each name is encoded once and reused for each of its values.
			String name = URLEncoder.encode(entry.getKey(), encoding);
			for (String value : entry.getValue()) {
				// The separator goes before every pair but the first, so there is no leading or
				// trailing '&'; e.g. tag=[a b, c&d] gives "tag=a+b&tag=c%26d".
				if (queryString.length() > 0) {
					queryString.append('&');
				}
				queryString.append(name).append('=').append(URLEncoder.encode(value, encoding));
			}
		}
		// An empty map gives an empty string.
		return queryString.toString();
	}

	/**
	 * Returns the default value when the parameter is missing or not a number.
	 */
	public static int getIntegerParameter(HttpServletRequest request, String name, int defaultValue) {
		try {
			// A missing parameter is null, and parseInt throws NumberFormatException for it, so it
			// also gets the default; " 5" with spaces does too.
			return Integer.parseInt(request.getParameter(name));
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	public static String getStringParameter(HttpServletRequest request, String name) {
		return request.getParameter(name);
	}

}
