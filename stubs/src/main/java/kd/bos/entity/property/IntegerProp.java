// Stand-in for the host platform, written from the project's calls: an integer property.
package kd.bos.entity.property;

import java.math.BigDecimal;

public class IntegerProp extends FieldProp {

    private int defaultValue;
    private String controlPropName;

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public Object convert(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        String text = text(value);
        return text == null || text.isEmpty() ? 0 : new BigDecimal(text).intValue();
    }

    @Override
    public String getColumnType() {
        return "INT";
    }
}
