// Stand-in for the host platform, written from the project's calls: the grid of a list, with the filters it applies.
package kd.bos.list;

import kd.bos.form.control.Control;

public class BillList extends Control {

    private final FilterParameter filterParameter = new FilterParameter();

    public FilterParameter generalFilterParameter() {
        return filterParameter;
    }
}
