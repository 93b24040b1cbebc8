// Stand-in for the host platform, written from the project's calls: the filter values a filter panel holds: filter type
// ("customfilter", "schemefilter") -> conditions, each {"FieldName": [field], "Value": [values]}.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FilterValue {

    private final Map<String, List<Map<String, List<Object>>>> values = new LinkedHashMap<>();

    /** Adds a condition on a field to the filters of a type. */
    public void addFilter(String filterType, String fieldName, Object... fieldValues) {
        Map<String, List<Object>> condition = new LinkedHashMap<>();
        condition.put("FieldName", new ArrayList<>(List.of(fieldName)));
        condition.put("Value", new ArrayList<>(Arrays.asList(fieldValues)));
        values.computeIfAbsent(filterType, type -> new ArrayList<>()).add(condition);
    }

    public Map<String, List<Map<String, List<Object>>>> createMapFilterValues() {
        return values;
    }
}
