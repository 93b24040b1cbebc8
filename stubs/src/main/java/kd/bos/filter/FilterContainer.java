// Stand-in for the host platform, written from the project's calls: the filter panel of a list.
package kd.bos.filter;

import kd.bos.form.control.Control;

public class FilterContainer extends Control {

    private final FilterValue cachedFilterValues = new FilterValue();

    public FilterValue getCachedFilterValues() {
        return cachedFilterValues;
    }
}
