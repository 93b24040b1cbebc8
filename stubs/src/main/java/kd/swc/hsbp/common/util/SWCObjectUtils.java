// Stand-in for the sibling module, written from the project's calls: emptiness of any value.
package kd.swc.hsbp.common.util;

import java.lang.reflect.Array;
import java.util.Map;

public class SWCObjectUtils {

    /** Null, an empty text, array, map, or collection/iterable without elements. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof Iterable) {
            return !((Iterable<?>) value).iterator().hasNext();
        }
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }
}
