// Stand-in for the host platform, written from the project's calls: a yes/no property.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {

    private boolean defValue;

    public void setDefValue(String defValue) {
        this.defValue = Boolean.TRUE.equals(convert(defValue));
    }

    public void setDefaultValue(String defaultValue) {
        setDefValue(defaultValue);
    }

    @Override
    public Object getDefaultValue() {
        return defValue;
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof Boolean) {
            return value == null ? Boolean.FALSE : value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String text = text(value);
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    @Override
    public String getColumnType() {
        return "BOOLEAN";
    }
}
