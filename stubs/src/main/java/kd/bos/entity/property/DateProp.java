// Stand-in for the host platform, written from the project's calls: a date or date-time property.
package kd.bos.entity.property;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateProp extends FieldProp {

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof Date) {
            return value == null ? null : new Date(((Date) value).getTime());
        }
        String text = text(value);
        if (text.isEmpty()) {
            return null;
        }
        try {
            String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    @Override
    public Object toColumn(Object value) {
        return value == null ? null : new java.sql.Timestamp(((Date) value).getTime());
    }

    @Override
    public String getColumnType() {
        return "TIMESTAMP";
    }
}
