package framework.web.pagination;

import framework.core.pagination.OrderablePagination;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;

/**
 * A pagination of a web request, which renders its own page toolbar.
 */
public abstract class AbstractWebPagination extends OrderablePagination {

	/** Request parameter holding the first row of the page. */
	public static final String START_NAME = "start";

	/** Request parameter holding the total count already known. */
	public static final String TOTAL_COUNT_ATTRIBUTE = "totalCount";

	/** Request attribute the pagination is left under for the page toolbar. */
	public static final String PAGER_ATTRIBUTE = "pager";

	private final String uri;

	/**
	 * Already URL-encoded; DefaultWebPagination copies its pairs into the links unchanged.
	 */
	private final String queryString;

	/**
	 * Unlike the parent, uri and query string come first, then total count, start and page size.
	 */
	public AbstractWebPagination(String uri, String queryString, int totalCount, int start, int pageSize) {
		super(totalCount, start, pageSize);
		this.uri = uri;
		this.queryString = queryString;
	}

	public String getUri() {
		return uri;
	}

	public String getQueryString() {
		return queryString;
	}

	/**
	 * The params are extra parameters added to every link; null means none.
	 */
	public abstract String getHtmlPageToolbar(Locale locale, Map<String, Object> params)
			throws UnsupportedEncodingException;

}
