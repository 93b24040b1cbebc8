// Stand-in for the host platform, written from the project's calls: a decimal property.
package kd.bos.entity.property;

import java.math.BigDecimal;

public class DecimalProp extends FieldProp {

    /**
     * This stub drops precision and scale, since every column is DECIMAL(38,10); the platform's
     * property keeps both.
     */
    public void setPrecision(int precision) {
    }

    public void setScale(int scale) {
    }

    @Override
    public Object getDefaultValue() {
        return BigDecimal.ZERO;
    }

    @Override
    public Object convert(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return value;
        }
        String text = text(value);
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    @Override
    public Object fromColumn(Object value) {
        if (value == null) {
            return null;
        }
        BigDecimal number = ((BigDecimal) value).stripTrailingZeros();
        return number.scale() < 0 ? number.setScale(0) : number;
    }

    @Override
    public String getColumnType() {
        return "DECIMAL(38,10)";
    }
}
