package framework.web.pagination;

import framework.core.pagination.OrderablePagination;

import java.util.List;

/**
 * Queries the page the pagination describes and sets its total count.
 */
public interface PaginationQueryCallback<E> {

	/**
	 * Implementations must call setTotalCount; the page links are counted from it.
	 */
	List<E> query(OrderablePagination pagination);

}
