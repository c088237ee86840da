/*
 * Tests the autocomplete action over two word lists, in a Struts context backed by a mock request
 * and response. execute answers a JSON array with one object per requested type in request order,
 * each with that autocompleter's words. serverFilter answers only the words of one type that start
 * with the term, and with no types nothing is written. Both return null, so Struts renders no
 * result.
 */
package toolkit.autocomplete.web.struts2.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import framework.bean.mapping.JsonMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.RequestMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.opensymphony.xwork2.ActionContext;

import toolkit.autocomplete.Autocompleter;

public class AutocompleteActionTest {

    /**
     * Suggests its words, followed by the request's "user" attribute, or the words that start
     * with the term.
     */
    private static Autocompleter words(final String... words) {
        return new Autocompleter() {
            public List<?> autocomplete(Map<String, Object> other) {
                List<Object> result = new ArrayList<Object>(Arrays.asList(words));
                // The "ann" at the end of each list shows the action passes the request's
                // attributes in this map.
                result.add(other.get("user"));
                return result;
            }

            public List<?> autocomplete(String term, Map<String, Object> other) {
                List<String> result = new ArrayList<String>();
                for (String word : words) {
                    if (word.startsWith(term)) {
                        result.add(word);
                    }
                }
                return result;
            }
        };
    }

    private final MockHttpServletRequest request = new MockHttpServletRequest();

    private final MockHttpServletResponse response = new MockHttpServletResponse();

    private final AutocompleteAction action = new AutocompleteAction();

    @Before
    public void setUp() {
        // A fresh ActionContext must exist before the ServletActionContext setters, which store
        // into it.
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        ServletActionContext.setRequest(request);
        ServletActionContext.setResponse(response);
        request.setAttribute("user", "ann");
        Map<String, Autocompleter> autocompleters = new HashMap<String, Autocompleter>();
        // HashMap order is irrelevant, since the answer follows the order of the types parameter.
        autocompleters.put("city", words("Paris", "Perth", "Rome"));
        autocompleters.put("fruit", words("apple"));
        action.setAutocompleterMap(autocompleters);
        action.setJsonMapper(new JsonMapper());
        action.setRequest(new RequestMap(request));
    }

    @After
    public void tearDown() {
        // Clears the thread's context so it cannot leak into another test on the same thread.
        ActionContext.setContext(null);
    }

    @Test
    public void answersEachTypeInRequestOrder() throws Exception {
        // fruit comes before city, and the answer must keep that order.
        request.addParameter("types[]", "fruit", "city");

        assertNull(action.execute());

        // JSON is declared with the UTF-8 charset.
        assertEquals("application/json;charset=UTF-8", response.getContentType());
        assertEquals("[{\"name\":\"fruit\",\"data\":[\"apple\",\"ann\"]},"
                + "{\"name\":\"city\",\"data\":[\"Paris\",\"Perth\",\"Rome\",\"ann\"]}]",
                response.getContentAsString());
    }

    @Test
    public void filtersTheChosenTypeByTheTerm() throws Exception {
        request.addParameter("type", "city");
        // Prefix match is case-sensitive: P selects Paris and Perth but not Rome.
        request.addParameter("term", "P");

        assertNull(action.serverFilter());

        assertEquals("[\"Paris\",\"Perth\"]", response.getContentAsString());
    }

    @Test
    public void writesNothingWithoutTypes() throws Exception {
        assertNull(action.execute());
        // With no types parameter the body stays empty, not even an empty array.
        assertEquals("", response.getContentAsString());
    }

}
