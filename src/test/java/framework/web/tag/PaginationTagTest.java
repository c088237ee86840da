/*
 * Tests the JSP pagination tag with mock page objects. With a DefaultWebPagination left as the
 * pager, the tag writes its toolbar, and dynamic name and value attributes become an extra link
 * parameter whose value expression is resolved against the page context. Without a pager it writes
 * nothing. Either way doEndTag must let the rest of the page run.
 */
package framework.web.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import framework.core.utils.HttpRequestUtils;
import framework.web.pagination.AbstractWebPagination;
import framework.web.pagination.DefaultWebPagination;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

public class PaginationTagTest {

    private final MockHttpServletRequest request = new MockHttpServletRequest("GET", "/rows");

    private final MockPageContext pageContext = new MockPageContext(new MockServletContext(), request);

    private final PaginationTag tag = new PaginationTag();

    private String writeTag() throws Exception {
        tag.setPageContext(pageContext);
        assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
        // Flushes the JspWriter so buffered output reaches the mock response before it is read.
        pageContext.getOut().flush();
        return ((MockHttpServletResponse) pageContext.getResponse()).getContentAsString();
    }

    @Test
    public void writesTheToolbarOfThePagerWithTheTagParameters() throws Exception {
        request.addParameter("q", "x");
        request.addParameter(AbstractWebPagination.START_NAME, "10");
        request.addParameter(AbstractWebPagination.TOTAL_COUNT_ATTRIBUTE, "30");
        // Thirty rows, start 10, size 10: page 2 is current, with links to pages 1 and 3. The
        // stored query string holds q, start and totalCount, and the links keep only q.
        request.setAttribute(AbstractWebPagination.PAGER_ATTRIBUTE, new DefaultWebPagination("/rows",
                HttpRequestUtils.generateEncodeQueryString(request.getParameterMap(), "UTF-8"), 30, 10, 10));
        pageContext.setAttribute("p", "2");
        // name1 and value1 pair up as the extra parameter page, and ${p} resolves to the page
        // attribute 2.
        tag.setDynamicAttribute(null, "name1", "page");
        tag.setDynamicAttribute(null, "value1", "${p}");

        String html = writeTag();

        // Page 1 link: start 0, the known total, then page=2 from the tag.
        assertTrue(html, html.contains("href=\"/rows?q=x&start=0&totalCount=30&page=2\">1</a>"));
        assertTrue(html, html.contains("<span>2</span>"));
        assertTrue(html, html.contains("href=\"/rows?q=x&start=20&totalCount=30&page=2\">3</a>"));
    }

    @Test
    public void writesNothingWithoutPager() throws Exception {
        // No pager attribute on the request means no output at all.
        assertEquals("", writeTag());
    }

}
