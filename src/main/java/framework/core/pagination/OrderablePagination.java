package framework.core.pagination;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a query: its first row (0-based), its size, the total count set by the query, and
 * the sorters to order by.
 */
public class OrderablePagination {

	private final int start;

	private final int pageSize;

	/**
	 * Not final, because the query callback sets it once it has counted the rows.
	 */
	private int totalCount;

	/**
	 * Keeps the order in which addSorters received the sorters.
	 */
	private final List<Sorter> sorters = new ArrayList<Sorter>();

	/**
	 * The total count comes first here, before start and page size.
	 */
	public OrderablePagination(int totalCount, int start, int pageSize) {
		this.totalCount = totalCount;
		this.start = start;
		this.pageSize = pageSize;
	}

	public int getStart() {
		return start;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * Returns the live list, so a caller's changes alter this pagination.
	 */
	public List<Sorter> getSorters() {
		return sorters;
	}

	/**
	 * Null sorters are skipped.
	 */
	public void addSorters(Sorter... sorters) {
		// A null array, as opposed to a null element, throws NullPointerException.
		for (Sorter sorter : sorters) {
			if (sorter != null) {
				this.sorters.add(sorter);
			}
		}
	}

}
