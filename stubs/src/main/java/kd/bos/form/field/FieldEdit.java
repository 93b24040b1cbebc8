// Stand-in for the host platform, written from the project's calls: the editor of a field; reads its field in a bound row.
package kd.bos.form.field;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.BindingContext;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    private String fieldKey;
    private boolean mustInput;

    /** The field this editor shows; its key when none was set. */
    public String getFieldKey() {
        return fieldKey == null ? getKey() : fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setEntryKey(String entryKey) {
    }

    public void setEntryControlKey(String entryControlKey) {
    }

    public void setModel(IDataModel model) {
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** Whether the field is shown flat beside the grid rather than as a grid column: never here. */
    public boolean isFlatField() {
        return false;
    }

    /** The value of this field in the bound row, or null when the row has no such field. */
    public Object getBindingValue(BindingContext context) {
        Object row = context.getDataEntity();
        if (!(row instanceof DynamicObject)) {
            return null;
        }
        DynamicObject record = (DynamicObject) row;
        String key = getFieldKey();
        return key != null && record.getDataEntityType().getProperty(key) != null ? record.get(key) : null;
    }
}
