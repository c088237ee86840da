/*
 * Drives the library end to end with mock servlet objects and an in-VM broker. A reverse-sorted
 * page is queried through the controller, then the pagination tag writes the toolbar for the
 * pagination the query left on the request. A date makes a round trip through the conversion
 * service, and an autocomplete action answers JSON. Last, a bean is sent and received over JMS as
 * JSON. Each step prints its result, and the last two share one JsonMapper.
 */
package example;

import framework.bean.mapping.JsonMapper;
import framework.remoting.client.jms.converter.BeanMapperMessageConverter;
import framework.web.springmvc.controller.BaseController;
import framework.web.springmvc.converter.DateGenericConverter;
import framework.web.tag.PaginationTag;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.RequestMap;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.jms.connection.SingleConnectionFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

import com.opensymphony.xwork2.ActionContext;

import toolkit.autocomplete.Autocompleter;
import toolkit.autocomplete.web.struts2.actions.AutocompleteAction;

// The application's controller, which pages a dozen names; main uses each part of the library once.
public class Example extends BaseController {

	private final List<String> names = Arrays.asList("Ada", "Bo", "Cy", "Dan", "Eve", "Fay", "Gus", "Hal", "Ivy",
			"Jon", "Kai", "Liv");

	public static class Greeting {
		public String text;
	}

	public static void main(String[] args) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/names");
		request.addParameter("start", "5");
		request.addParameter("sortName", "name");
		request.addParameter("sortDesc", "true");
		Example controller = new Example();
		// Five names a page, so start 5 asks for the second page.
		controller.setDefaultPageSize(5);
		controller.afterPropertiesSet();
		// The callback gets the pagination built from the request and must set the total count
		// itself.
		System.out.println("Page: " + controller.queryWithPagination(request, pagination -> {
			List<String> sorted = new ArrayList<String>(controller.names);
			// The names are already ascending, so a descending first sorter only needs a reverse.
			if (pagination.getSorters().get(0).isDesc()) {
				Collections.reverse(sorted);
			}
			pagination.setTotalCount(sorted.size());
			// Clamped so the last page may be short: start 10 with 12 names ends at 12.
			int end = Math.min(pagination.getStart() + pagination.getPageSize(), sorted.size());
			// Reversed from Liv down to Ada, rows 5 to 10 give Gus, Fay, Eve, Dan and Cy.
			return sorted.subList(pagination.getStart(), end);
		}));
		// The tag reads the pager attribute that the query left on this same request.
		MockPageContext pageContext = new MockPageContext(new MockServletContext(), request);
		PaginationTag tag = new PaginationTag();
		tag.setPageContext(pageContext);
		tag.doEndTag();
		System.out.println("Toolbar: " + ((MockHttpServletResponse) pageContext.getResponse()).getContentAsString());
		DefaultConversionService conversionService = new DefaultConversionService();
		conversionService.addConverter(new DateGenericConverter());
		// Text to LocalDate and back should print the same text.
		LocalDate date = conversionService.convert("2026-12-12", LocalDate.class);
		System.out.println("Date: " + date + " -> " + conversionService.convert(date, String.class));
		// ServletActionContext stores its request and response in the thread's ActionContext, so
		// one must be set first.
		ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
		MockHttpServletRequest autocompleteRequest = new MockHttpServletRequest();
		// Names the single autocompleter to ask, looked up in the map set below.
		autocompleteRequest.addParameter("types[]", "color");
		ServletActionContext.setRequest(autocompleteRequest);
		ServletActionContext.setResponse(new MockHttpServletResponse());
		AutocompleteAction action = new AutocompleteAction();
		action.setAutocompleterMap(Collections.<String, Autocompleter>singletonMap("color", new Autocompleter() {
			// This form, without a term, supplies the list that execute answers, so the output has
			// the three colors.
			public List<?> autocomplete(Map<String, Object> other) {
				return Arrays.asList("red", "green", "blue");
			}
			// The term form just echoes the term here.
			public List<?> autocomplete(String term, Map<String, Object> other) {
				return Collections.singletonList(term);
			}
		}));
		JsonMapper jsonMapper = new JsonMapper();
		action.setJsonMapper(jsonMapper);
		action.setRequest(new RequestMap(autocompleteRequest));
		action.execute();
		System.out.println("Autocomplete: " + ((MockHttpServletResponse) ServletActionContext.getResponse()).getContentAsString());
		// One shared connection to an in-VM broker without persistence, so sending and receiving
		// need no outside server.
		SingleConnectionFactory connectionFactory = new SingleConnectionFactory(
				new ActiveMQConnectionFactory("vm://localhost?broker.persistent=false"));
		JmsTemplate jmsTemplate = new JmsTemplate(connectionFactory);
		// The converter maps beans to message text with the same JsonMapper that prints the
		// result.
		jmsTemplate.setMessageConverter(new BeanMapperMessageConverter(jsonMapper));
		jmsTemplate.setDefaultDestinationName("greetings");
		Greeting greeting = new Greeting();
		greeting.text = "hello";
		jmsTemplate.convertAndSend(greeting);
		// The default template waits without limit for the message, and the converter rebuilds it
		// as a Greeting.
		Object received = jmsTemplate.receiveAndConvert();
		System.out.println("Received: " + received.getClass().getSimpleName() + " " + jsonMapper.toJson(received));
		// Closes the shared connection once both directions are done.
		connectionFactory.destroy();
	}
}
