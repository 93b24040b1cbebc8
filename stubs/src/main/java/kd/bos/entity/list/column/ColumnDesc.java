// Stand-in for the host platform, written from the project's calls: a column of a list grid and the field it shows.
package kd.bos.entity.list.column;

import kd.bos.entity.property.FieldProp;

public class ColumnDesc {

    private final String key;
    private final FieldProp fieldProp;

    public ColumnDesc(String key, FieldProp fieldProp) {
        this.key = key;
        this.fieldProp = fieldProp;
    }

    public String getKey() {
        return key;
    }

    public FieldProp getFieldProp() {
        return fieldProp;
    }
}
