/*
 * Base for Spring MVC controllers that run paged queries. It builds a pagination object from
 * request parameters, hands it to a callback that runs the query, and stores it as a request
 * attribute for the view. afterPropertiesSet fills in the page size and pagination class from
 * GlobalConfig when they were not set, so it has to run before the overloads that use those
 * defaults. Pagination objects are created by reflection through a five-argument constructor,
 * which is looked up once per class and cached.
 */
package framework.web.springmvc.controller;

import framework.core.config.GlobalConfig;
import framework.core.pagination.OrderablePagination;
import framework.core.pagination.Sorter;
import framework.core.utils.HttpRequestUtils;
import framework.core.utils.StringUtils;
import framework.web.pagination.AbstractWebPagination;
import framework.web.pagination.PaginationQueryCallback;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.ClassUtils;

public abstract class BaseController implements InitializingBean {

	/**
	 * Zero means unset; afterPropertiesSet replaces any value below 1 with the global default page
	 * size.
	 */
	private int defaultPageSize = 0;

	private Class<? extends AbstractWebPagination> abstractWebPaginationClass = null;

	/**
	 * Shared by all requests handled by this controller, hence a concurrent map keyed by
	 * pagination class.
	 */
	private Map<Class<? extends AbstractWebPagination>, Constructor<?>> abstractWebPaginationConstructorMap = new ConcurrentHashMap<Class<? extends AbstractWebPagination>, Constructor<?>>();

	/**
	 * Looks up the (String, String, int, int, int) constructor, in the same order as the arguments
	 * passed in createOrderablePagination. Two threads may both miss the cache and both store the
	 * result of the same lookup for a class.
	 */
	private Constructor<?> getAbstractWebPaginationConstructor(
			Class<? extends AbstractWebPagination> webPaginationClass) {
		Constructor<?> constructor = abstractWebPaginationConstructorMap.get(webPaginationClass);
		if (constructor == null) {
			constructor = ClassUtils.getConstructorIfAvailable(webPaginationClass,
					String.class, String.class, int.class, int.class, int.class);
			abstractWebPaginationConstructorMap.put(webPaginationClass, constructor);
		}
		return constructor;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		if (defaultPageSize < 1) {
			defaultPageSize = GlobalConfig.getDefaultPageSize();
		}
		if (abstractWebPaginationClass == null) {
			// The configured class name is loaded through the default class loader and cast
			// without a type check, so it must name an AbstractWebPagination subclass.
			abstractWebPaginationClass = (Class<? extends AbstractWebPagination>) ClassUtils
					.forName(GlobalConfig.getPaginationClassname(), ClassUtils.getDefaultClassLoader());
		}
	}

	private OrderablePagination createOrderablePagination(Class<? extends AbstractWebPagination> webPaginationClass,
			HttpServletRequest request, int pageSize) throws Exception {
		Constructor<?> constructor = getAbstractWebPaginationConstructor(webPaginationClass);
		// The arguments are the request URI, all request parameters re-encoded as a query string
		// in the default web encoding, the total count and start offset read from parameters with
		// 0 as the default, and the page size. For example, start=20 with a page size of 10 gives
		// a pagination that begins at offset 20.
		AbstractWebPagination pagination = (AbstractWebPagination) constructor.newInstance(request.getRequestURI(),
				HttpRequestUtils.generateEncodeQueryString(request.getParameterMap(),
						GlobalConfig.getDefaultWebEncoding()),
				HttpRequestUtils.getIntegerParameter(request, AbstractWebPagination.TOTAL_COUNT_ATTRIBUTE, 0),
				HttpRequestUtils.getIntegerParameter(request, AbstractWebPagination.START_NAME, 0),
				pageSize);
		// createSorter returns null when no sortName parameter has text, and that null is passed
		// on unchanged.
		pagination.addSorters(createSorter(request));
		return pagination;
	}

	private Sorter createSorter(HttpServletRequest request) {
		String sortName = HttpRequestUtils.getStringParameter(request, "sortName");
		String sortDesc = HttpRequestUtils.getStringParameter(request, "sortDesc");
		// The Sorter flag is true only when sortDesc equals "true" ignoring case; any other value,
		// or no value, gives false. For example, sortName=price&sortDesc=TRUE produces a Sorter
		// for price with the flag true.
		return StringUtils.hasText(sortName)
				? new Sorter(sortName, StringUtils.safeEqualsIgnoreCase(Boolean.TRUE.toString(), sortDesc)) : null;
	}

	protected <E> List<E> queryWithPagination(Class<? extends AbstractWebPagination> webPaginationClass,
			int customedPageSize, HttpServletRequest request, PaginationQueryCallback<E> paginationQueryCallback)
			throws Exception {
		OrderablePagination orderablePagination = createOrderablePagination(webPaginationClass, request,
				customedPageSize);
		// The callback receives the pagination before it is published. If the query throws, the
		// request attribute below is never set.
		List<E> result = paginationQueryCallback.query(orderablePagination);
		// Stored after the query, so the view sees the pagination as the callback left it.
		request.setAttribute(AbstractWebPagination.PAGER_ATTRIBUTE, orderablePagination);
		return result;
	}

	protected <E> List<E> queryWithPagination(Class<? extends AbstractWebPagination> webPaginationClass,
			HttpServletRequest request, PaginationQueryCallback<E> paginationQueryCallback) throws Exception {
		// Uses the page size resolved by afterPropertiesSet unless it was set explicitly.
		return queryWithPagination(webPaginationClass, getDefaultPageSize(), request, paginationQueryCallback);
	}

	protected <E> List<E> queryWithPagination(int customedPageSize, HttpServletRequest request,
			PaginationQueryCallback<E> paginationQueryCallback) throws Exception {
		// Uses the class loaded in afterPropertiesSet when none was injected.
		return queryWithPagination(abstractWebPaginationClass, customedPageSize, request, paginationQueryCallback);
	}

	protected <E> List<E> queryWithPagination(HttpServletRequest request,
			PaginationQueryCallback<E> paginationQueryCallback) throws Exception {
		return queryWithPagination(abstractWebPaginationClass, getDefaultPageSize(), request, paginationQueryCallback);
	}

	public int getDefaultPageSize() {
		return defaultPageSize;
	}

	public void setDefaultPageSize(int defaultPageSize) {
		this.defaultPageSize = defaultPageSize;
	}

	public Class<? extends AbstractWebPagination> getAbstractWebPaginationClass() {
		return abstractWebPaginationClass;
	}

	public void setAbstractWebPaginationClass(Class<? extends AbstractWebPagination> abstractWebPaginationClass) {
		this.abstractWebPaginationClass = abstractWebPaginationClass;
	}

}
