// Stand-in for the host platform, written from the project's calls: a text property.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;

public class TextProp extends FieldProp {

    private String defValue = "";

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defValue = defaultValue;
    }

    @Override
    public Object getDefaultValue() {
        return defValue;
    }

    @Override
    public Object convert(Object value) {
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value == null ? null : value.toString();
    }

    @Override
    public String getColumnType() {
        return "VARCHAR(1000000)";
    }
}
