// Stand-in for the host platform, written from the project's calls: the design metadata of a field's place on a form.
package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;

public class FieldAp {

    private String id;
    private String key;
    private LocaleString name;
    private Field field;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setWidth(LocaleString width) {
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public void setHidden(boolean hidden) {
    }

    public void setBackColor(String backColor) {
    }

    public void setFieldForeColor(String fieldForeColor) {
    }

    public void setLock(String lock) {
    }

    public void setTextAlign(String textAlign) {
    }

    public void setHyperlink(boolean hyperlink) {
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
    }

    public void setQuickAddNew(boolean quickAddNew) {
    }

    /** The editor of this field at run time, under this key, bound to the field's key. */
    public FieldEdit buildRuntimeControl() {
        FieldEdit editor = field == null ? new FieldEdit() : field.createEditor();
        editor.setKey(key);
        editor.setFieldKey(field == null || field.getKey() == null ? key : field.getKey());
        editor.setMustInput(field != null && field.isMustInput());
        return editor;
    }
}
