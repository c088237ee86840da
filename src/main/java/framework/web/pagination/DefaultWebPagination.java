/*
 * Renders the page toolbar as HTML. Every link is built from a shared prefix, the target row and a
 * shared suffix. The prefix is the URI plus the stored query string without start and totalCount,
 * ending in "start=". The suffix carries the total count and the extra parameters URL-encoded in
 * the configured web encoding. Labels for previous, next and total come from a resource bundle in
 * the given locale.
 */
package framework.web.pagination;

import framework.core.config.GlobalConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * The default web pagination: a toolbar of links to the previous page, to each page and to the
 * next page, and the total count.
 */
public class DefaultWebPagination extends AbstractWebPagination {

	private static final String MESSAGES_BASENAME = "framework.web.pagination.pagination";

	public DefaultWebPagination(String uri, String queryString, int totalCount, int start, int pageSize) {
		super(uri, queryString, totalCount, start, pageSize);
	}

	@Override
	public String getHtmlPageToolbar(Locale locale, Map<String, Object> params)
			throws UnsupportedEncodingException {
		ResourceBundle messages = ResourceBundle.getBundle(MESSAGES_BASENAME, locale);
		String encoding = GlobalConfig.getDefaultWebEncoding();
		// The old start and total count are left out, as a repeated parameter is read as its first value.
		StringBuilder prefix = new StringBuilder(getUri()).append('?');
		for (String parameter : getQueryString().split("&")) {
			// Limit 2 keeps the name before the first '='; an empty name, as from an empty query
			// string, is skipped.
			String name = parameter.split("=", 2)[0];
			if (!name.isEmpty() && !name.equals(START_NAME) && !name.equals(TOTAL_COUNT_ATTRIBUTE)) {
				prefix.append(parameter).append('&');
			}
		}
		prefix.append(START_NAME).append('=');
		StringBuilder suffix = new StringBuilder("&").append(TOTAL_COUNT_ATTRIBUTE).append('=')
				.append(getTotalCount());
		if (params != null) {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				// A null value becomes an empty value rather than the text "null".
				String value = param.getValue() == null ? "" : param.getValue().toString();
				suffix.append('&').append(URLEncoder.encode(param.getKey(), encoding)).append('=')
						.append(URLEncoder.encode(value, encoding));
			}
		}
		int pageSize = getPageSize();
		// Integer division: start 10 with page size 10 is page index 1, shown as 2; page size must
		// be non-zero.
		int currentPage = getStart() / pageSize;
		// Ceiling division: 30 rows of 10 give 3 pages, 31 rows give 4.
		int pageCount = (getTotalCount() + pageSize - 1) / pageSize;
		StringBuilder html = new StringBuilder("<div class=\"pagination\">");
		if (getStart() > 0) {
			// Clamped at row 0, so start 5 with page size 10 links back to row 0.
			appendLink(html, prefix, Math.max(getStart() - pageSize, 0), suffix, messages.getString("previous"));
		}
		for (int page = 0; page < pageCount; page++) {
			if (page == currentPage) {
				html.append("<span>").append(page + 1).append("</span>");
			} else {
				appendLink(html, prefix, page * pageSize, suffix, String.valueOf(page + 1));
			}
		}
		// Start 20, size 10, total 30 gives no next link, as row 30 does not exist.
		if (getStart() + pageSize < getTotalCount()) {
			appendLink(html, prefix, getStart() + pageSize, suffix, messages.getString("next"));
		}
		html.append("<span>").append(MessageFormat.format(messages.getString("total"), getTotalCount()));
		return html.append("</span></div>").toString();
	}

	private void appendLink(StringBuilder html, CharSequence prefix, int start, CharSequence suffix, String text) {
		html.append("<a href=\"").append(prefix).append(start).append(suffix).append("\">").append(text)
				.append("</a>");
	}

}
