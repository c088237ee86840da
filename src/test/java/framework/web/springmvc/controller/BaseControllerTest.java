/*
 * Tests the controller's paged query against 25 integer rows. A subclass exposes
 * queryWithPagination and keeps the pagination its callback receives. This lets the tests check
 * how start, page size, sort parameters and the query string were read from the request. The
 * expected page size comes from the global config.
 */
package framework.web.springmvc.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import framework.core.config.GlobalConfig;
import framework.core.pagination.OrderablePagination;
import framework.core.pagination.Sorter;
import framework.web.pagination.AbstractWebPagination;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class BaseControllerTest {

	private static class RowController extends BaseController {

		private final List<Integer> rows = new ArrayList<Integer>();

		/**
		 * Last pagination passed to the callback, inspected after list returns.
		 */
		private OrderablePagination seen;

		RowController() {
			for (int row = 0; row < 25; row++) {
				rows.add(row);
			}
		}

		List<Integer> list(HttpServletRequest request) throws Exception {
			return queryWithPagination(request, pagination -> {
				seen = pagination;
				// The callback, not the controller, supplies the total count.
				pagination.setTotalCount(rows.size());
				// Clamped so a start near the end gives a short page: start 20 with page size 10
				// ends at 25.
				int end = Math.min(pagination.getStart() + pagination.getPageSize(), rows.size());
				return rows.subList(pagination.getStart(), end);
			});
		}
	}

	private final RowController controller = new RowController();

	private final MockHttpServletRequest request = new MockHttpServletRequest("GET", "/rows");

	@Before
	public void setUp() throws Exception {
		// Runs the controller's initialization before each test, as the Spring container would
		// after setting properties.
		controller.afterPropertiesSet();
	}

	@Test
	public void queriesThePageOfTheRequestAndLeavesThePager() throws Exception {
		request.addParameter(AbstractWebPagination.START_NAME, "10");
		request.addParameter("sortName", "name");
		request.addParameter("sortDesc", "true");

		List<Integer> page = controller.list(request);

		assertEquals(10, controller.seen.getStart());
		assertEquals(GlobalConfig.getDefaultPageSize(), controller.seen.getPageSize());
		// Needs 10 plus the page size to stay within 25 rows, so the configured page size must be
		// at most 15.
		assertEquals(controller.rows.subList(10, 10 + GlobalConfig.getDefaultPageSize()), page);
		Sorter sorter = controller.seen.getSorters().get(0);
		assertEquals(1, controller.seen.getSorters().size());
		assertEquals("name", sorter.getName());
		assertTrue(sorter.isDesc());
		// The very same pagination object is left on the request for the toolbar.
		assertSame(controller.seen, request.getAttribute(AbstractWebPagination.PAGER_ATTRIBUTE));
	}

	@Test
	public void readsNoSorterStartZeroAndEncodesEachParameterValue() throws Exception {
		// A non-numeric start reads as 0, and with no sort parameters there is no sorter.
		request.addParameter(AbstractWebPagination.START_NAME, "ten");
		request.addParameter("tag", "a b", "c&d");
		request.addParameter("città", "é");

		controller.list(request);

		assertTrue(controller.seen.getSorters().isEmpty());
		assertEquals(0, controller.seen.getStart());
		// Every parameter stays in the query string, even the bad start. Values are URL-encoded in
		// UTF-8, so space becomes '+', '&' becomes %26 and non-ASCII letters become their UTF-8
		// bytes.
		assertEquals("start=ten&tag=a+b&tag=c%26d&citt%C3%A0=%C3%A9",
				((AbstractWebPagination) controller.seen).getQueryString());
	}

}
