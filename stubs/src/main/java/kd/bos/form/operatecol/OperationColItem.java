// Stand-in for the host platform, written from the project's calls: an item (link) of an operation column.
package kd.bos.form.operatecol;

public class OperationColItem {

    public OperationColItem(OperationColItem other) {
    }
}
