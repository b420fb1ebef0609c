/*
 * Checks how Pagination reads the page number and page size from request parameters, derives the
 * page count and row offset, and how PaginationTag writes the pagination bar straight into the
 * response. Both tests build the request first, because Pagination reads it in its constructor.
 */
package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/** The request's page and size, the offset and the pagination bar. */
public class PaginationTest {

	@Test
	public void pageAndSizeFromRequestGiveOffsetAndBar() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("currentPage", "3");
		request.setParameter("pageSize", "10");
		// The request's size of 10 replaces the default of 20. With 45 records that gives 5 pages,
		// since 45/10 rounds up, and page 3 starts at offset (3-1)*10 = 20.
		Pagination pagination = new Pagination(request, 20, 45);
		assertEquals(10, pagination.getPageSize());
		assertEquals(5, pagination.getTotalPage());
		assertEquals(20, pagination.getOffset());

		MockHttpServletResponse response = new MockHttpServletResponse();
		response.setCharacterEncoding("UTF-8");
		MockPageContext page = new MockPageContext(new MockServletContext(), request, response);
		PaginationTag tag = new PaginationTag();
		tag.setPageContext(page);
		tag.setPagination(pagination);
		tag.setRequestURI("/srecy/ajaxList");
		// The tag writes the whole bar to the response and returns SKIP_BODY, so the assertions
		// below read the bar from the response content.
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		String bar = response.getContentAsString();
		assertTrue(bar.contains("共5页(45条)"));
		assertTrue(bar.contains("<b>3</b>"));
		assertTrue(bar.contains("goto('4',3,5,'/srecy/ajaxList','?currentPage=4\\u0026pageSize=10',10,"));
		assertTrue(bar.contains("goto('5',3,5,'/srecy/ajaxList','?currentPage=5\\u0026pageSize=10',10,"));
		assertTrue(bar.contains("<option id=\"1\" value=\"10\" selected>"));
		// go takes the typed page, the size selector the chosen size
		assertTrue(bar.contains("goto(document.getElementById('pageNum').value,3,5,"));
		assertTrue(bar.contains("&pageSize='+obj.value;"));
	}

	@Test
	public void missingOrBadValuesFallBackAndPastLastPageClamps() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("pageSize", "x");
		// "x" does not parse as a number, so the default size 20 stays. With no currentPage
		// parameter the page is 1.
		Pagination pagination = new Pagination(request, 20, 45);
		assertEquals(20, pagination.getPageSize());
		assertEquals(1, pagination.getCurrentPage());

		request.setParameter("currentPage", "9");
		// Built without a total, the page is checked only once setTotalRecord runs. Page 9 of
		// ceil(45/20) = 3 pages comes back as 3, so the offset is (3-1)*20 = 40.
		pagination = new Pagination(request, 20);
		pagination.setTotalRecord(45);
		assertEquals(3, pagination.getCurrentPage());
		assertEquals(40, pagination.getOffset());
		// With zero records the offset stays 0, even though page 9 is requested.
		assertEquals(0, new Pagination(request, 20, 0).getOffset());
	}
}
