// Stand-in for the sibling module, written from the project's calls: salary parameters by key; the
// stand-in has none set.
package kd.swc.hsbp.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

public class SWCSalaryParameterServiceHelper {

    public static Map<String, Object> getSalaryParam(String key) {
        return new HashMap<>();
    }
}
