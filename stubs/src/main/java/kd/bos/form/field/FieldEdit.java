// Stand-in for the host platform, written from the project's calls: the editor of a field, bound to a field of the model
// (of an entry when it has an entry key).
package kd.bos.form.field;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.BindingContext;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    private String fieldKey;
    private String entryKey;
    private String entryControlKey;
    private IDataModel model;
    private boolean mustInput;

    /** The field this editor shows; its key when none was set. */
    public String getFieldKey() {
        return fieldKey == null ? getKey() : fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public String getEntryControlKey() {
        return entryControlKey;
    }

    public void setEntryControlKey(String entryControlKey) {
        this.entryControlKey = entryControlKey;
    }

    public IDataModel getModel() {
        return model;
    }

    public void setModel(IDataModel model) {
        this.model = model;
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
