// Stand-in for the host platform, written from the project's calls: the next number of an entity's
// code rule, counted per entity.
package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    private static final Map<String, AtomicInteger> COUNTERS = new ConcurrentHashMap<>();

    public static String getNumber(String entityName, DynamicObject record, String orgId) {
        int next = COUNTERS.computeIfAbsent(entityName, name -> new AtomicInteger()).incrementAndGet();
        return String.format("%s-%06d", entityName.toUpperCase(), next);
    }
}
