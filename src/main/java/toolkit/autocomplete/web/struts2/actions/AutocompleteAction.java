/*
 * Serves autocomplete data as JSON, drawing on a registry of Autocompleter implementations keyed
 * by type name. execute reads every "types[]" parameter, queries each matching autocompleter with
 * the Struts request-attribute map, and renders one name/data wrapper per type. serverFilter
 * handles a single type with a search term and renders the bare list. Both write JSON directly and
 * return null, so no Struts result is processed.
 */
package toolkit.autocomplete.web.struts2.actions;

import framework.bean.mapping.JsonMapper;
import framework.web.struts2.actions.Struts2BaseAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.RequestAware;

import toolkit.autocomplete.Autocompleter;

@Deprecated
public class AutocompleteAction extends Struts2BaseAction implements RequestAware {

    public String execute() throws Exception {
        // Multiple values let one call serve several types.
        String[] types = ServletActionContext.getRequest().getParameterValues(PARAMETER_KEY);
        // Without any types, nothing is written.
        if (types == null || types.length == 0) {
            return null;
        }
        List<BindDataWrapper> bindDatas = new ArrayList<BindDataWrapper>();
        for (String type : types) {
            Autocompleter autocompleter = autocompleterMap.get(type);
            // The autocompleter receives the request-attribute map that Struts injects, not the
            // HTTP parameters.
            List<?> data = autocompleter.autocomplete(request);
            bindDatas.add(new BindDataWrapper(type, data));
        }
        // One wrapper per type is written, in the order the types appear in the request.
        renderJson(this.jsonMapper.toJson(bindDatas), false);
        return null;
    }
    
    public String serverFilter() throws Exception{
        String type = ServletActionContext.getRequest().getParameter("type");
        String term = ServletActionContext.getRequest().getParameter("term");
        Autocompleter autocompleter = autocompleterMap.get(type);
        // Unlike execute, the result is the plain list, without the type name wrapped around it.
        List<?> data = autocompleter.autocomplete(term, request);
        renderJson(this.jsonMapper.toJson(data), false);
        return null;
    }

    public void setJsonMapper(JsonMapper jsonMapper) {
        this.jsonMapper = jsonMapper;
    }

    public void setAutocompleterMap(Map<String, Autocompleter> autocompleterMap) {
        this.autocompleterMap = autocompleterMap;
    }

    public void setRequest(Map<String, Object> request) {
        this.request = request;
    }

    /**
     * Pairs a type name with its list so a client can tell apart the lists in a combined response.
     */
    public static class BindDataWrapper {
        private String     name;
        private List<?> data;

        public BindDataWrapper(String name, List<?> data) {
            this.name = name;
            this.data = data;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<?> getData() {
            return data;
        }

        public void setData(List<?> data) {
            this.data = data;
        }

    }

    private static final long              serialVersionUID = 687253319432314150L;
    private static final String            PARAMETER_KEY    = "types[]";
    private JsonMapper                     jsonMapper;
    private Map<String, Autocompleter> autocompleterMap;
    /**
     * Request-scope attribute map that Struts supplies through setRequest.
     */
    private Map<String, Object>            request;

}
