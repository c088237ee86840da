/*
 * Renders a pagination toolbar at the end of the tag. It looks up a pagination object stored as a
 * request attribute, under the configured name or a shared default, and writes that object's HTML
 * toolbar to the page. The locale comes from LocaleHolder, with Spring's LocaleContextHolder as
 * the fallback. Dynamic tag attributes are collected as they are set, and each nameX/valueX pair
 * becomes an entry that maps a parameter name to its evaluated expression value and is passed to
 * the toolbar.
 */
package framework.web.tag;

import framework.core.utils.LocaleHolder;
import framework.core.utils.StringUtils;
import framework.web.pagination.AbstractWebPagination;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.taglibs.standard.lang.support.ExpressionEvaluatorManager;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.CollectionUtils;

public class PaginationTag extends TagSupport implements DynamicAttributes {

    @Override
    public int doEndTag() throws JspException {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        // A null or blank configured name falls back to the default pager key.
        String attributeName = StringUtils.hasText(paginationAttributeName) ? paginationAttributeName
                : AbstractWebPagination.PAGER_ATTRIBUTE;
        AbstractWebPagination pagination = (AbstractWebPagination) request.getAttribute(attributeName);
        // With no pagination object in the request the tag writes nothing, yet the page still
        // continues.
        if (pagination != null) {
            try {
                pageContext.getOut().write(pagination.getHtmlPageToolbar(this.getLocale(), parseDynamicAttributes(dynamicAttributes)));
            } catch (Exception e) {
                // Any failure, such as an I/O error while writing, is rethrown as a JspException
                // for the container to handle.
                throw new JspException(e);
            }
        }
        return EVAL_PAGE;
    }

    private Locale getLocale() {
        // LocaleHolder takes priority, and Spring's locale is consulted only when it yields null.
        Locale locale = LocaleHolder.getLocale();
        if (locale == null) {
            locale = LocaleContextHolder.getLocale();
        }
        return locale;
    }

    private Map<String, Object> parseDynamicAttributes(Map<String, Object> paramDynamicAttributes) throws JspException {
        // When no dynamic attributes were set the toolbar receives null, not an empty map.
        if (CollectionUtils.isEmpty(paramDynamicAttributes)) {
            return null;
        }
        Map<String, Object> result = new HashMap<String, Object>();
        Iterator<String> keys = paramDynamicAttributes.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            // Only keys that start with "name" begin a pair, and each "valueX" key is read solely
            // through its partner.
            if (!StringUtils.hasText(key) || !key.startsWith("name")) {
                continue;
            }
            // "nameX" holds the parameter name, "valueX" the expression for its value
            String valueKey = "value" + key.substring(4);
            // The suffix after "name" selects the value key, so "name1" gives substring "1" and
            // looks up "value1".
            String valueExpression = (String) paramDynamicAttributes.get(valueKey);
            // The JSTL evaluator resolves "${...}" against this tag's page scopes, and valueKey
            // serves as the attribute name in its error messages.
            Object evaluatedValue = ExpressionEvaluatorManager.evaluate(valueKey, valueExpression, Object.class, this, pageContext);
            // The map key is the text of the nameX attribute, so name1="page" with value1="${p}"
            // maps "page" to the value of p.
            result.put((String) paramDynamicAttributes.get(key), evaluatedValue);
        }
        return result;
    }

    public void setDynamicAttribute(String uri, String localName, Object value) throws JspException {
        // The namespace uri is ignored, and attributes accumulate in the instance map by local
        // name.
        dynamicAttributes.put(localName, value);
    }

    public void setPaginationAttributeName(String paginationAttributeName) {
        this.paginationAttributeName = paginationAttributeName;
    }

    private Map<String, Object> dynamicAttributes = new HashMap<String, Object>();
    private String             paginationAttributeName;

    private static final long  serialVersionUID = 7004470694131626513L;
}
