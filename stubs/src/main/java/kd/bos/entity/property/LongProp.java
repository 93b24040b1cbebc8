// Stand-in for the host platform, written from the project's calls: a whole-number (id) property.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class LongProp extends FieldProp {

    public LongProp() {
    }

    public LongProp(boolean refId) {
    }

    @Override
    public Object getDefaultValue() {
        return 0L;
    }

    @Override
    public Object convert(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        String text = text(value);
        return text == null || text.isEmpty() ? 0L : new BigDecimal(text).longValue();
    }

    @Override
    public String getColumnType() {
        return "BIGINT";
    }
}
