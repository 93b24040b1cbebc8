// Stand-in for the host platform, written from the project's calls: a grid column of operation links.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.operatecol.OperationColItem;

public class OperationColumn extends Control {

    private final List<OperationColItem> operationColItems = new ArrayList<>();

    public List<OperationColItem> getOperationColItems() {
        return operationColItems;
    }

    /** The items as bound to one row: here the list itself. */
    public Object getBindingOperationColItems(List<OperationColItem> items) {
        return items;
    }
}
