// Stand-in for the sibling module, written from the project's calls: emptiness of a list.
package kd.swc.hsbp.common.util;

import java.util.List;

public class SWCListUtils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
