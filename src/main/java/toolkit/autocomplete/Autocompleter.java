/*
 * Supplies suggestion lists from parameters, optionally narrowed by a term.
 */
package toolkit.autocomplete;

import java.util.List;
import java.util.Map;

public interface Autocompleter {

    List<?> autocomplete(Map<String, Object> other);

    List<?> autocomplete(String term, Map<String, Object> other);
}
