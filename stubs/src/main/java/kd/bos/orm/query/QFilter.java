// Stand-in for the host platform, written from the project's calls: a query condition
// "property operator value", joined with others by and/or (which change this filter and return it).
// The property may be a dotted path through base-data fields; a base-data field is compared by its
// id; a field of an entry matches when any row matches; the property "1" is the number 1.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.EntryProp;

/**
 * Evaluates a query condition in memory against a record rather than building a query. The
 * operator is trimmed and lowercased when the filter is built. The and and or methods append the
 * other filter to this filter's list and return this one, and test folds that list left to right
 * with no precedence, so a.or(b).and(c) means (a or b) and c. The filter's own condition collects
 * every value at the path, one per entry row or a null for an empty entry, and holds if any of
 * those values compares true. Before comparing, records become their id, yes/no becomes 1 or 0,
 * dates become milliseconds and numbers become BigDecimal. A null counts as 0 against a number and
 * as empty text otherwise. Text against a number compares as a number when it parses, so "10" > 9,
 * while "10" < "9" as text.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** Whether no and/or is joined to this filter. */
    public boolean isSimple() {
        return nests.isEmpty();
    }

    /** Whether every filter holds for the record. */
    public static boolean matches(DynamicObject record, QFilter... filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(record)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean test(DynamicObject record) {
        boolean result = testSelf(record);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(record);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(DynamicObject record) {
        List<Object> actual = new ArrayList<>();
        if ("1".equals(property)) {
            actual.add(1);
        } else {
            collect(record, property.toLowerCase(Locale.ROOT), actual);
        }
        for (Object one : actual) {
            if (compare(one)) {
                return true;
            }
        }
        return false;
    }

    /** The values at the path; an entry gives one value per row. */
    private static void collect(Object current, String path, List<Object> out) {
        if (current instanceof Collection) {
            for (Object row : (Collection<?>) current) {
                collect(row, path, out);
            }
            if (((Collection<?>) current).isEmpty()) {
                out.add(null);
            }
            return;
        }
        if (!(current instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject record = (DynamicObject) current;
        DynamicObjectType type = record.getDataEntityType();
        if (type.getProperty(path) != null) {
            out.add(record.get(path));
            return;
        }
        int dot = path.indexOf('.');
        String head = dot > 0 ? path.substring(0, dot) : path;
        if (type.getProperty(head) != null) {
            collect(record.get(head), path.substring(dot + 1), out);
            return;
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp && has(((EntryProp) property).getItemType(), head)) {
                collect(record.get(property.getName()), path, out);
                return;
            }
        }
        out.add(record.get(path));
    }

    private static boolean has(EntityType type, String name) {
        if (type.getProperty(name) != null) {
            return true;
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp && has(((EntryProp) property).getItemType(), name)) {
                return true;
            }
        }
        return false;
    }

    private boolean compare(Object actual) {
        switch (cp) {
            case "=":
                return order(actual, value) == 0;
            case "!=":
            case "<>":
                return order(actual, value) != 0;
            case ">":
                return order(actual, value) > 0;
            case ">=":
                return order(actual, value) >= 0;
            case "<":
                return order(actual, value) < 0;
            case "<=":
                return order(actual, value) <= 0;
            case "in":
                return in(actual);
            case "not in":
                return !in(actual);
            default:
                throw new IllegalArgumentException("operator not supported: " + cp);
        }
    }

    private boolean in(Object actual) {
        for (Object candidate : items(value)) {
            if (order(actual, candidate) == 0) {
                return true;
            }
        }
        return false;
    }

    /** The items of a collection or array value, or the value itself. */
    public static List<Object> items(Object value) {
        List<Object> items = new ArrayList<>();
        if (value instanceof Collection) {
            items.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
        } else {
            items.add(value);
        }
        return items;
    }

    /** Compares two values: numbers, yes/no and records (by id) as numbers, dates by time, the rest as text. */
    private static int order(Object left, Object right) {
        Object a = normal(left);
        Object b = normal(right);
        if (a == null && b == null) {
            return 0;
        }
        if (a == null || b == null) {
            Object other = a == null ? b : a;
            Object empty = other instanceof BigDecimal ? BigDecimal.ZERO : "";
            return a == null ? order(empty, other) : order(other, empty);
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object normal(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return value;
    }

    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value.toString().trim();
        if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
            return "true".equalsIgnoreCase(text) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return text.toString();
    }
}
