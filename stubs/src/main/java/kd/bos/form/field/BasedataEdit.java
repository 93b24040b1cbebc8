// Stand-in for the host platform, written from the project's calls: the editor of a base-data field, with its picker's filter.
package kd.bos.form.field;

import kd.bos.orm.query.QFilter;

public class BasedataEdit extends FieldEdit {

    private QFilter qFilter;

    public QFilter getQFilter() {
        return qFilter;
    }

    public void setQFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public void setF7MultipleSelect(boolean f7MultipleSelect) {
    }

    public void setF7BatchFill(boolean f7BatchFill) {
    }
}
